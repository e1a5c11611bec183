package com.lorralix.java.transcommusdk;

/**
 * A reply that can't be read as expected: its body is not a JSON object, or a field is missing or
 * of another type. Unchecked, since any field read of a reply may throw it.
 */
public class ResponseParseException extends RuntimeException {

    public ResponseParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
