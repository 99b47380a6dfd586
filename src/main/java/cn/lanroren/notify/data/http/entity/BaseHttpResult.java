/*
 * Common JSON reply envelope that Gson fills from the capitalised keys Result, ErrCode and
 * Message. The class has a no-argument constructor, so the initial values here stand whenever a
 * reply leaves a key out.
 */
package cn.lanroren.notify.data.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * http 通讯后的json回执。所有http 返回的json格式都从此继承。
 */
public class BaseHttpResult {

    @SerializedName("Result")
    public boolean
            result = true;    //正常通讯, 执行成功
    @SerializedName("ErrCode")
    public int
            errCode = 0;      //错误代码 0:正常
    @SerializedName("Message")
    public String
            message = "";    //错误或正常的提示信息。

    @Override
    public String toString() {
        return "BaseHttpResult{" +
                "result=" + result +
                ", errCode=" + errCode +
                ", message='" + message + '\'' +
                '}';
    }
}
