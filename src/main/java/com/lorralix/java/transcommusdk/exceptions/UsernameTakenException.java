package com.lorralix.java.transcommusdk.exceptions;

/**
 * Another account has this user name.
 */
public class UsernameTakenException extends Exception {

    public UsernameTakenException(String message) {
        super(message);
    }
}
