/*
 * Reads the String at a column index that CursorMapper fixes when it builds its table, for
 * assignment to a String field.
 */
package com.d.a.mapping;

import android.database.Cursor;

final class StringColumnReader implements CursorMapper.ColumnReader {
    final int columnIndex;

    StringColumnReader(final int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public Object read(final Cursor cursor) {
        return cursor.getString(columnIndex);
    }
}
