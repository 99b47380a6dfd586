// Stand-in for xUtils 2 (not served): stores annotated entity classes in an SQLite database of the app.
// A class's table comes from @Table, its columns from the @Column fields and its key from the @Id field
// (an int or long key is autoincremented); Date fields are kept as epoch milliseconds, booleans as 1 or 0.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dbUtils = instances.get(path);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            dbUtils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            instances.put(path, dbUtils);
        }
        return dbUtils;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (\"")
                .append(table.idColumn).append("\" ").append(table.autoIncrement ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(table.idField) + " PRIMARY KEY");
        for (Map.Entry<String, Field> column : table.columns.entrySet()) {
            sql.append(", \"").append(column.getKey()).append("\" ").append(sqlType(column.getValue()));
            if (column.getValue().isAnnotationPresent(NotNull.class)) {
                sql.append(" NOT NULL");
            }
        }
        execute(sql.append(")").toString());
    }

    public synchronized void save(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        createTableIfNotExist(entity.getClass());
        ContentValues values = table.values(entity, table.columns.keySet());
        Object id = table.get(table.idField, entity);
        if (!table.autoIncrement || ((Number) id).longValue() != 0) {
            put(values, table.idColumn, id);
        }
        debug("INSERT INTO " + table.name + " " + values);
        beginTransaction();
        try {
            db.insertOrThrow(table.name, null, values);
            endTransaction(true);
        } catch (RuntimeException e) {
            endTransaction(false);
            throw new DbException(e);
        }
    }

    /** Writes the named columns (all of them when none is named) of the row with the entity's id. */
    public synchronized void update(Object entity, String... columns) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        ContentValues values = table.values(entity, columns.length == 0 ? table.columns.keySet() : Arrays.asList(columns));
        String id = String.valueOf(table.get(table.idField, entity));
        debug("UPDATE " + table.name + " SET " + values + " WHERE " + table.idColumn + "=" + id);
        beginTransaction();
        try {
            db.update(table.name, values, "\"" + table.idColumn + "\" = ?", new String[]{id});
            endTransaction(true);
        } catch (RuntimeException e) {
            endTransaction(false);
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> rows = query(selector, " LIMIT 1");
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    public synchronized long count(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (!tableExists(table)) {
            return 0;
        }
        Cursor cursor = rawQuery("SELECT COUNT(*) FROM \"" + table.name + "\"", new String[0]);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (!tableExists(table)) {
            return;
        }
        String where = whereBuilder == null ? null : whereBuilder.getClause();
        String[] args = whereBuilder == null ? null : whereBuilder.getArgs().toArray(new String[0]);
        debug("DELETE FROM " + table.name + (where == null ? "" : " WHERE " + where));
        beginTransaction();
        try {
            db.delete(table.name, where, args);
            endTransaction(true);
        } catch (RuntimeException e) {
            endTransaction(false);
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /** Null when the entity's table does not exist yet. */
    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        TableInfo table = TableInfo.of(selector.getEntityType());
        if (!tableExists(table)) {
            return null;
        }
        String where = selector.getWhere().getClause();
        String sql = "SELECT * FROM \"" + table.name + "\"" + (where.isEmpty() ? "" : " WHERE " + where) + selector.getOrderBy() + limit;
        Cursor cursor = rawQuery(sql, selector.getWhere().getArgs().toArray(new String[0]));
        try {
            List<T> rows = new ArrayList<T>();
            while (cursor.moveToNext()) {
                rows.add((T) table.read(cursor));
            }
            return rows;
        } finally {
            cursor.close();
        }
    }

    private boolean tableExists(TableInfo table) throws DbException {
        Cursor cursor = rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table.name});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private Cursor rawQuery(String sql, String[] args) throws DbException {
        debug(sql + " " + Arrays.toString(args));
        try {
            return db.rawQuery(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void execute(String sql) throws DbException {
        debug(sql);
        try {
            db.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void beginTransaction() {
        if (allowTransaction) {
            db.beginTransaction();
        }
    }

    private void endTransaction(boolean ok) {
        if (allowTransaction) {
            if (ok) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    private void debug(String sql) {
        if (debug) {
            Log.d("DbUtils", sql);
        }
    }

    private static String sqlType(Field field) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    /** The table, key and columns of an entity class. */
    private static class TableInfo {
        private static final Map<Class<?>, TableInfo> cache = new HashMap<Class<?>, TableInfo>();

        final Class<?> type;
        final String name;
        Field idField;
        String idColumn;
        boolean autoIncrement;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();

        private TableInfo(Class<?> type) {
            this.type = type;
            Table table = type.getAnnotation(Table.class);
            this.name = table != null ? table.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(Id.class)) {
                        idField = field;
                        Column column = field.getAnnotation(Column.class);
                        idColumn = column != null ? column.column() : field.getName();
                    } else if (field.isAnnotationPresent(Column.class)) {
                        columns.put(field.getAnnotation(Column.class).column(), field);
                    }
                }
            }
            // Without an @Id field this throws a NullPointerException, while xUtils 2 falls back
            // to a field named id or _id.
            Class<?> idType = idField.getType();
            autoIncrement = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
        }

        static synchronized TableInfo of(Class<?> type) {
            TableInfo info = cache.get(type);
            if (info == null) {
                info = new TableInfo(type);
                cache.put(type, info);
            }
            return info;
        }

        Object get(Field field, Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        ContentValues values(Object entity, Iterable<String> names) throws DbException {
            ContentValues values = new ContentValues();
            for (String name : names) {
                put(values, name, get(columns.get(name), entity));
            }
            return values;
        }

        Object read(Cursor cursor) throws DbException {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                set(entity, idField, cursor, cursor.getColumnIndex(idColumn));
                for (Map.Entry<String, Field> column : columns.entrySet()) {
                    set(entity, column.getValue(), cursor, cursor.getColumnIndex(column.getKey()));
                }
                return entity;
            } catch (Exception e) {
                throw new DbException(e);
            }
        }

        private static void set(Object entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
            if (index < 0 || cursor.isNull(index)) {
                return;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (type == Date.class) {
                field.set(entity, new Date(cursor.getLong(index)));
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            }
        }
    }
}
