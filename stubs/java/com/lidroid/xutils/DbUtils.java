// Stand-in for xUtils 2 (not served by any registry): entities in SQLite, one table per class, one column per plain field.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Table: the class's simple name; @Column renames a column; the key is the @Id field. */
public class DbUtils {

    private final SQLiteDatabase mDb;

    private DbUtils(SQLiteDatabase db) {
        mDb = db;
    }

    public static DbUtils create(Context context, String dirPath, String dbName) {
        new File(dirPath).mkdirs();
        return new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dirPath, dbName), null));
    }

    public boolean tableIsExist(Class<?> type) throws DbException {
        try (Cursor c = mDb.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{type.getSimpleName()})) {
            return c.moveToFirst();
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The first stored entity, or null when there is none or no table yet. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        Class<?> type = selector.entityType;
        if (!tableIsExist(type)) {
            return null;
        }
        try (Cursor c = mDb.rawQuery("SELECT * FROM \"" + type.getSimpleName() + "\" LIMIT 1", null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            Constructor<?> k = type.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            for (Field f : fields(type)) {
                int i = c.getColumnIndex(column(f));
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                Object v;
                if (t == String.class) {
                    v = c.getString(i);
                } else if (t == int.class || t == Integer.class) {
                    v = c.getInt(i);
                } else {
                    v = c.getLong(i);
                }
                f.set(o, v);
            }
            return (T) o;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Creates the table when needed, then inserts (or replaces, by key) the entity. */
    public void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            Field id = idField(type);
            List<Field> fs = fields(type);
            StringBuilder defs = new StringBuilder(), cols = new StringBuilder(), marks = new StringBuilder();
            Object[] args = new Object[fs.size()];
            for (int i = 0; i < fs.size(); i++) {
                Field f = fs.get(i);
                String sep = i > 0 ? "," : "";
                defs.append(sep).append('"').append(column(f)).append("\" ").append(sqlType(f.getType()))
                        .append(f.equals(id) ? " PRIMARY KEY" : "");
                cols.append(sep).append('"').append(column(f)).append('"');
                marks.append(sep).append('?');
                args[i] = f.get(entity);
            }
            mDb.execSQL("CREATE TABLE IF NOT EXISTS \"" + type.getSimpleName() + "\" (" + defs + ")");
            mDb.execSQL("INSERT OR REPLACE INTO \"" + type.getSimpleName() + "\" (" + cols + ") VALUES ("
                    + marks + ")", args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Deletes the entity's row by its key; null does nothing. */
    public void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        try {
            Class<?> type = entity.getClass();
            Field id = idField(type);
            mDb.execSQL("DELETE FROM \"" + type.getSimpleName() + "\" WHERE \"" + column(id) + "\" = ?",
                    new Object[]{id.get(entity)});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The declared non-static fields of a type SQLite holds (strings, whole numbers). */
    private static List<Field> fields(Class<?> type) {
        List<Field> fs = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                    && sqlType(f.getType()) != null) {
                f.setAccessible(true);
                fs.add(f);
            }
        }
        return fs;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class) {
            return "INTEGER";
        }
        return null;
    }

    private static Field idField(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
        }
        return null;
    }

    private static String column(Field f) {
        Column c = f.getAnnotation(Column.class);
        return c != null ? c.column() : f.getName();
    }
}
