package com.lorralix.java.transcommusdk.exceptions;

/**
 * The user name or the password is wrong, or none was given.
 */
public class InvalidCredentialsException extends Exception {

    public InvalidCredentialsException(String message) {
        super(message);
    }
}
