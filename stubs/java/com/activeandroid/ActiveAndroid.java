/*
 * Replacement for ActiveAndroid (not served by any registry here): a small ORM over
 * android.database.sqlite. It holds the one database, the tables made so far and the loaded rows,
 * so that a row of one class and id is one object while the app runs.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    static final Set<Class<?>> tables = new HashSet<>();
    static final Map<String, Model> rows = new HashMap<>();

    private ActiveAndroid() {
    }

    /** Opens the application's database afresh, forgetting what an earlier one had loaded. */
    public static synchronized void initialize(Context context) {
        if (database != null) {
            database.close();
        }
        tables.clear();
        rows.clear();
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return database;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
