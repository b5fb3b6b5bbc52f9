/*
 * Reads the short at a column index that CursorMapper fixes when it builds its table, boxed so it
 * can be assigned by reflection.
 */
package com.d.a.mapping;

import android.database.Cursor;

final class ShortColumnReader implements CursorMapper.ColumnReader {
    final int columnIndex;

    ShortColumnReader(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public Object read(final Cursor cursor) {
        return cursor.getShort(columnIndex);
    }
}
