/*
 * Turns the Error and Message fields of a parsed reply into exceptions: seven named errors each
 * get their own checked exception, and checkError turns any other name into an IOException. Each
 * check reads only those two fields, so on a reply without Error every check returns quietly, and
 * they can run in any order. A caller runs the checks for the errors its call can meet, then reads
 * the reply's fields.
 */
package com.lorralix.java.transcommusdk;

import com.lorralix.java.transcommusdk.exceptions.AppNotFoundException;
import com.lorralix.java.transcommusdk.exceptions.EmailTakenException;
import com.lorralix.java.transcommusdk.exceptions.InvalidCredentialsException;
import com.lorralix.java.transcommusdk.exceptions.SourceTranslationNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.SourceTranslationStringNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.TargetTranslationNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.UsernameTakenException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The reply format: every reply is a JSON object sent with HTTP status 200. A request that failed
 * gets {"Error": one of the names below or another, "Message": text}; one that went through gets
 * the fields its call reads. Each check throws when the reply carries its error.
 */
public final class ResponseErrors {

    /**
     * Field names of an error reply.
     */
    public static final String ERROR = "Error";
    public static final String MESSAGE = "Message";

    /**
     * Error names that have their own exception and check below.
     */
    public static final String APP_NOT_FOUND = "AppNotFound";
    public static final String INVALID_CREDENTIALS = "InvalidCredentials";
    public static final String USERNAME_TAKEN = "UsernameTaken";
    public static final String EMAIL_TAKEN = "EmailTaken";
    public static final String SOURCE_TRANSLATION_NOT_AVAILABLE = "SourceTranslationNotAvailable";
    public static final String TARGET_TRANSLATION_NOT_AVAILABLE = "TargetTranslationNotAvailable";
    public static final String SOURCE_TRANSLATION_STRING_NOT_AVAILABLE = "SourceTranslationStringNotAvailable";

    /**
     * Names that checkError leaves to their own checks; a new named error needs a constant, an
     * entry here and its own check, or checkError turns it into an IOException.
     */
    private static final List<String> TYPED = Arrays.asList(APP_NOT_FOUND, INVALID_CREDENTIALS,
            USERNAME_TAKEN, EMAIL_TAKEN, SOURCE_TRANSLATION_NOT_AVAILABLE,
            TARGET_TRANSLATION_NOT_AVAILABLE, SOURCE_TRANSLATION_STRING_NOT_AVAILABLE);

    private ResponseErrors() {
    }

    /**
     * Null when the reply has no Error field, which every check treats as no error.
     */
    private static String error(ApiObject response) {
        return response.has(ERROR) ? response.getString(ERROR) : null;
    }

    private static String message(ApiObject response) {
        // Falls back to the error name, e.g. {"Error":"UsernameTaken"} gives the message
        // "UsernameTaken".
        return response.has(MESSAGE) ? response.getString(MESSAGE) : error(response);
    }

    /**
     * An error that none of the typed checks below covers.
     */
    static void checkError(ApiObject response) throws IOException {
        // Example: {"Error":"Throttled","Message":"Slow down"} throws IOException "Throttled: Slow
        // down"; {"Error":"EmailTaken"} passes here, and a reply without Error passes too.
        final String error = error(response);
        if (error != null && !TYPED.contains(error)) {
            throw new IOException(error + ": " + message(response));
        }
    }

    static void checkAppNotFound(ApiObject response) throws AppNotFoundException {
        // The constant comes first in equals, so a null error name returns false instead of
        // throwing.
        if (APP_NOT_FOUND.equals(error(response))) {
            throw new AppNotFoundException(message(response));
        }
    }

    static void checkInvalidCredentials(ApiObject response) throws InvalidCredentialsException {
        if (INVALID_CREDENTIALS.equals(error(response))) {
            throw new InvalidCredentialsException(message(response));
        }
    }

    static void checkUsernameTaken(ApiObject response) throws UsernameTakenException {
        if (USERNAME_TAKEN.equals(error(response))) {
            throw new UsernameTakenException(message(response));
        }
    }

    static void checkEmailTaken(ApiObject response) throws EmailTakenException {
        if (EMAIL_TAKEN.equals(error(response))) {
            throw new EmailTakenException(message(response));
        }
    }

    static void checkSourceTranslationNotAvailable(ApiObject response)
            throws SourceTranslationNotAvailableException {
        if (SOURCE_TRANSLATION_NOT_AVAILABLE.equals(error(response))) {
            throw new SourceTranslationNotAvailableException(message(response));
        }
    }

    static void checkTargetTranslationNotAvailable(ApiObject response)
            throws TargetTranslationNotAvailableException {
        if (TARGET_TRANSLATION_NOT_AVAILABLE.equals(error(response))) {
            throw new TargetTranslationNotAvailableException(message(response));
        }
    }

    static void checkSourceTranslationStringNotAvailable(ApiObject response)
            throws SourceTranslationStringNotAvailableException {
        if (SOURCE_TRANSLATION_STRING_NOT_AVAILABLE.equals(error(response))) {
            throw new SourceTranslationStringNotAvailableException(message(response));
        }
    }
}
