/*
 * Creates the account database with two tables: login, with one row per saved user and that user's
 * tokens, and recent_login, whose single row names the user to restore at start.
 */
package cn.calnenia.go.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountOpenHelper extends SQLiteOpenHelper {
    private static final String     ACCOUNT = "Account";

    public AccountOpenHelper(Context context) {
        super(context, ACCOUNT, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table login(_id integer primary key AUTOINCREMENT,userId char(32),imToken char(128),accessToken varchar(128))";
        db.execSQL(sql);
        sql = "create table recent_login(userId char(32))";
        db.execSQL(sql);
        ContentValues cv = new ContentValues();
        cv.put("userId","");
        // The seeded row is the one AccountStore later rewrites with updates that have no where
        // clause, so recent_login never needs an insert.
        db.insert("recent_login",null,cv);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
