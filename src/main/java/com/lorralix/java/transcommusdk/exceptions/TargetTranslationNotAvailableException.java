package com.lorralix.java.transcommusdk.exceptions;

/**
 * The application has no target translation of this id.
 */
public class TargetTranslationNotAvailableException extends Exception {

    public TargetTranslationNotAvailableException(String message) {
        super(message);
    }
}
