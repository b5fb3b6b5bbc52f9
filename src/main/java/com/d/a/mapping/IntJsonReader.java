/*
 * Reads the int stored under one fixed key of a JSON object, so JsonMapper can assign it to an int
 * field.
 */
package com.d.a.mapping;

import org.json.JSONObject;

final class IntJsonReader implements JsonMapper.JsonReader {
    final String key;

    IntJsonReader(final String key) {
        this.key = key;
    }

    @Override
    public Object read(final JSONObject jsonObject) throws Exception {
        return jsonObject.getInt(key);
    }
}
