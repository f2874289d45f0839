/*
 * Per-user key-value store on SQLite: every value is SM4-encrypted through CryptoHelper on write
 * and decrypted on read, in a table with one row per MSSP ID. A single shared instance holds the
 * context and SignetDbHelper, and every public method is synchronized on it so calls from
 * different threads do not interleave. Database RuntimeExceptions are rethrown as SignetException
 * with the generic error code.
 */
package cn.org.bjca.signet.component.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CryptoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据的本地加密存储：SignetDbHelper 的 userinfos 表，每个 MSSP ID 一行，列名即取值的键。
 * 列值用 CryptoHelper 的 SM4 加密后保存，读出时解密。
 */
public final class SecureStore {
    private static final String table = "userinfos";
    private static final String idColumn = "_MSSP_ID";
    private static SecureStore instance;
    private final Context context;
    private final SignetDbHelper dbHelper;

    private SecureStore(Context context) {
        // The application context is kept when available so the singleton does not hold a
        // short-lived context; whichever context arrives first is the one used from then on.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.dbHelper = SignetDbHelper.getInstance(this.context);
    }

    public static synchronized SecureStore getInstance(Context context) {
        if (instance == null) {
            instance = new SecureStore(context);
        }
        return instance;
    }

    public synchronized void addMsspId(String msspId) throws SignetException {
        try {
            ContentValues values = new ContentValues();
            values.put(idColumn, msspId);
            // If the row conflicts with an existing one, CONFLICT_IGNORE skips the insert without
            // error, so adding an ID twice raises nothing.
            dbHelper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (RuntimeException e) {
            throw new SignetException(e.getMessage());
        }
    }

    /** 取 msspId 一行中 column 列的值；无此行或无值时为 "" */
    public synchronized String getValue(String msspId, String column) throws SignetException {
        Cursor cursor = null;
        String value = null;
        try {
            // msspId is bound as a selection argument rather than spliced into the SQL; column
            // names the single column read.
            cursor = dbHelper.getReadableDatabase().query(table, new String[]{column}, idColumn + "=?",
                    new String[]{msspId}, null, null, null);
            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            throw new SignetException(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return CryptoHelper.decryptWithSm4(context, value);
    }

    /** 写 msspId 一行中 column 列的值，没有这一行时先建行 */
    public synchronized void setValue(String msspId, String column, String value) throws SignetException {
        ContentValues values = new ContentValues();
        // Encryption happens before the try, so only database failures are wrapped here.
        values.put(column, CryptoHelper.encryptWithSm4(context, value));
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // update returns the number of rows changed; zero means no row exists for this ID yet,
            // so the ID column is added and a new row inserted.
            if (db.update(table, values, idColumn + "=?", new String[]{msspId}) == 0) {
                values.put(idColumn, msspId);
                db.insertOrThrow(table, null, values);
            }
        } catch (RuntimeException e) {
            throw new SignetException(e.getMessage());
        }
    }

    public synchronized void remove(String msspId) throws SignetException {
        try {
            // Deletes the whole row, taking every stored value for the ID with it.
            dbHelper.getWritableDatabase().delete(table, idColumn + "=?", new String[]{msspId});
        } catch (RuntimeException e) {
            throw new SignetException(e.getMessage());
        }
    }

    /** 本地所有用户的 MSSP ID */
    public synchronized List<String> getMsspIds() throws SignetException {
        List<String> ids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query(table, new String[]{idColumn}, null, null, null, null, null);
            // An empty table gives an empty list, never null.
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            throw new SignetException(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }
}
