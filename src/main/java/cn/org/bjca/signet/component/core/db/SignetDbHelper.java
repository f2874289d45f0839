/*
 * Opens the local SQLite file signet.db through one process-wide SQLiteOpenHelper. When the file
 * is first created, it builds a single userinfos table keyed by _MSSP_ID. Each row holds a token,
 * RSA and SM2 sign/auth random values and certificates in online and offline forms, a handwriting
 * image, name, ID-card and phone fields, and two finger-related values.
 */
package cn.org.bjca.signet.component.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SignetDbHelper extends SQLiteOpenHelper {
    private static SignetDbHelper instance;
    private static String databaseName = "signet.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when this number is raised above the version stored in
     * an existing file.
     */
    private static final int databaseVersion = 1;

    private SignetDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * The method is synchronized so that concurrent first calls create only one helper. The
     * Context from the first call is the one kept, and contexts passed later are ignored.
     */
    public static synchronized SignetDbHelper getInstance(Context context) {
        if (null == instance) {
            instance = new SignetDbHelper(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sqlBuider = new StringBuilder();
        // IF NOT EXISTS keeps the statement from failing when the table is already present.
        sqlBuider.append("CREATE TABLE  IF NOT EXISTS ").append("userinfos");
        sqlBuider.append("(");
        // _MSSP_ID is the primary key, so the table holds at most one row per id, and a plain
        // insert of a duplicate id is rejected.
        sqlBuider.append("_MSSP_ID").append(" VARCHAR(128) PRIMARY KEY,");
        sqlBuider.append("_TOKEN").append(" VARCHAR(256),");
        sqlBuider.append("_RSA_SIGN_RANDOM").append(" VARCHAR(256),");
        sqlBuider.append("_RSA_AUTH_RANDOM").append(" VARCHAR(256),");
        sqlBuider.append("_SM2_SIGN_RANDOM").append(" VARCHAR(256),");
        sqlBuider.append("_SM2_AUTH_RANDOM").append(" VARCHAR(256),");
        sqlBuider.append("_RANDOM_PIN").append(" VARCHAR(256),");
        sqlBuider.append("_RSA_SIGN_CERT").append(" TEXT,");
        sqlBuider.append("_RSA_AUTH_CERT").append(" TEXT,");
        sqlBuider.append("_SM2_SIGN_CERT").append(" TEXT,");
        sqlBuider.append("_SM2_AUTH_CERT").append(" TEXT,");
        sqlBuider.append("_HANDWRITE_IMG").append(" TEXT,");
        sqlBuider.append("_USER_NAME").append(" VARCHAR(32),");
        sqlBuider.append("_ID_CARD_NUM").append(" VARCHAR(32),");
        sqlBuider.append("_USER_PHONE").append(" VARCHAR(16),");
        sqlBuider.append("_FINGER_IV").append(" VARCHAR(128),");
        sqlBuider.append("_FINGER_ENC_RESULT").append(" VARCHAR(128),");
        sqlBuider.append("_RSA_OFFLINE_SIGN_RANDOM").append(" VARCHAR(256),");
        sqlBuider.append("_RSA_OFFLINE_AUTH_RANDOM").append(" VARCHAR(256),");
        sqlBuider.append("_SM2_OFFLINE_SIGN_RANDOM").append(" VARCHAR(256),");
        sqlBuider.append("_SM2_OFFLINE_AUTH_RANDOM").append(" VARCHAR(256),");
        sqlBuider.append("_RSA_OFFLINE_SIGN_CERT").append(" TEXT,");
        sqlBuider.append("_RSA_OFFLINE_AUTH_CERT").append(" TEXT,");
        sqlBuider.append("_SM2_OFFLINE_SIGN_CERT").append(" TEXT,");
        // Every earlier column ends with a comma. The last one closes the parenthesis instead, so
        // a new column must be added before this line or the trailing comma rule breaks the SQL.
        sqlBuider.append("_SM2_OFFLINE_AUTH_CERT").append(" TEXT)");

        sqLiteDatabase.execSQL(sqlBuider.toString());
    }


    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
