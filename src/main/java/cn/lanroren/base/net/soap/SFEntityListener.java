/*
 * Turns raw service responses into a typed entity for an ISFDataListener, parsing the JSON text
 * with fastjson into the class given at construction. Both callbacks are re-posted to the main
 * looper, so the data listener runs on the main thread whatever thread the service reports from. A
 * JSON object counts as success when Result is true or ErrCode is 3001 or 3002. Any other object
 * becomes a failure carrying the server's ErrCode and Message.
 */
package cn.lanroren.base.net.soap;

import android.os.Handler;
import android.os.Looper;

import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.net.interfaces.ISFServiceListener;
import cn.lanroren.base.util.SFStringUtil;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class SFEntityListener<M> implements ISFServiceListener {
    private ISFDataListener<M> dataListener;
    /**
     * Bound to the main looper, so posted runnables run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private Class<M> entityClass;
    public SFEntityListener(Class<M> clazz, ISFDataListener<M> dataListener) {
        this.entityClass=clazz;
        this.dataListener = dataListener;
    }

    @Override
    public void onSuccess(String key, final Object response, String cache) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    try {
                        if (SFStringUtil.getJSONType(response.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
                            JSONObject job = new JSONObject(response.toString());
                            // Because the check short-circuits, a response with Result true never
                            // reads ErrCode. A missing Result field throws JSONException and ends
                            // in the format-error branch.
                            if (job.getBoolean("Result") || job.getInt("ErrCode") == 3001 || job.getInt("ErrCode") == 3002) {
                                M entity = JSON.parseObject(response.toString(),entityClass);
                                dataListener.onSuccess(entity);
                            } else {
                                // A missing ErrCode or Message also throws here and is reported as
                                // a format error instead.
                                dataListener.onFailure(job.getInt("ErrCode"), job.getString("Message"));
                            }
                        } else if (SFStringUtil.getJSONType(response.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_ARRAY) {
                        } else {
                            dataListener.onFailure(ErrorCode.ERROR_FORMAT.getValue(), "服务器返回的数据格式错误");
                        }
                    } catch (JSONException e) {
                        dataListener.onFailure(ErrorCode.ERROR_FORMAT.getValue(), "服务器返回的数据格式错误");
                    }
                } else {
                    // A null response is reported as ERROR_EMPTY rather than as a format error.
                    dataListener.onFailure(ErrorCode.ERROR_EMPTY.getValue(), "未访问到任何信息");
                }

            }
        });

    }
    @Override
    public void onFailure(final int error, final String msg) {
        // Failures pass through unchanged; only the thread they are delivered on changes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dataListener.onFailure(error, msg);
            }
        });

    }
}
