/*
 * Converts between objects and JSON text by reflection, in two styles. toJson and fromJson form a
 * round trip. toJson writes every non-static field that is not marked SkipField, tags each object
 * with its class name under "className", and nests Iterables and non-primitive fields recursively;
 * fromJson uses that tag to create the class again. fromJsonObject, fillObject and parseList
 * instead fill a class that the caller names. buildFieldReaders maps each boolean, double, int,
 * long or String field to a reader for its key, and fillFields applies that table to one JSON
 * object.
 */
package com.d.a.mapping;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {

    /**
     * toJson and every reading path leave out fields that carry this annotation. Runtime retention
     * lets getAnnotation see it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface SkipField {
    }

    interface JsonReader {
        Object read(JSONObject jsonObject) throws Exception;
    }

    private static final String TAG = JsonMapper.class.getSimpleName();

    /**
     * The input is tried in three shapes, in this order: an object with a class name, then an
     * array, then anything else, which comes back as the same string. Example: "[1,\"x\"]" fails
     * as an object and parses as an array. The 1 is kept as it is, and "x" goes through
     * fromJson("x"), which parses as neither an object nor an array and so returns "x".
     */
    public static Object fromJson(String json) throws Exception {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            String clazzName = jsonObject.getString("className");
            Class clazz = Class.forName(clazzName);
            Object object = clazz.newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (field.getAnnotation(SkipField.class) != null) {
                    continue;
                }
                field.setAccessible(true);
                if (jsonObject.isNull(field.getName())) {
                    // written for a null value: the field keeps its default
                    continue;
                }
                if (field.getType().isPrimitive() || field.getType().equals(String.class)) {
                    field.set(object, jsonObject.get(field.getName()));
                } else {
                    // nested objects are stored as their own JSON text
                    field.set(object, fromJson(jsonObject.getString(field.getName())));
                }
            }
            return object;
        } catch (JSONException e) {
            if (jsonObject != null) {
                // an object, but not one written by toJson (no class name)
                throw e;
            }
            try {
                ArrayList list = new ArrayList();
                JSONArray array = new JSONArray(json);
                for (int i = 0, size = array.length(); i < size; i++) {
                    Object item = array.get(i);
                    // numbers and booleans are kept as they are, a null stays null
                    list.add(item instanceof Number || item instanceof Boolean ? item
                            : array.isNull(i) ? null : fromJson(array.getString(i)));
                }
                return list;
            } catch (JSONException ex) {
                // neither an object nor an array: plain value
                return json;
            }
        }

    }

    /**
     * Needs a public no-argument constructor. Only the class's own boolean, double, int, long and
     * String fields are filled; a key that fails to read is logged and skipped, and that field
     * stays as constructed.
     */
    public static <T> T fromJsonObject(JSONObject jsonObject, Class<T> clazz) throws Exception {
        Constructor constructor = clazz.getConstructor();
        Object model = constructor.newInstance();
        fillObject(jsonObject, model);
        return (T) model;
    }

    public static void fillObject(JSONObject jsonObject, Object object) throws Exception {
        Class clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        // The reader table is rebuilt on each call, while parseList builds it once for the whole
        // array.
        HashMap fieldTypeTable = buildFieldReaders(fields);
        fillFields(fieldTypeTable, jsonObject, object);
    }

    /**
     * For a primitive or String class, the items are copied as org.json holds them. For any other
     * class, each item must be a JSON object, and it is filled into a new instance. An empty array
     * gives an empty list.
     */
    public static List parseList(JSONArray array, Class clazz) throws Exception {
        ArrayList list = new ArrayList(array.length());
        if (clazz.isPrimitive() || clazz.equals(String.class)) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i));
            }
        } else {
            Field[] fields = clazz.getDeclaredFields();
            HashMap fieldTypeTable = buildFieldReaders(fields);
            for (int i = 0; i < array.length(); i++) {
                Object object = clazz.getConstructor().newInstance();
                fillFields(fieldTypeTable, array.getJSONObject(i), object);
                list.add(object);
            }
        }

        return list;
    }

    /**
     * Only fields declared by the class itself are read, so inherited fields are never filled.
     * Fields of other types, such as short or nested objects, get no reader.
     */
    private static HashMap buildFieldReaders(Field[] fields) {
        HashMap fieldTypeTable = new HashMap();
        for (Field field : fields) {

            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers)) {
                continue;
            }
            if (field.getAnnotation(SkipField.class) != null){
                continue;
            }

            field.setAccessible(true);
            Class fieldType = field.getType();
            String fieldKey = field.getName();
            JsonReader reader = null;
            if (fieldType.equals(boolean.class)) {
                reader = new BooleanJsonReader(fieldKey);
            } else if (fieldType.equals(double.class)) {
                reader = new DoubleJsonReader(fieldKey);
            } else if (fieldType.equals(int.class)) {
                reader = new IntJsonReader(fieldKey);
            } else if (fieldType.equals(long.class)) {
                reader = new LongJsonReader(fieldKey);
            } else if (fieldType.equals(String.class)) {
                reader = new StringJsonReader(fieldKey);
            }

            if (reader != null) {
                fieldTypeTable.put(field, reader);
            }
        }
        return fieldTypeTable;
    }

    /**
     * A failure on one field is caught and logged, so the other fields are still set.
     */
    private static void fillFields(HashMap table, JSONObject jsonObject, Object object) throws Exception {
        Set<Map.Entry<Field, JsonReader>> entrySet = table.entrySet();
        for (Map.Entry<Field, JsonReader> entry : entrySet) {
            Field field = entry.getKey();
            JsonReader reader = entry.getValue();
            try {
                field.set(object, reader.read(jsonObject));
            } catch (Exception e) {
                // The warning names the field, then gives the exception's type and message. It
                // shows only when Logger is enabled.
                Logger.warn(TAG, field.getName() + "赋值失败\n" + e.getClass().getSimpleName() + ":" + e.getMessage());
            }
        }
    }

    /**
     * object must not be null, because toJsonValue calls getClass on it.
     */
    public static String toJson(Object object) {
        return toJsonValue(object).toString();
    }

    private static Object toJsonValue(Object object) {
        // Any Iterable becomes a JSON array. Null items become JSON null; numbers, booleans and
        // strings are stored directly; anything else is converted recursively.
        if (Iterable.class.isAssignableFrom(object.getClass())) {
            JSONArray array = new JSONArray();
            Iterable iterable = (Iterable) object;
            for (Object o : iterable) {
                if (o == null) {
                    array.put(JSONObject.NULL);
                    continue;
                }
                if (o instanceof Number || o instanceof Boolean || o.getClass().equals(String.class)) {
                    array.put(o);
                } else {
                    array.put(toJsonValue(o));
                }
            }
            return array;
        } else {
            // Any other object becomes a JSON object tagged with its runtime class name, which
            // fromJson needs to create it again.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("className", object.getClass().getName());
                Field[] fields = object.getClass().getDeclaredFields();
                for (Field field : fields) {

                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers)) {
                        continue;
                    }
                    if (field.getAnnotation(SkipField.class) != null){
                        continue;
                    }

                    field.setAccessible(true);
                    // Null fields are written as JSON null, and fromJson skips those, so the field
                    // keeps its default.
                    if (field.get(object) == null) {
                        jsonObject.put(field.getName(), JSONObject.NULL);
                        continue;
                    }
                    if (field.getType().isPrimitive() || field.getType().equals(String.class)) {
                        jsonObject.put(field.getName(), field.get(object));
                    } else {
                        jsonObject.put(field.getName(), toJsonValue(field.get(object)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }
}
