/*
 * Adapts raw service responses into a typed data callback that runs on the Android main thread. A
 * service calls onSuccess or onFailure, possibly from a worker thread, and each posts a Runnable
 * to a Handler bound to the main Looper, so the wrapped ISFDataListener always runs on the UI
 * thread. On success the response text is parsed into a JSONObject or JSONArray and handed over as
 * M. Null data becomes an ERROR_EMPTY failure, and text that does not parse becomes an
 * ERROR_FORMAT failure.
 */
package cn.lanroren.base.net.http;

import android.os.Handler;
import android.os.Looper;

import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.net.interfaces.ISFServiceListener;
import cn.lanroren.base.util.SFStringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http服务接口监听器
 */
public class SFHttpJsonListener<M> implements ISFServiceListener {
    private ISFDataListener<M> dataListener;
    /**
     * Bound to the main Looper at construction, so posting works whichever thread calls the
     * listener.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public SFHttpJsonListener(ISFDataListener<M> dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void onSuccess(String cacheId,final Object data, String remark) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(data!=null) {
                    try {
                        // Text is parsed by its detected type, object or array; text of any other
                        // type is reported as a format error.
                        if(SFStringUtil.getJSONType(data.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
                            JSONObject jsonObject = new JSONObject(data.toString());
                            // The cast to M is unchecked at runtime, so if M is not JSONObject the
                            // error appears only where the receiver uses the value.
                            dataListener.onSuccess((M) jsonObject);
                        }else if(SFStringUtil.getJSONType(data.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_ARRAY){
                            JSONArray jsonArray = new JSONArray(data.toString());
                            dataListener.onSuccess((M) jsonArray);
                        }else {
                            dataListener.onFailure(ErrorCode.ERROR_FORMAT.getValue(), "服务器返回的数据格式错误");
                        }
                    } catch (JSONException e) {
                        dataListener.onFailure(ErrorCode.ERROR_FORMAT.getValue(), "服务器返回的数据格式错误");
                    }
                }else {
                    dataListener.onFailure(ErrorCode.ERROR_EMPTY.getValue(), "未访问到任何信息");
                }
            }
        });
    }

    @Override
    public void onFailure(final int err,final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dataListener.onFailure(err, msg);
            }
        });
    }
}
