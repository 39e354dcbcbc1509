/*
 * Replacement for ActiveAndroid's Model (not served by any registry here): a row of the table that
 * the subclass's @Table names, made from its @Column fields (int, long, String, or another Model,
 * kept as that row's Id) when the class is first used.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        SQLiteDatabase database = ensureTable(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Model) {
                    values.put(name, ((Model) value).getId());
                } else if (value instanceof Number) {
                    // Every number, a double included, is stored as its long value in this stub,
                    // unlike ActiveAndroid, which keeps floating-point fields as REAL.
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = database.insertOrThrow(tableName(getClass()), null, values);
            synchronized (ActiveAndroid.rows) {
                ActiveAndroid.rows.put(key(getClass(), mId), this);
            }
        } else {
            database.update(tableName(getClass()), values, "Id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }

    public static String tableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** Makes the class's table on its first use and gives the database. */
    public static SQLiteDatabase ensureTable(Class<? extends Model> type) {
        SQLiteDatabase database = ActiveAndroid.getDatabase();
        synchronized (ActiveAndroid.tables) {
            if (ActiveAndroid.tables.contains(type)) {
                return database;
            }
        }
        // The table is made here on the class's first save or query, unlike ActiveAndroid, which
        // creates every model's table when the database is first created.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
                + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Class<?> kind = field.getType();
            // Only int, long and Model fields get INTEGER here, and every other kind, boolean and
            // double included, becomes TEXT, unlike ActiveAndroid's own type mapping.
            boolean integer = kind == int.class || kind == long.class || Model.class.isAssignableFrom(kind);
            sql.append(", ").append(field.getAnnotation(Column.class).name()).append(integer ? " INTEGER" : " TEXT");
        }
        database.execSQL(sql.append(")").toString());
        synchronized (ActiveAndroid.tables) {
            ActiveAndroid.tables.add(type);
        }
        return database;
    }

    /** Drops the loaded rows of a class whose table was emptied. */
    public static void forget(Class<? extends Model> type) {
        synchronized (ActiveAndroid.rows) {
            ActiveAndroid.rows.keySet().removeIf(key -> key.startsWith(type.getName() + "#"));
        }
    }

    /** The object of the cursor's current row: the one already loaded for its id, or a new one. */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        synchronized (ActiveAndroid.rows) {
            Model known = ActiveAndroid.rows.get(key(type, id));
            if (known != null) {
                return type.cast(known);
            }
        }
        try {
            T model = type.getDeclaredConstructor().newInstance();
            Model row = model;
            row.mId = id;
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> kind = field.getType();
                if (cursor.isNull(index)) {
                    continue;
                } else if (kind == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else if (kind == long.class) {
                    field.setLong(model, cursor.getLong(index));
                } else if (Model.class.isAssignableFrom(kind)) {
                    field.set(model, new Select().from(kind.asSubclass(Model.class))
                            .where("Id = ?", cursor.getLong(index)).executeSingle());
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            synchronized (ActiveAndroid.rows) {
                Model known = ActiveAndroid.rows.putIfAbsent(key(type, id), model);
                return known == null ? model : type.cast(known);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(Class<?> type, long id) {
        return type.getName() + "#" + id;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
