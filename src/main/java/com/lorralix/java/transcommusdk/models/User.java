/*
 * Holds an account's user name and first and last names, fixed at construction; the activity shows
 * all three after sign-in.
 */
package com.lorralix.java.transcommusdk.models;

/**
 * A TransCommu account.
 */
public final class User {

    private final String username;
    private final String firstName;
    private final String lastName;

    public User(String username, String firstName, String lastName) {
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
