/*
 * Holds an application's code, whether it allows anonymous translations, and its source and target
 * translations, all fixed at construction. The activity fills its source spinner from the first
 * array and its target spinner from the second.
 */
package com.lorralix.java.transcommusdk.models;

/**
 * An application on TransCommu: the translations its strings can be translated from and into.
 */
public final class Application {

    private final String code;
    private final boolean allowsAnonymousTranslations;
    private final Translation[] sourceTranslations;
    private final Translation[] targetTranslations;

    public Application(String code, boolean allowsAnonymousTranslations,
            Translation[] sourceTranslations, Translation[] targetTranslations) {
        this.code = code;
        this.allowsAnonymousTranslations = allowsAnonymousTranslations;
        this.sourceTranslations = sourceTranslations;
        this.targetTranslations = targetTranslations;
    }

    public String getCode() {
        return code;
    }

    public boolean allowsAnonymousTranslations() {
        return allowsAnonymousTranslations;
    }

    /**
     * Returns the array passed in, not a copy, so changes to its elements show through this
     * Application.
     */
    public Translation[] getSourceTranslations() {
        return sourceTranslations;
    }

    public Translation[] getTargetTranslations() {
        return targetTranslations;
    }
}
