/*
 * Wraps a JSON array from a reply and hands out each element by index as an ApiObject.
 */
package com.lorralix.java.transcommusdk;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array of objects in a TransCommu reply.
 */
public final class ApiArray {

    private final JSONArray array;

    ApiArray(JSONArray array) {
        this.array = array;
    }

    public int size() {
        return array.length();
    }

    /**
     * An element that is not a JSON object, or an index outside 0 to size() - 1, throws
     * ResponseParseException.
     */
    public ApiObject get(int i) {
        try {
            return new ApiObject(array.getJSONObject(i));
        } catch (JSONException e) {
            throw new ResponseParseException(e.getMessage(), e);
        }
    }
}
