/*
 * Reads the int at a column index that CursorMapper fixes when it builds its table, boxed so it
 * can be assigned by reflection.
 */
package com.d.a.mapping;

import android.database.Cursor;

final class IntColumnReader implements CursorMapper.ColumnReader {
    final int columnIndex;

    IntColumnReader(int fieldIndex) {
        this.columnIndex = fieldIndex;
    }

    @Override
    public Object read(final Cursor cursor) {
        return cursor.getInt(columnIndex);
    }
}
