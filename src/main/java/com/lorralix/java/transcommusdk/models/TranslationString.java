package com.lorralix.java.transcommusdk.models;

/**
 * A string of a source translation still to be translated: its accepted value and the
 * translations given so far.
 */
public final class TranslationString {

    private final int id;
    private final TranslationStringValue acceptedValue;
    private final TranslationStringValue[] translations;

    public TranslationString(int id, TranslationStringValue acceptedValue,
            TranslationStringValue[] translations) {
        this.id = id;
        this.acceptedValue = acceptedValue;
        this.translations = translations;
    }

    public int getId() {
        return id;
    }

    public TranslationStringValue getAcceptedValue() {
        return acceptedValue;
    }

    public TranslationStringValue[] getTranslations() {
        return translations;
    }
}
