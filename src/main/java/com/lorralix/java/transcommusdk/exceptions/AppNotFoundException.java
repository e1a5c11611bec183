package com.lorralix.java.transcommusdk.exceptions;

/**
 * The application code is not known to TransCommu.
 */
public class AppNotFoundException extends Exception {

    public AppNotFoundException(String message) {
        super(message);
    }
}
