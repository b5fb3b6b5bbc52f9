/*
 * Maps database cursor rows to model objects by reflection, and maps model objects back to
 * ContentValues. fromCursor matches each declared field to the cursor column with the same name
 * once per call, and gives each matched field of type short, double, int, long or String its own
 * reader. It then creates one model per row through the public no-argument constructor and fills
 * its fields. toContentValues goes the other way: it puts each field of those same types under the
 * field's name.
 */
package com.d.a.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CursorMapper {

    /**
     * Reading starts from the cursor's current position, because moveToNext advances it. If any
     * model fails while it is being built, the loop stops and the models built so far are
     * returned.
     */
    public static ArrayList fromCursor(Cursor cursor, Class clazz) {
        Constructor constructor = null;
        try {
            constructor = clazz.getConstructor();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        ArrayList models = new ArrayList();
        Field[] fields = clazz.getDeclaredFields();
        // Columns are looked up once per call, and every row reuses the same field-to-reader
        // table.
        HashMap fieldColumnTable = buildColumnReaders(fields, cursor);
        try {
            while (cursor.moveToNext()) {
                Object model = constructor.newInstance();
                fillFields(fieldColumnTable, cursor, model);
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    interface ColumnReader {
        Object read(Cursor cursor);
    }

    /**
     * A field with no column of the same name (getColumnIndex returns -1), or with a type not
     * listed here, such as boolean or float, gets no reader and keeps its constructor value.
     */
    private static HashMap buildColumnReaders(Field[] fields, Cursor cursor) {
        HashMap fieldColumnTable = new HashMap();
        for (Field field : fields) {
            field.setAccessible(true);
            Class fieldType = field.getType();
            int fieldIndex = cursor.getColumnIndex(field.getName());
            if (fieldIndex == -1) continue;
            ColumnReader reader = null;
            if (fieldType.equals(short.class)) {
                reader = new ShortColumnReader(fieldIndex);
            } else if (fieldType.equals(double.class)) {
                reader = new DoubleColumnReader(fieldIndex);
            } else if (fieldType.equals(int.class)) {
                reader = new IntColumnReader(fieldIndex);
            } else if (fieldType.equals(long.class)) {
                reader = new LongColumnReader(fieldIndex);
            } else if (fieldType.equals(String.class)) {
                reader = new StringColumnReader(fieldIndex);
            }
            if (reader != null) fieldColumnTable.put(field, reader);
        }
        return fieldColumnTable;
    }

    public static void toContentValues(ContentValues values, Object model) {
        Field[] fields = model.getClass().getDeclaredFields();
        // The values are cleared first, so they end up holding only this model's fields.
        values.clear();
        for (Field field : fields) {
            try {
                Class fieldType = field.getType();
                field.setAccessible(true);
                // field.get returns primitive values boxed, so each cast picks the matching
                // ContentValues.put overload.
                if (fieldType.equals(short.class)) {
                    values.put(field.getName(), (Short) field.get(model));
                } else if (fieldType.equals(double.class)) {
                    values.put(field.getName(), (Double) field.get(model));
                } else if (fieldType.equals(int.class)) {
                    values.put(field.getName(), (Integer) field.get(model));
                } else if (fieldType.equals(long.class)) {
                    values.put(field.getName(), (Long) field.get(model));
                } else if (fieldType.equals(String.class)) {
                    values.put(field.getName(), (String) field.get(model));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fields are set in HashMap order, which is not a fixed order.
     */
    private static void fillFields(HashMap table, Cursor cursor, Object model) throws Exception {

        Set<Map.Entry<Field, ColumnReader>> entrySet = table.entrySet();

        for (Map.Entry<Field, ColumnReader> entry : entrySet) {
            Field field = entry.getKey();
            ColumnReader reader = entry.getValue();
            field.set(model, reader.read(cursor));
        }
    }

}
