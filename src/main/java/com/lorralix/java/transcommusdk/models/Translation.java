package com.lorralix.java.transcommusdk.models;

/**
 * One language of an application's strings.
 */
public final class Translation {

    private final int id;
    private final String languageCode;
    private final String localLanguageName;

    public Translation(int id, String languageCode, String localLanguageName) {
        this.id = id;
        this.languageCode = languageCode;
        this.localLanguageName = localLanguageName;
    }

    public int getId() {
        return id;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLocalLanguageName() {
        return localLanguageName;
    }

    /**
     * The language's own name, as a list shows it.
     */
    @Override
    public String toString() {
        return localLanguageName;
    }
}
