/*
 * Stores and reads MessageDB rows as a process-wide singleton, through the OrmLite DAO that
 * OrmDBHelper caches. Inserts report failure as false. Page queries return the newest messages
 * first, by the "time" column. Single lookups by id throw when the query fails or finds nothing.
 */
package cn.lanroren.notify.data.db.dao;

import android.content.Context;

import cn.lanroren.notify.data.db.OrmDBHelper;
import cn.lanroren.notify.data.db.entity.MessageDB;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageDao implements IMessageDao {
    private static volatile MessageDao instance;
    private Dao<MessageDB, Integer> dao;
    private OrmDBHelper dbHelper;
    private Context context;

    private MessageDao(Context c) {
        this.context = c;
        try {
            dbHelper = OrmDBHelper.getInstance(context);
            dao = dbHelper.getDao(MessageDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
            // Wrapping the SQLException makes getInstance fail at once instead of leaving the dao
            // field null.
            throw new IllegalStateException(e);
        }
    }

    public static MessageDao getInstance(Context context) {
        if (null == instance) {
            synchronized (MessageDao.class) {
                if (null == instance) {
                    instance = new MessageDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 插入数据
     */
    @Override
    public boolean insert(MessageDB message) {
        boolean result = true;
        try {
            int rowsInserted = dao.create(message);
            // create returns the number of rows inserted, so 0 rows and an SQLException both give
            // false.
            if (rowsInserted == 0) {
                result = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 分页查询 List
     */
    @Override
    public ArrayList<MessageDB> queryPage(long offset, long limit) {
        ArrayList<MessageDB> messages = new ArrayList<>();
        QueryBuilder<MessageDB, Integer> queryBuilder = dao.queryBuilder();
        try {
            // Sorted descending by time, so offset 20 with limit 10 returns the 21st to 30th
            // newest messages.
            queryBuilder.limit(limit).offset(offset).orderBy("time", false);
            messages.addAll(queryBuilder.query());
        } catch (SQLException e) {
            // On failure the list comes back empty rather than throwing.
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 单一查找
     */
    @Override
    public MessageDB getOne(long id) {
        List<MessageDB> messages = null;
        try {
            messages = dao.queryForEq("id", String.valueOf(id));
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        // When no row has this id the list is empty, and get(0) throws IndexOutOfBoundsException.
        return messages.get(0);
    }

}
