/*
 * Reads and writes the signed-in account through AccountOpenHelper. saveAccount upserts the
 * account into login and points recent_login at it, and loadAccount joins the two tables to get
 * that account back. clearRecentLogin breaks the link without deleting login rows, so a later save
 * of the same user updates the existing row. Each method opens its own database handle and closes
 * it before a normal return.
 */
package cn.calnenia.go.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnenia.go.model.AccountInfo;
import com.d.a.mapping.CursorMapper;

import java.util.List;

public class AccountStore {
    private AccountOpenHelper helper;

    public AccountStore(Context ctx) {
        this.helper = new AccountOpenHelper(ctx);
    }

    public AccountInfo loadAccount() {
        SQLiteDatabase rdb = helper.getReadableDatabase();
        // The join keeps only login rows whose userId equals the one in recent_login; "*" returns
        // columns from both tables for CursorMapper to turn into AccountInfo objects.
        Cursor cursor = rdb.query("login a,recent_login b", new String[]{"*"}, "a.userId=b.userId", null, null, null, null);
        List<AccountInfo> accountInfos = CursorMapper.fromCursor(cursor, AccountInfo.class);
        cursor.close();
        rdb.close();
        // Gives the first match, or null when recent_login names no saved user, for example after
        // clearRecentLogin.
        if (accountInfos.size() > 0)
            return accountInfos.get(0);
        return null;
    }

    public void saveAccount(AccountInfo accountInfo) {
        SQLiteDatabase rwdb = helper.getWritableDatabase();
        // The lookup, the upsert and the pointer update commit together; endTransaction without
        // setTransactionSuccessful would roll all of them back.
        rwdb.beginTransaction();

        Cursor cursor = rwdb.query("login", new String[]{"*"}, "userId=?", new String[]{accountInfo.getUserId()}, null, null, null);
        List<AccountInfo> accountInfos = CursorMapper.fromCursor(cursor, AccountInfo.class);
        cursor.close();
        ContentValues cv = new ContentValues();
        CursorMapper.toContentValues(cv, accountInfo);
        // Upsert by userId: a user already saved gets its row updated in place, otherwise a new
        // row is inserted.
        if (accountInfos.size() > 0) {
            rwdb.update("login", cv, "userId=?", new String[]{accountInfo.getUserId()});
        } else
            rwdb.insert("login", "_id", cv);

        // cv is cleared so only userId goes into the next update; with no where clause every
        // recent_login row, the single seeded one, now names this user.
        cv.clear();
        cv.put("userId", accountInfo.getUserId());
        rwdb.update("recent_login", cv, null, null);
        rwdb.setTransactionSuccessful();
        rwdb.endTransaction();
        rwdb.close();
    }

    public void updateImToken(String userId, String imToken) {
        SQLiteDatabase rwdb = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("imToken", imToken);
        // Only that user's row changes; nothing is inserted if the user was never saved.
        rwdb.update("login", cv, "userId=?", new String[]{userId});
        rwdb.close();
    }

    public void clearRecentLogin() {
        SQLiteDatabase rwdb = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The pointer is overwritten rather than deleted, so saveAccount's update without a where
        // clause still has a row to rewrite.
        cv.put("userId", "");
        rwdb.update("recent_login", cv, null, null);
        rwdb.close();
    }
}
