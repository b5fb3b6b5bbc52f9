/*
 * Reads the long stored under one fixed key of a JSON object, so JsonMapper can assign it to a
 * long field.
 */
package com.d.a.mapping;

import org.json.JSONObject;

final class LongJsonReader implements JsonMapper.JsonReader {
    final String key;

    LongJsonReader(final String key) {
        this.key = key;
    }

    @Override
    public Object read(final JSONObject jsonObject) throws Exception {
        return jsonObject.getLong(key);
    }
}
