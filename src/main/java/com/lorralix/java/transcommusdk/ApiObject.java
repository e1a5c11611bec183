/*
 * Gives typed read access to a parsed reply, wrapping every org.json JSONException in the
 * unchecked ResponseParseException. Nested objects and arrays come back as ApiObject and ApiArray,
 * so a caller walks a whole reply without org.json types.
 */
package com.lorralix.java.transcommusdk;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TransCommu reply, a JSON object, or an object nested in one. A field that is missing or of
 * another type throws ResponseParseException.
 */
public final class ApiObject {

    private final JSONObject object;

    /**
     * Reads the whole body before parsing; a read failure stays an IOException, while text that is
     * not a JSON object becomes ResponseParseException.
     */
    public ApiObject(ResponseReader reader) throws IOException {
        this(parse(reader.readBody()));
    }

    ApiObject(JSONObject object) {
        this.object = object;
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            // The body is put in the message, e.g. an HTML error page gives "Not a JSON object:
            // <html>...".
            throw new ResponseParseException("Not a JSON object: " + body, e);
        }
    }

    /**
     * Package-private, so the error checks can test for optional fields without the throwing
     * getters.
     */
    boolean has(String name) {
        return object.has(name);
    }

    public String getString(String name) {
        try {
            return object.getString(name);
        } catch (JSONException e) {
            throw new ResponseParseException(e.getMessage(), e);
        }
    }

    public boolean getBoolean(String name) {
        try {
            return object.getBoolean(name);
        } catch (JSONException e) {
            throw new ResponseParseException(e.getMessage(), e);
        }
    }

    public int getInt(String name) {
        try {
            return object.getInt(name);
        } catch (JSONException e) {
            throw new ResponseParseException(e.getMessage(), e);
        }
    }

    public ApiObject getObject(String name) {
        try {
            return new ApiObject(object.getJSONObject(name));
        } catch (JSONException e) {
            throw new ResponseParseException(e.getMessage(), e);
        }
    }

    public ApiArray getArray(String name) {
        try {
            return new ApiArray(object.getJSONArray(name));
        } catch (JSONException e) {
            throw new ResponseParseException(e.getMessage(), e);
        }
    }
}
