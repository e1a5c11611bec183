package com.lorralix.java.transcommusdk.exceptions;

/**
 * The application's source translations have no string of this id.
 */
public class SourceTranslationStringNotAvailableException extends Exception {

    public SourceTranslationStringNotAvailableException(String message) {
        super(message);
    }
}
