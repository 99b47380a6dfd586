/*
 * Sends one HTTP request with HttpURLConnection and hands the response body, decoded as UTF-8, to
 * an ISFServiceListener. Callers set the url, method, request data, cache id and listener, then
 * call execute, which blocks while it connects and reads; the other setters store nothing. POST
 * sends the request data as a JSON body and GET appends it as a query string, while readBytes
 * collects the reply and decodeUtf8 turns it into text. Any IOException, including a failed read,
 * is reported through onFailure with ERROR_NET.
 */
package cn.lanroren.base.net.http;

import android.content.Context;
import android.text.TextUtils;

import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.interfaces.ISFService;
import cn.lanroren.base.net.interfaces.ISFServiceListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http服务连接器
 */
public class SFHttpJsonService implements ISFService {
    private String cacheId; //缓存序列号
    private String url;
    private String method;
    private ISFServiceListener listener;
    private String requestData;

    public SFHttpJsonService() {

    }

    @Override
    public void setContext(Context context) {

    }

    @Override
    public void setMethodId(String methodId) {

    }

    @Override
    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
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
    public void setRequestData(Object requestData) {
        // Stored as text at once, so a null argument throws here; the text is later used as the
        // POST body or the GET query.
        this.requestData = requestData.toString();
    }

    @Override
    public void setRemark(String remark) {

    }

    @Override
    public void setUseCache(boolean useCache) {

    }

    @Override
    public void execute() {
        // Only an empty or null cache id leads to a request; with a cache id set, execute returns
        // without calling the listener.
        if(TextUtils.isEmpty(cacheId)){ //过滤缓存有值的情况
            HttpURLConnection connection = null;
            try {
                // A method other than POST or GET matches neither branch, so no request is made
                // and the listener is not called.
                if(method.equals("POST")){ //POST的情况
                    URL urlObj = new URL(url);
                    connection = (HttpURLConnection)urlObj.openConnection();
                    // Both timeouts are 10000 ms, that is 10 seconds for connecting and 10 seconds
                    // for each read.
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setDoOutput(true);

                    connection.getOutputStream();
                    DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
                    // The body is sent as UTF-8 bytes.
                    writer.write(requestData.getBytes("UTF-8"));
                    writer.flush();
                    writer.close();

                    InputStream inputStream = connection.getInputStream();
                    byte[] datas = readBytes(inputStream);
                    // A null from readBytes means the read failed; turning it into an IOException
                    // sends it to the same ERROR_NET failure as a connection error.
                    if(datas == null) throw new IOException("response read failed");
                    listener.onSuccess(cacheId,decodeUtf8(datas),"");
                }else if(method.equals("GET")){ //GET的情况
                    // The request data is appended raw after a question mark, so request data
                    // a=1&b=2 makes the address the url followed by ?a=1&b=2, and it must already
                    // be URL-encoded.
                    URL urlObj = new URL(url + "?" + requestData);
                    connection = (HttpURLConnection)urlObj.openConnection();
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    InputStream inputStream = connection.getInputStream();
                    byte[] datas = readBytes(inputStream);
                    if(datas == null) throw new IOException("response read failed");
                    listener.onSuccess(cacheId,decodeUtf8(datas),"");
                }
            } catch (IOException e) {
                //网络连接临时错误
                e.printStackTrace();
                listener.onFailure(ErrorCode.ERROR_NET.getValue(),"网络连接错误，请稍候再试");
            } finally {
                // Disconnect runs on success and on failure alike, after the listener has been
                // called.
                if(connection != null)
                    connection.disconnect();
            }
        }
    }

    /**
     * Copies the whole stream into memory in 8192-byte chunks until read returns -1 and returns
     * the bytes, or null if an IOException occurs; both streams are closed in either case.
     */
    private byte[] readBytes(InputStream inputStream){
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = bufferedInputStream.read(buffer)) > 0){
                bufferedOutputStream.write(buffer, 0, len);
            }
            bufferedOutputStream.flush();
            byte[] result = byteArrayOutputStream.toByteArray();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns an empty string only if UTF-8 is unsupported, which the Java platform requires it to
     * be, so the bytes are decoded as UTF-8.
     */
    private String decodeUtf8(byte[] data){
        String result = "";
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
