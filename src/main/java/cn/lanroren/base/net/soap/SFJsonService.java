/*
 * Runs a SOAP call through SFAccessClient with an optional local cache and reports the outcome to
 * an ISFServiceListener. The network call is synchronous on the thread that calls execute. The
 * setters must all be called before execute, which reads context, url, method, request data and
 * listener. With caching on, a missing entry triggers a fresh call. An entry with a non-empty
 * UpdateKey is revalidated by sending that key and handing the cached Data to the listener. Any
 * other entry is served until its ExpTime check fails. A lost connection and thrown exceptions
 * become failure callbacks with an ErrorCode and a message.
 */
package cn.lanroren.base.net.soap;

import android.content.Context;
import android.text.TextUtils;

import cn.lanroren.base.cache.db.SFStringCache;
import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.interfaces.ISFService;
import cn.lanroren.base.net.interfaces.ISFServiceListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

public class SFJsonService implements ISFService {


    private String method;
    private String url;
    private String requestData;
    private ISFServiceListener listener;
    private Context context;
    private String methodId;
    private boolean useCache;


    @Override
    public void setCacheId(String id) {

    }

    @Override
    public void setRemark(String remark) {

    }


    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setUseCache(boolean use) {
        this.useCache = use;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public void setListener(ISFServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMethodId(String id) {
        this.methodId = id;
    }

    @Override
    public void setRequestData(Object requestData) {
        // requestData must be non-null; only its toString text is kept and used both for the call
        // and for the cache key.
        this.requestData = requestData.toString();
    }

    @Override
    public void execute() {
        try {
            if (useCache) {
                // The same method id with the same request text always maps to the same cache
                // entry.
                String code = methodId + SFEncryptionUtil.MD5(requestData);
                HashMap<String, String> item_ = SFStringCache.getCache(context, code);
                if (item_ == null) {
                    if (SFMobileUtil.isConn(context)) {
                        // The key is passed so the listener can cache the fresh response, and the
                        // cached text is empty because nothing is stored yet.
                        listener.onSuccess(code, SFAccessClient.getInstance().GetWebResult(url, method, requestData), "");
                    } else {
                        listener.onFailure(ErrorCode.OFF_NET.getValue(), "网络连接不可用，请稍候再试");
                    }
                } else if (item_.containsKey("UpdateKey") && !TextUtils.isEmpty(item_.get("UpdateKey"))) {
                    if (SFMobileUtil.isConn(context)) {
                        String updateKey = "";
                        String param = requestData;

                        if (item_ != null) {
                            updateKey = item_.get("UpdateKey");
                        }
                        if (!TextUtils.isEmpty(updateKey)) {
                            // For example, request data "id=5" with update key "abc" is sent as
                            // "id=5&sUpdateKey=abc" inside sParam.
                            param += "&sUpdateKey=" + updateKey;
                        }
                        // The stored Data is handed along so SFJsonListener can deliver it when
                        // the server answers 4001.
                        listener.onSuccess(code, SFAccessClient.getInstance().GetWebResult(url, method, param), item_.get("Data"));
                    } else {
                        listener.onFailure(ErrorCode.OFF_NET.getValue(), "网络连接不可用，请稍候再试");
                    }
                } else {
                    String cache_result = "";
                    if (item_ != null) {
                        // The stored data is served while SFDateUtil.isAfter reports false for the
                        // entry's ExpTime. Otherwise the stale entry is deleted before a fresh
                        // call.
                        if (!SFDateUtil.isAfter(item_.get("ExpTime"), "yyyy-MM-dd")) {
                            cache_result = item_.get("Data");
                        } else {
                            SFStringCache.deleteCacheByID(context, code);
                        }
                    }
                    // This branch is also taken when the entry exists but its stored Data is
                    // empty.
                    if (TextUtils.isEmpty(cache_result)) {
                        if (SFMobileUtil.isConn(context)) {
                            listener.onSuccess(code, SFAccessClient.getInstance().GetWebResult(url, method, requestData), "");
                        } else {
                            listener.onFailure(ErrorCode.OFF_NET.getValue(), "网络连接不可用，请稍候再试");
                        }
                    } else {
                        // The cached text is delivered as if it were a response, with no separate
                        // cached copy.
                        listener.onSuccess(code, cache_result, "");
                    }
                }
            } else {
                if (SFMobileUtil.isConn(context)) {
                    // An empty key tells SFJsonListener not to cache this response.
                    listener.onSuccess("", SFAccessClient.getInstance().GetWebResult(url, method, requestData), "");
                } else {
                    listener.onFailure(ErrorCode.OFF_NET.getValue(), "网络连接不可用，请稍候再试");
                }
            }
        } catch (SSLHandshakeException h) {
            // SSLHandshakeException is an IOException, so it must be caught before the general
            // Exception clause. That order is what keeps it mapped to ERROR_HANDSHAKE.
            listener.onFailure(ErrorCode.ERROR_HANDSHAKE.getValue(), "手机时间不准导致无法判断网站证书是否有效，建议修正时间");
        } catch (TimeoutException e) {
            listener.onFailure(ErrorCode.ERROR_NET.getValue(), "网络连接错误，请稍候再试");
        } catch (Exception e) {
            // Every other failure, including SOAP faults and parsing errors, reports the same
            // ERROR_NET message as a timeout.
            listener.onFailure(ErrorCode.ERROR_NET.getValue(), "网络连接错误，请稍候再试");
        }

    }

}
