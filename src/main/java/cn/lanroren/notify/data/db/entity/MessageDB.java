/*
 * Maps one stored push message to the ORMLite table "message": each annotated private field
 * becomes a column, and the app reads and writes it through the getters and setters.
 */
package cn.lanroren.notify.data.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One push message in NotifyMessage.db. The id is the server's message id; time is text
 * "yyyy-MM-dd HH:mm:ss", so ordering by it is chronological.
 */
@DatabaseTable(tableName = "message")
public class MessageDB {
    /**
     * id = true makes this the table's primary key, so the server's message id also identifies the
     * row, and two messages with the same id cannot be kept as separate rows.
     */
    @DatabaseField(id = true, columnName = "id")
    private long id;
    /**
     * Stored as text, not as a date type; ordering by it stays chronological only while every
     * writer uses the same zero-padded pattern.
     */
    @DatabaseField(columnName = "time")
    private String time;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    @DatabaseField
    private int msgType;
    @DatabaseField
    private String action;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    /**
     * The setter of time, under a different name; ORMLite fills the field itself by default, so
     * only callers depend on this name.
     */
    public void setDtTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
