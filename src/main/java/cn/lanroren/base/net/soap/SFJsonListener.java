/*
 * Delivers service responses to an ISFDataListener as org.json values on the main thread and keeps
 * the response cache in SFStringCache up to date. onSuccess receives the cache key, the raw
 * response and any previously cached text. An empty key means the response is not cached. A
 * successful object carrying UpdateKey is either cached with that key or, when ErrCode is 4001,
 * replaced by the cached copy. Other successful objects are cached with an expiry of ExpTime
 * seconds, or one month by default. Arrays pass through uncached, while error objects, non-JSON
 * text and null responses become failures.
 */
package cn.lanroren.base.net.soap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.lanroren.base.cache.db.SFStringCache;
import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.net.interfaces.ISFServiceListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFJsonListener<M> implements ISFServiceListener {

    private ISFDataListener<M> dataListener;
    private Context context;
    Handler handler = new Handler(Looper.getMainLooper());

    public SFJsonListener(Context context, ISFDataListener<M> dataListener) {
        this.context = context;
        this.dataListener = dataListener;
    }

    @Override
    public void onSuccess(final String cacheid, final Object response, final String cache) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (response != null) {
                    try {
                        if (SFStringUtil.getJSONType(response.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
                            JSONObject job = new JSONObject(response.toString());
                            if (job.getBoolean("Result") || job.getInt("ErrCode") == 3001 || job.getInt("ErrCode") == 3002) {
                                if (TextUtils.isEmpty(cacheid)) {
                                    // The cast to M is unchecked and erased, so M must accept a
                                    // JSONObject (or a JSONArray for arrays). A mismatch fails
                                    // only where the listener uses the value.
                                    dataListener.onSuccess((M) job);
                                } else {
                                    if (job.has("UpdateKey")) {
                                        // 4001: data unchanged, deliver the cached copy
                                        if (job.optInt("ErrCode") == 4001) {
                                            // The cached text comes from SFJsonService's stored
                                            // Data. If that text is empty or invalid,
                                            // JSONException sends this call to the format-error
                                            // branch.
                                            dataListener.onSuccess((M) new JSONObject(cache));
                                        } else {
                                            // The listener is notified before the cache write. The
                                            // time string stored here is the current time, not a
                                            // future expiry.
                                            dataListener.onSuccess((M) job);
                                            Calendar calendar = Calendar.getInstance();
                                            SFStringCache.addCache(context, cacheid, job.optString("UpdateKey"), response.toString(), SFDateUtil.getStringByFormat(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                                        }
                                    } else {
                                        Calendar calendar = Calendar.getInstance();
                                        if (job.has("ExpTime")) {
                                            // For example, ExpTime 3600 gives a time one hour
                                            // after now. A non-numeric ExpTime throws and is
                                            // reported as a format error.
                                            calendar.add(Calendar.SECOND, job.getInt("ExpTime"));
                                        } else {
                                            calendar.add(Calendar.MONTH, 1);
                                        }
                                        // The entry is written with an empty update key, and only
                                        // then is the listener notified.
                                        SFStringCache.addCache(context, cacheid, "", response.toString(), SFDateUtil.getStringByFormat(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                                        dataListener.onSuccess((M) job);
                                    }

                                }

                            } else {
                                dataListener.onFailure(job.getInt("ErrCode"), job.getString("Message"));
                            }
                        } else if (SFStringUtil.getJSONType(response.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_ARRAY) {
                            JSONArray jarray = new JSONArray(response.toString());
                            // Arrays skip both the Result check and caching, whatever the cache
                            // key.
                            dataListener.onSuccess((M) jarray);
                        } else {
                            dataListener.onFailure(ErrorCode.ERROR_FORMAT.getValue(), "服务器返回的数据格式错误");
                        }
                    } catch (JSONException e) {
                        // Any malformed field in the branches above also lands here, after the
                        // listener may already have been called.
                        dataListener.onFailure(ErrorCode.ERROR_FORMAT.getValue(), "服务器返回的数据格式错误");
                    }
                } else {
                    dataListener.onFailure(ErrorCode.ERROR_EMPTY.getValue(), "未访问到任何信息");
                }

            }
        });

    }

    @Override
    public void onFailure(final int error, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dataListener.onFailure(error, msg);
            }
        });

    }
}
