/*
 * Fetches the image for one URL and reports it to an ISFServiceListener, trying the in-memory
 * bitmap cache first, then the file bitmap cache, then the network. The setters fill in context,
 * url, cacheId, requestData, remark and listener, and they must be called before execute. A cache
 * hit passes a Bitmap to onSuccess, while a download passes the raw bytes, which leaves decoding
 * and caching to the listener. The HTTP request runs synchronously on the thread that calls
 * execute, and the listener is called on that same thread.
 */
package cn.lanroren.base.net.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.lanroren.base.cache.file.SFFileBitMapCache;
import cn.lanroren.base.cache.memory.SFBitMapCache;
import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.interfaces.ISFService;
import cn.lanroren.base.net.interfaces.ISFServiceListener;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFMobileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

/**
 * <p>
 * 获得图片服务
 * <p>
 * 本类主要完成对应Url的图片数据的获取，优先从内存缓存和文件缓存中读取
 * </p>
 */
public class SFGetImageService implements ISFService {
    private Context context;
    private ISFServiceListener listener;
    private String url;
    private String requestData;
    private String remark;
    private String cacheId;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setMethodId(String methodId) {

    }

    @Override
    public void setMethod(String method) {

    }

    @Override
    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    @Override
    public void setListener(ISFServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRequestData(Object requestData) {
        // The request data is stored as its toString() and later appended after '?' as the query
        // string, so a null argument throws here.
        this.requestData = requestData.toString();
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void setUseCache(boolean useCache) {

    }

    @Override
    public void execute() {
        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        Bitmap bitMap = null;

        // 内存缓存
        if (!TextUtils.isEmpty(cacheId)) {
            bitMap = SFBitMapCache.getInstance().getCache(cacheId);
        }
        if (bitMap != null) {
            listener.onSuccess(cacheId, bitMap, remark);
        } else {
            // 文件缓存
            if (!TextUtils.isEmpty(cacheId)) {
                bitMap = SFFileBitMapCache.getInstance(context, Constant.FORMAT_IMAGE).getCache(cacheId);
                if (bitMap != null) {
                    listener.onSuccess(cacheId, bitMap, remark);
                    return;
                }
            }
            // When SFMobileUtil.isConn reports no connection, no request is attempted and the
            // OFF_NET failure is sent instead.
            if (SFMobileUtil.isConn(context)) {
                try {
                    // 建立连接
                    URL networkUrl = new URL(url + "?" + requestData);
                    conn = (HttpURLConnection) networkUrl.openConnection();

                    // Both timeouts are in milliseconds, so connecting and each read wait at most
                    // ten seconds before throwing, which ends in the ERROR_NET failure.
                    conn.setReadTimeout(10000); // 超时
                    conn.setConnectTimeout(10000);
                    conn.setDoInput(true); // 允许从服务器读
                    conn.setDoOutput(false); // GET请求不向服务器写
                    conn.setUseCaches(false); // 不使用缓存

                    // 设置报文头
                    conn.setRequestMethod("GET"); // 默认为GET
                    conn.setRequestProperty("Charset", "utf-8"); // 设置编码
                    conn.setRequestProperty("connection", "keep-alive"); // 保持连接状态

                    // 打开输入
                    // 将数据读出

                    in = new BufferedInputStream(conn.getInputStream());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    BufferedOutputStream bufout = new BufferedOutputStream(out);
                    byte[] buffer = new byte[512];
                    int read = 0;
                    // Copies the body in chunks of up to 512 bytes until read returns -1 at the
                    // end of the stream.
                    while ((read = in.read(buffer)) != -1) {
                        bufout.write(buffer, 0, read);
                    }
                    // The flush is needed because BufferedOutputStream holds up to 8192 bytes
                    // itself; without it, toByteArray would miss the tail of the image, or all of
                    // a small one.
                    bufout.flush();
                    byte[] data2 = out.toByteArray();
                    listener.onSuccess(cacheId, data2, remark);// 请求成功
                } catch (SSLHandshakeException e) {
                    listener.onFailure(ErrorCode.ERROR_HANDSHAKE.getValue(), "手机时间不准导致无法判断网站证书是否有效，建议修正时间");
                } catch (Exception e) {
                    listener.onFailure(ErrorCode.ERROR_NET.getValue(), "网络连接错误，请稍候再试");
                } finally {
                    // Cleanup runs on success and on failure alike; a close error is ignored so
                    // that disconnect still runs.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } else {
                listener.onFailure(ErrorCode.OFF_NET.getValue(), "网络连接不可用，请稍候再试");
            }
        }
    }
}
