/*
 * Maps entities annotated with @TableName and @Column onto rows of one table in an encrypted
 * SQLCipher database. The constructor loads the native libraries, gets this install's key, opens
 * the database and reads the entity class from the subclass's type argument. Values go in through
 * toValues as strings, and rows come back through toList by reflection. Every operation goes
 * through open(), which reopens the shared database field if it is closed, and each operation
 * closes it again when done. Because every instance of every subclass runs its own open and close
 * cycle, operations are not meant to overlap on one instance.
 */
package com.ixrerix.familydoctor.doc.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.ixrerix.familydoctor.doc.dao.DAO;
import com.ixrerix.familydoctor.doc.dao.annontation.Column;
import com.ixrerix.familydoctor.doc.dao.annontation.ID;
import com.ixrerix.familydoctor.doc.dao.annontation.TableName;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import unnamed.SpUtils;

/**
 * 按实体的注解读写对应的表。每次操作后关闭数据库，下次操作时重新打开
 */
public abstract class DAOImpl<T> implements DAO<T> {
    /** The key of databases made before each install had its own; only used to re-key them. */
    private static final String PASSWORD = "familyDoc";
    /**
     * Preference key under which this install's generated database key is stored.
     */
    private static final String DATABASE_KEY = "databaseKey";

    /**
     * Closed after each operation and reopened by open(); the constructor leaves it open until the
     * first operation.
     */
    protected SQLiteDatabase database;
    private final MySQLiteDatabase helper;
    private final String key;
    private final Class<T> clazz;
    private final String tableName;

    @SuppressWarnings("unchecked")
    public DAOImpl(Context context) {
        // SQLCipher's native libraries must be loaded before any database is opened.
        SQLiteDatabase.loadLibs(context);
        helper = new MySQLiteDatabase(context);
        // Computed before the first open, because getWritableDatabase needs this key.
        key = key(context, helper);
        database = helper.getWritableDatabase(key);
        // Works only when a subclass extends DAOImpl with a concrete type argument directly, for
        // example DAOImpl<VisitRecord>; a deeper subclass has an unparameterized superclass, and
        // this cast then fails.
        clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The entity class must carry @TableName; without it getAnnotation returns null and
        // construction fails.
        tableName = clazz.getAnnotation(TableName.class).value();
    }

    /**
     * Every public operation starts here, so an operation that follows a close gets a fresh
     * connection under the same key.
     */
    private SQLiteDatabase open() {
        if (!database.isOpen()) {
            database = helper.getWritableDatabase(key);
        }
        return database;
    }

    /**
     * The database key of this install, made at first use and kept in the app's private
     * preferences. A database made under the former built-in key is re-keyed to it.
     */
    private static synchronized String key(Context context, MySQLiteDatabase helper) {
        // An empty stored value means that no key has been generated yet for this install.
        String key = (String) SpUtils.getConfigValue(context, DATABASE_KEY, "");
        if (key.isEmpty()) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // The database is re-keyed before the new key is saved. If re-keying throws, no key is
            // saved, and the next run retries from the former key instead of holding a key that
            // does not open the file.
            helper.getWritableDatabase(PASSWORD).changePassword(key);
            SpUtils.putConfig(context, DATABASE_KEY, key);
        }
        return key;
    }

    /**
     * 实体转为列值，自增的 ID 列由数据库生成
     */
    private ContentValues toValues(T bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : clazz.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                ID id = field.getAnnotation(ID.class);
                // Skips fields without @Column, and skips ID fields marked autoincrement so the
                // database assigns them.
                if (column == null || id != null && id.autoincrement()) continue;
                field.setAccessible(true);
                Object value = field.get(bean);
                // Every value is stored as its toString text and null stays null; for example, an
                // int field 30 under @Column("age") becomes age = "30".
                values.put(column.value(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * 读出全部行后关闭游标和数据库
     */
    private List<T> toList(Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T bean = clazz.getDeclaredConstructor().newInstance();
                for (Field field : clazz.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    // A field whose column is not in the result set (for example, when a
                    // projection leaves it out) keeps its constructor default.
                    int index = column == null ? -1 : cursor.getColumnIndex(column.value());
                    if (index < 0) continue;
                    field.setAccessible(true);
                    // Fields declared as int are read with getInt; every other field type is read
                    // as a string. The entity also needs a no-argument constructor for the
                    // newInstance call above.
                    field.set(bean, field.getType() == int.class ? cursor.getInt(index) : cursor.getString(index));
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
            // The cursor and the database are closed even when reflection fails, so every query
            // path ends with the database closed.
            database.close();
        }
        return list;
    }

    @Override
    public boolean insert(T bean) {
        // SQLite's insert returns -1 on failure, so this becomes true only when a row was added.
        boolean inserted = open().insert(tableName, null, toValues(bean)) != -1;
        database.close();
        return inserted;
    }

    @Override
    public boolean update(T bean, String column, Object value) {
        // Matches rows where column equals the value as text, for example update(bean, "uid", 12)
        // uses "uid=?" with {"12"}; the result is true only when at least one row changed.
        boolean updated = open().update(tableName, toValues(bean), column + "=?", new String[]{String.valueOf(value)}) > 0;
        database.close();
        return updated;
    }

    @Override
    public boolean delete() {
        // A null where clause deletes every row; the result is false when the table was already
        // empty.
        return delete(null);
    }

    @Override
    public boolean delete(String whereClause, String... whereArgs) {
        boolean deleted = open().delete(tableName, whereClause, whereArgs) > 0;
        database.close();
        return deleted;
    }

    @Override
    public boolean deleteById(Serializable id, String column) {
        // Converts the id with String.valueOf, so a Long 7 deletes rows where column = "7".
        return delete(column + "=?", String.valueOf(id));
    }

    @Override
    public List<T> findAll() {
        return findPart(null, null);
    }

    @Override
    public List<T> findPart(String selection, String[] selectionArgs) {
        // Appends the selection after "where", so findPart("uid=? order by time desc", args)
        // queries "select * from T where uid=? order by time desc"; a null selection returns the
        // whole table.
        return findPart1("select * from " + tableName + (selection == null ? "" : " where " + selection), selectionArgs);
    }

    @Override
    public List<T> findPart(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Passes the standard query parts through without a limit; toList closes the database
        // afterwards.
        return toList(open().query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, null));
    }

    @Override
    public List<T> findPart1(String sql, String[] selectionArgs) {
        try {
            return toList(open().rawQuery(sql, selectionArgs));
        } catch (IllegalArgumentException e) {
            // 参数为null（如未登录时按uid查询）：“列=null”不匹配任何行
            database.close();
            return new ArrayList<>();
        }
    }

    @Override
    public int getCount(String sql, String[] selectionArgs) {
        Cursor cursor = open().rawQuery(sql, selectionArgs);
        // Reads the first column of the first row, such as the value of count(*); a query that
        // returns no row gives 0.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        database.close();
        return count;
    }

    @Override
    public T getById(String column, Object value) {
        List<T> list = findPart(column + "=?", new String[]{String.valueOf(value)});
        // Returns the first matching row, or null when none match; rows after the first are
        // ignored.
        return list.isEmpty() ? null : list.get(0);
    }
}
