/*
 * Reads the boolean stored under one fixed key of a JSON object, so JsonMapper can assign it to a
 * field.
 */
package com.d.a.mapping;

import org.json.JSONObject;

final class BooleanJsonReader implements JsonMapper.JsonReader {

    final String key;

    BooleanJsonReader(final String key) {
        this.key = key;
    }

    @Override
    public Object read(final JSONObject jsonObject) throws Exception {
        return jsonObject.getBoolean(key);
    }
}
