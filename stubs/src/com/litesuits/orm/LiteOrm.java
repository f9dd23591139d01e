// Stand-in for the LiteOrm library (com.litesuits.orm), which no registry serves.
// A small object store on Android's SQLite. Each entity class gets a table (name from @Table, else
// the simple class name), made on first use, with one column per field of type String, Integer/int,
// Long/long, Double/double, Short/short or Boolean/boolean (other, static and transient fields are
// skipped). save() inserts or replaces by the @PrimaryKey field; query() reads the rows matching a
// QueryBuilder's where clause, with its arguments bound as parameters. All methods are synchronized.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> madeTables = new HashSet<>();

    private LiteOrm(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    public synchronized long save(Object entity) {
        Class<?> claxx = entity.getClass();
        SQLiteDatabase db = table(claxx);
        ContentValues values = new ContentValues();
        Field autoKey = null;
        try {
            for (Field f : columns(claxx)) {
                Object v = f.get(entity);
                PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                if (pk != null && pk.value() == AssignType.AUTO_INCREMENT
                        && (v == null || ((Number) v).longValue() == 0)) {
                    autoKey = f;
                    continue;
                }
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Double) values.put(f.getName(), (Double) v);
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), (String) v);
            }
            long id = db.insertWithOnConflict(tableName(claxx), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (autoKey != null && id != -1) {
                Class<?> t = autoKey.getType();
                autoKey.set(entity, t == int.class || t == Integer.class ? (Object) (int) id
                        : t == short.class || t == Short.class ? (Object) (short) id : (Object) id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> qb) {
        Class<T> claxx = qb.getQueryClass();
        SQLiteDatabase db = table(claxx);
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = db.query(tableName(claxx), null, qb.getWhere(), qb.getWhereArgs(), null, null, null)) {
            List<Field> fields = columns(claxx);
            Constructor<T> make = claxx.getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                T item = make.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(item, c.getString(i));
                    else if (t == int.class || t == Integer.class) f.set(item, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(item, c.getLong(i));
                    else if (t == double.class || t == Double.class) f.set(item, c.getDouble(i));
                    else if (t == short.class || t == Short.class) f.set(item, c.getShort(i));
                    else f.set(item, c.getInt(i) != 0);
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private SQLiteDatabase table(Class<?> claxx) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (madeTables.add(claxx)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(claxx)).append("\" (");
            List<Field> fields = columns(claxx);
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                Class<?> t = f.getType();
                PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                sql.append(i == 0 ? "\"" : ", \"").append(f.getName()).append("\" ")
                        .append(t == String.class ? "TEXT" : t == double.class || t == Double.class ? "REAL" : "INTEGER");
                if (pk != null) sql.append(pk.value() == AssignType.AUTO_INCREMENT ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    private static String tableName(Class<?> claxx) {
        Table table = claxx.getAnnotation(Table.class);
        return table != null ? table.value() : claxx.getSimpleName();
    }

    /**
     * Fields of any other type are skipped in this stub, so they are neither stored nor read back.
     * The real LiteOrm also keeps other field types, such as serializable objects.
     */
    private static List<Field> columns(Class<?> claxx) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = claxx; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                if (t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                        || t == double.class || t == Double.class || t == short.class || t == Short.class
                        || t == boolean.class || t == Boolean.class) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }
}
