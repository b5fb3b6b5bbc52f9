/*
 * Reads the double stored under one fixed key of a JSON object, so JsonMapper can assign it to a
 * double field.
 */
package com.d.a.mapping;

import org.json.JSONObject;

final class DoubleJsonReader implements JsonMapper.JsonReader {
    final String key;

    DoubleJsonReader(final String key) {
        this.key = key;
    }

    @Override
    public Object read(final JSONObject jsonObject) throws Exception {
        return jsonObject.getDouble(key);
    }
}
