/*
 * Uploads one image's bytes as a single-part multipart/form-data POST and passes the server's text
 * reply to an ISFServiceListener. setRequestData must receive the image as a byte[]. setRemark
 * takes a query-style string that is parsed for the guid header, the file name and the extension.
 * The request is sent and its reply read synchronously on the thread that calls execute. The reply
 * goes to onSuccess, while exceptions and an offline device go to onFailure.
 */
package cn.lanroren.base.net.http.image;

import android.content.Context;

import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.interfaces.ISFService;
import cn.lanroren.base.net.interfaces.ISFServiceListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.UUID;

import javax.net.ssl.SSLHandshakeException;

/**
 * <p>
 * 上传图片服务
 * </p>
 */
public class SFUploadImageService implements ISFService {
    private Context context;
    private String url;
    private byte[] data;
    private ISFServiceListener listener;
    private String remark;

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

    }

    @Override
    public void setListener(ISFServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRequestData(Object requestData) {
        // Anything other than a byte[] makes this cast throw ClassCastException, so callers pass
        // the raw image bytes.
        this.data = (byte[]) requestData;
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
        // This local shadows the data field: it holds the reply text, while this.data still holds
        // the image bytes written into the body.
        Object data = null;
        if (SFMobileUtil.isConn(context)) {
            // The keys read from the parsed remark are guid, imageId and ext; a missing key reads
            // as null from the table.
            Hashtable<String, String> remarkdata = SFStringUtil.parseQueryString(remark);
            // A random UUID serves as the multipart boundary, which must not occur inside the
            // image bytes; it also names the file when no imageId is given.
            String BOUNDARY = UUID.randomUUID().toString();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();

                conn.setReadTimeout(10000); // 超时
                conn.setConnectTimeout(10000);
                conn.setDoInput(true); // 允许从服务器读
                conn.setDoOutput(true); // 允许向服务器写
                conn.setUseCaches(false); // 不使用缓存

                // 设置报文头
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Charset", "UTF-8"); // 设置编码
                conn.setRequestProperty("connection", "keep-alive"); // 保持连接状态
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                conn.setRequestProperty("guid", remarkdata.get("guid"));

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuilder sb = new StringBuilder();
                // Part header: the delimiter line, a Content-Disposition naming the field "file",
                // and a Content-Type, ended by an empty line before the raw bytes.
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"");
                // For example, imageId 42 with ext jpg gives filename "42.jpg"; without imageId
                // the name is the boundary UUID followed by ".jpg".
                if (remarkdata.containsKey("imageId")) {
                    sb.append(remarkdata.get("imageId")).append("." + remarkdata.get("ext") + "\"" + "\r\n");
                } else {
                    sb.append(BOUNDARY).append("." + remarkdata.get("ext") + "\"" + "\r\n");
                }
                sb.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n");
                sb.append("\r\n");
                byte[] rstr = sb.toString().getBytes();
                dos.write(rstr);
                dos.write(this.data);
                // The CRLF ends the file bytes, and the boundary followed by "--" is the closing
                // delimiter that tells the server the body is complete.
                rstr = "\r\n".getBytes();
                dos.write(rstr);
                rstr = ("--" + BOUNDARY + "--\r\n").getBytes();
                dos.write(rstr);
                dos.flush();

                // getResponseCode completes the request. For error statuses, getInputStream on
                // HttpURLConnection throws IOException, which ends in the ERROR_NET failure.
                int rescode = conn.getResponseCode();
                InputStream responseStream = conn.getInputStream();
                // For any other status that does not throw, data stays null and is still passed to
                // onSuccess.
                if (rescode == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                    StringBuffer sbBuffer = new StringBuffer();
                    String str = "";
                    // readLine drops the line breaks, so a multi-line reply arrives joined into
                    // one line.
                    while ((str = br.readLine()) != null) {
                        sbBuffer.append(str);
                    }
                    data = sbBuffer.toString();
                }
                dos.close();
                conn.disconnect();
                // cacheId is passed as empty, and the remark argument carries the extension
                // instead of the original remark string.
                this.listener.onSuccess("", data, remarkdata.get("ext"));
            } catch (SSLHandshakeException e) {
                this.listener.onFailure(ErrorCode.ERROR_HANDSHAKE.getValue(), "手机时间不准导致无法判断网站证书是否有效，建议修正时间");
            } catch (Exception e) {
                this.listener.onFailure(ErrorCode.ERROR_NET.getValue(), "网络连接错误，请稍候再试");
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            this.listener.onFailure(ErrorCode.OFF_NET.getValue(), "网络连接不可用，请稍候再试");
        }
    }
}
