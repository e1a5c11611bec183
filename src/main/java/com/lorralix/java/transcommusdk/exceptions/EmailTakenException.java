package com.lorralix.java.transcommusdk.exceptions;

/**
 * Another account has this e-mail.
 */
public class EmailTakenException extends Exception {

    public EmailTakenException(String message) {
        super(message);
    }
}
