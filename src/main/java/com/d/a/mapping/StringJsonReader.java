/*
 * Reads the string under one fixed JSON key. The text "null", whether it comes from a JSON null or
 * from that literal string, becomes an empty string.
 */
package com.d.a.mapping;

import org.json.JSONObject;

final class StringJsonReader implements JsonMapper.JsonReader {
    final String key;

    StringJsonReader(final String key) {
        this.key = key;
    }

    @Override
    public Object read(final JSONObject jsonObject) throws Exception {
        String s = jsonObject.getString(key);
        if (s.equals("null")) s = "";
        return s;
    }
}
