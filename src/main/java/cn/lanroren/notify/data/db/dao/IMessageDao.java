/*
 * Storage contract for MessageDB records: insert one record, read a page by offset and limit, or
 * fetch one record by id.
 */
package cn.lanroren.notify.data.db.dao;

import cn.lanroren.notify.data.db.entity.MessageDB;

import java.util.ArrayList;

public interface IMessageDao {
    /**
     * 添加
     */

    public boolean insert(MessageDB message);

    public ArrayList<MessageDB> queryPage(long offset, long limit);
    public MessageDB getOne(long id);

}
