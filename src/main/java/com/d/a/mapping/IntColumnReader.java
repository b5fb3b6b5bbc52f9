package com.d.a.mapping;

import android.database.Cursor;

final class IntColumnReader implements CursorMapper.ColumnReader {
    final int columnIndex;

    IntColumnReader(int fieldIndex) {
        this.columnIndex = fieldIndex;
    }

    @Override
    public Object read(final Cursor cursor) {
        int i = cursor.getInt(columnIndex);
        return i;
    }
}
