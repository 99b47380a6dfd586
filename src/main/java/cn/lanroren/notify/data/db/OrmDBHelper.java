/*
 * Opens the SQLite database that holds MessageDB rows through OrmLite and hands out one shared
 * helper per process. The table is created on the first open and rebuilt on a version change. DAOs
 * are cached by class simple name, so repeated lookups reuse one instance until close clears
 * OrmLite's DAO cache.
 */
package cn.lanroren.notify.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.lanroren.notify.data.db.entity.MessageDB;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class OrmDBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * 数据库名称
     */
    public static final String DB_NAME = "NotifyMessage.db";
    /**
     * 数据库版本号
     */
    public static final int DB_VERSION = 1;
    /**
     * 单例
     */
    private static volatile OrmDBHelper instance;

    /**
     * 存放Dao的缓存
     */
    private Map<String, Dao> daoCache = new HashMap<String, Dao>();

    private OrmDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, MessageDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Any version change drops the table, with all its stored messages, before recreating
            // it; the true flag ignores the error if the table is absent.
            TableUtils.dropTable(connectionSource, MessageDB.class, true);
            TableUtils.createTable(connectionSource, MessageDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单例获取该DatabaseHelper
     */
    public static OrmDBHelper getInstance(Context context) {
        // Only the application context is kept, so the singleton never holds an Activity; a null
        // context throws NullPointerException here.
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (OrmDBHelper.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls return the same helper.
                    instance = new OrmDBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that two threads cannot both miss the cache and build separate DAOs for one
     * class.
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws java.sql.SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }


    /**
     * 释放资源
     */
    @Override
    public void close() {
        super.close();
        for (String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
        DaoManager.clearCache();
    }
}
