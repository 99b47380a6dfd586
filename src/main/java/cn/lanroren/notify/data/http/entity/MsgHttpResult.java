/*
 * Reply to the message poll. It adds to the base status fields the cursor for the next request and
 * the batch of new messages.
 */
package cn.lanroren.notify.data.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 消息http通讯后信息
 */
public class MsgHttpResult extends BaseHttpResult {
    @SerializedName("next_id")
    public long next_id;   //返回消息时，下一次轮训应提交的next_id
    /**
     * Without a SerializedName, Gson matches the JSON key spelled exactly Value; if the reply has
     * no such key, the list stays null.
     */
    public ArrayList<Msg> Value;    //数据主要内容

    @Override
    public String toString() {
        return "MsgHttpResult{" +
                "result=" + result +
                ", errCode=" + errCode +
                ", message='" + message + '\'' +
                ", next_id=" + next_id +
                ", Value=" + Value +
                '}';
    }
}
