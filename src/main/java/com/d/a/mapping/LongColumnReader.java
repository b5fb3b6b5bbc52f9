/*
 * Reads the long at a column index that CursorMapper fixes when it builds its table, boxed so it
 * can be assigned by reflection.
 */
package com.d.a.mapping;

import android.database.Cursor;

final class LongColumnReader implements CursorMapper.ColumnReader {
    final int columnIndex;

    LongColumnReader(final int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public Object read(final Cursor cursor) {
        return cursor.getLong(columnIndex);
    }
}
