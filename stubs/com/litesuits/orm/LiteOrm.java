/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), which no registry serves: stores beans as
 * rows of Android's SQLite. One table per bean class (name from @Table), one column per non-static,
 * non-transient field of a plain type; all values go through ContentValues or bound arguments.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiteOrm {

    private static final String TAG = "LiteOrm";

    private final DataBaseConfig config;
    private final SQLiteOpenHelper helper;
    private final Map<Class<?>, TableInfo> tables = new HashMap<>();

    private LiteOrm(final DataBaseConfig config) {
        this.config = config;
        this.helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created on first use of their class
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.onUpdateListener != null) {
                    config.onUpdateListener.onUpdate(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        TableInfo table = getTable(builder.getQueryClass());
        // Only equality tests joined by AND are built here, whereas LiteOrm's QueryBuilder also
        // offers other operators, ordering, grouping and limits, none of which this stub has.
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        List<String> columns = builder.getWhereColumns();
        List<Object> values = builder.getWhereValues();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                where.append(" AND ");
            }
            String column = table.column(columns.get(i)).getName();
            Object value = values.get(i);
            if (value == null) {
                where.append(column).append(" IS NULL");
            } else {
                where.append(column).append(" = ?");
                args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
            }
        }
        if (config.debugged) {
            Log.d(TAG, "query " + table.name + " where " + where + " " + args);
        }
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(table.name, null,
                where.length() == 0 ? null : where.toString(), args.toArray(new String[args.size()]),
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(builder.getQueryClass().cast(table.read(cursor)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Inserts or replaces the row; an auto-increment key that is 0 or null gets the new row id.
     */
    public long save(Object entity) {
        TableInfo table = getTable(entity.getClass());
        return table.insert(helper.getWritableDatabase(), entity);
    }

    public <T> int save(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (T entity : collection) {
                if (getTable(entity.getClass()).insert(db, entity) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public int delete(Object entity) {
        TableInfo table = getTable(entity.getClass());
        if (table.key == null) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no @PrimaryKey");
        }
        Object key = table.get(table.key, entity);
        if (key == null) {
            return 0;
        }
        return helper.getWritableDatabase().delete(table.name, table.key.getName() + " = ?",
                new String[]{String.valueOf(key)});
    }

    public <T> int deleteAll(Class<T> claxx) {
        TableInfo table = getTable(claxx);
        return helper.getWritableDatabase().delete(table.name, null, null);
    }

    private synchronized TableInfo getTable(Class<?> claxx) {
        TableInfo table = tables.get(claxx);
        if (table == null) {
            table = new TableInfo(claxx);
            if (config.debugged) {
                Log.d(TAG, table.createSql());
            }
            helper.getWritableDatabase().execSQL(table.createSql());
            tables.put(claxx, table);
        }
        return table;
    }

    private static class TableInfo {
        final Class<?> claxx;
        final String name;
        final List<Field> fields = new ArrayList<>();
        Field key;
        AssignType assignType;

        TableInfo(Class<?> claxx) {
            this.claxx = claxx;
            Table table = claxx.getAnnotation(Table.class);
            // Without @Table this stub names the table after the simple class name, whereas
            // LiteOrm itself falls back to the full class name with its dots turned into
            // underscores, so the same bean lands in a differently named table.
            this.name = table != null ? table.value() : claxx.getSimpleName();
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    // Fields of any type that sqlType does not map, such as byte arrays, dates or
                    // other objects, are left out of the table here, while LiteOrm stores such
                    // fields too, byte arrays and serializable objects as BLOB columns.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null && key == null) {
                        key = f;
                        assignType = pk.value();
                    }
                }
            }
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(f.getName()).append(' ').append(sqlType(f.getType()));
                if (f == key) {
                    sb.append(" PRIMARY KEY");
                    if (assignType == AssignType.AUTO_INCREMENT) {
                        sb.append(" AUTOINCREMENT");
                    }
                }
            }
            return sb.append(')').toString();
        }

        Field column(String columnName) {
            for (Field f : fields) {
                if (f.getName().equalsIgnoreCase(columnName)) {
                    return f;
                }
            }
            throw new IllegalArgumentException("no column " + columnName + " in " + name);
        }

        long insert(SQLiteDatabase db, Object entity) {
            ContentValues values = new ContentValues();
            boolean autoKey = false;
            for (Field f : fields) {
                Object value = get(f, entity);
                if (f == key && assignType == AssignType.AUTO_INCREMENT
                        && (value == null || ((Number) value).longValue() == 0)) {
                    autoKey = true;
                    continue;
                }
                put(values, f.getName(), value);
            }
            long rowId = db.insertWithOnConflict(name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (autoKey && rowId != -1) {
                set(key, entity, rowId);
            }
            return rowId;
        }

        Object read(Cursor cursor) {
            Object entity;
            try {
                Constructor<?> constructor = claxx.getDeclaredConstructor();
                constructor.setAccessible(true);
                entity = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + claxx.getName(), e);
            }
            for (Field f : fields) {
                int index = cursor.getColumnIndex(f.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = f.getType();
                Object value;
                if (type == String.class) {
                    value = cursor.getString(index);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (type == float.class || type == Float.class) {
                    value = cursor.getFloat(index);
                } else if (type == double.class || type == Double.class) {
                    value = cursor.getDouble(index);
                } else {
                    value = cursor.getLong(index);
                }
                set(f, entity, value);
            }
            return entity;
        }

        Object get(Field f, Object entity) {
            try {
                return f.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Sets a field, narrowing a Long read from SQLite to the field's integer type. */
        void set(Field f, Object entity, Object value) {
            Class<?> type = f.getType();
            if (value instanceof Long) {
                long l = (Long) value;
                if (type == int.class || type == Integer.class) {
                    value = (int) l;
                } else if (type == short.class || type == Short.class) {
                    value = (short) l;
                } else if (type == byte.class || type == Byte.class) {
                    value = (byte) l;
                }
            }
            try {
                f.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static void put(ContentValues values, String column, Object value) {
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else {
                values.put(column, ((Number) value).longValue());
            }
        }

        static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                    || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            return null;
        }
    }
}
