/*
 * Replacement for ActiveAndroid's From (not served by any registry here): the rows of one table,
 * optionally filtered by a where clause whose values bind as parameters; a Select loads them, a
 * Delete removes them.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] args;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase database = Model.ensureTable(type);
        List<T> result = new ArrayList<>();
        if (delete) {
            database.delete(Model.tableName(type), where, args);
            Model.forget(type);
            return result;
        }
        String sql = "SELECT * FROM " + Model.tableName(type) + (where == null ? "" : " WHERE " + where);
        try (Cursor cursor = database.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                result.add((T) Model.load(type, cursor));
            }
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
