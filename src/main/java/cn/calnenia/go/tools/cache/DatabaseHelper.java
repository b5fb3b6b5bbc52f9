/*
 * Opens the SQLite database named cache at version 1, creating its one table of key, value and
 * save time; an upgrade changes nothing.
 */
package cn.calnenia.go.tools.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "cache", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table cache(key varchar(255) primary key,value blob,cacheTime bigint)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
