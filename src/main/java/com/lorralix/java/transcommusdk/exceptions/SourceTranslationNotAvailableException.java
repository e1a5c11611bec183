package com.lorralix.java.transcommusdk.exceptions;

/**
 * The application has no source translation of this id.
 */
public class SourceTranslationNotAvailableException extends Exception {

    public SourceTranslationNotAvailableException(String message) {
        super(message);
    }
}
