/*
 * Stand-in for React Native AsyncStorage's database (its npm sources build only inside React
 * Native's Gradle build): one key/value table in Android's SQLite, where the JS side's items live.
 */
package com.reactnativecommunity.asyncstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReactDatabaseSupplier extends SQLiteOpenHelper {

    static final String TABLE_CATALYST = "catalystLocalStorage";
    static final String KEY_COLUMN = "key";
    static final String VALUE_COLUMN = "value";

    private static ReactDatabaseSupplier sInstance;

    private ReactDatabaseSupplier(Context context) {
        super(context, "RKStorage", null, 1);
    }

    public static synchronized ReactDatabaseSupplier getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReactDatabaseSupplier(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CATALYST + " (" + KEY_COLUMN + " TEXT PRIMARY KEY, "
                + VALUE_COLUMN + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
