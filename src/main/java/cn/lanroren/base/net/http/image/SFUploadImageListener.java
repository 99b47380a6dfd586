/*
 * Reads the server's reply to an image upload and hands the outcome to an ISFDataListener on the
 * main thread. The reply text is parsed as a JSON object whose boolean Result picks the path. On
 * success the whole object is passed on; on failure the server's ErrCode and Message are passed
 * on.
 */
package cn.lanroren.base.net.http.image;

import android.os.Handler;
import android.os.Looper;

import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.net.interfaces.ISFServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 上传图片监听
 * </p>
 */
public class SFUploadImageListener<M> implements ISFServiceListener {
    private ISFDataListener<M> dataListener;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public SFUploadImageListener(ISFDataListener<M> dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void onSuccess(final String cacheId, final Object data, String remark) {
        mainHandler.post(new Runnable() {
            public void run() {
                // A null reply is reported as ERROR_EMPTY; SFUploadImageService passes null when
                // the status is not 200 and no exception occurred.
                if (data != null) {
                    JSONObject jsonobj;
                    try {
                        jsonobj = new JSONObject(data.toString());
                        Boolean result = jsonobj.getBoolean("Result");
                        if (!result) {
                            int errCode = jsonobj.getInt("ErrCode");
                            String message = jsonobj.getString("Message");
                            dataListener.onFailure(errCode, message);
                        } else {
                            // The whole JSONObject goes through an unchecked cast, so M has to be
                            // JSONObject or a supertype of it for the caller to use the value.
                            dataListener.onSuccess((M) jsonobj);
                        }
                    } catch (JSONException e) {
                        dataListener.onFailure(ErrorCode.ERROR_FORMAT.getValue(), "服务器返回的数据格式错误");
                    }
                } else {
                    dataListener.onFailure(ErrorCode.ERROR_EMPTY.getValue(), "未访问到任何信息");
                }
            }
        });
    }

    @Override
    public void onFailure(final int errorCode, final String message) {
        mainHandler.post(new Runnable() {
            public void run() {
                dataListener.onFailure(errorCode, message);
            }
        });
    }

}
