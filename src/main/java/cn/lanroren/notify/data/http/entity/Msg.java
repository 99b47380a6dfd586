/*
 * One server message as Gson reads it from the lower-case JSON keys. syncMessage copies every
 * field into a MessageDB row and turns time into yyyy-MM-dd HH:mm:ss text on the way.
 */
package cn.lanroren.notify.data.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Msg {
    @SerializedName("id")
    public Long id;               //消息id
    @SerializedName("msgtype")
    public int msgType;           //消息类型
    @SerializedName("title")
    public String title;          //标题
    @SerializedName("time")
    public Date time;        //时间
    @SerializedName("content")
    public String content;        //内容
    @SerializedName("action")
    public String action;        //跳转页链接
}
