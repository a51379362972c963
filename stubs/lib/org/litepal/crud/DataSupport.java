// Stand-in for LitePal's org.litepal.crud.DataSupport (not served by any registry): stores each record class as a table in the app's SQLite database.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of a stored record. The table is named after the class; its columns are the class's
 * own instance fields. The field named "id" (any case) is the row id, set by save().
 */
public class DataSupport {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    /** The database of the running application (reached through ActivityThread, as no init call exists). */
    private static synchronized SQLiteDatabase db() {
        // Unlike LitePal, this stub needs no LitePal.initialize call and no litepal.xml. The
        // database is always litepal.db at version 1, and each table is created from its record
        // class on first use rather than from a mapping list.
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application to open the database in", e);
        }
        if (helper == null || helperContext != context) {
            helperContext = context;
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !f.getName().equalsIgnoreCase("id")) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getName().equalsIgnoreCase("id")) {
                f.setAccessible(true);
                return f;
            }
        }
        throw new IllegalStateException(type.getName() + " has no id field");
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
        return "INTEGER";
    }

    /** Opens the database and makes sure the record class's table exists. */
    private static SQLiteDatabase table(Class<?> type) {
        SQLiteDatabase db = db();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName().toLowerCase())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            sql.append(", ").append(f.getName().toLowerCase()).append(' ').append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private long getBaseId() {
        try {
            return ((Number) idField(getClass()).get(this)).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inserts the record, or updates its row when it already has one; sets the id on insert. */
    public boolean save() {
        SQLiteDatabase db = table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                String name = f.getName().toLowerCase();
                if (v == null) values.putNull(name);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Number && sqlType(f.getType()).equals("REAL")) values.put(name, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(name, ((Number) v).longValue());
                else values.put(name, v.toString());
            }
            long id = getBaseId();
            if (id > 0) {
                return db.update(getClass().getSimpleName().toLowerCase(), values, "id = ?", new String[]{String.valueOf(id)}) > 0;
            }
            id = db.insert(getClass().getSimpleName().toLowerCase(), null, values);
            if (id == -1) return false;
            Field idField = idField(getClass());
            if (idField.getType() == int.class || idField.getType() == Integer.class) idField.set(this, (int) id);
            else idField.set(this, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes the record's row; returns the number of rows deleted. */
    public int delete() {
        long id = getBaseId();
        if (id <= 0) return 0;
        return table(getClass()).delete(getClass().getSimpleName().toLowerCase(), "id = ?", new String[]{String.valueOf(id)});
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> found = query(modelClass, "id = ?", new String[]{String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    private static <T> List<T> query(Class<T> type, String where, String[] args) {
        List<T> result = new ArrayList<>();
        Cursor cursor = table(type).query(type.getSimpleName().toLowerCase(), null, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T item = type.newInstance();
                Field idField = idField(type);
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                if (idField.getType() == int.class || idField.getType() == Integer.class) idField.set(item, (int) id);
                else idField.set(item, id);
                for (Field f : columns(type)) {
                    int i = cursor.getColumnIndexOrThrow(f.getName().toLowerCase());
                    Class<?> t = f.getType();
                    if (cursor.isNull(i)) continue;
                    // LitePal stores field types beyond these, such as Date. Here save() writes
                    // them as text, and they are left unset when read back.
                    if (t == String.class) f.set(item, cursor.getString(i));
                    else if (t == int.class || t == Integer.class) f.set(item, cursor.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(item, cursor.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(item, cursor.getInt(i) != 0);
                    else if (t == float.class || t == Float.class) f.set(item, cursor.getFloat(i));
                    else if (t == double.class || t == Double.class) f.set(item, cursor.getDouble(i));
                    else if (t == short.class || t == Short.class) f.set(item, cursor.getShort(i));
                }
                result.add(item);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
