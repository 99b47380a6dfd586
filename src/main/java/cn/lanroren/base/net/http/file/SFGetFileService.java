/*
 * Makes a remote file available at a local path and downloads it only when no file exists there
 * yet. The directory comes from setCacheId and the file name from setRequestData; setUrl gives the
 * source, setContext the context for the connectivity check, and setListener the receiver. execute
 * reports success with the local path, or failure with ERROR_HANDSHAKE, ERROR_NET or OFF_NET. A
 * download that does not finish has its partial file deleted, so a later call does not take it for
 * a cached copy.
 */
package cn.lanroren.base.net.http.file;

import android.content.Context;

import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.interfaces.ISFService;
import cn.lanroren.base.net.interfaces.ISFServiceListener;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

/**
 * 网络文件获取服务
 * 文件存在则不下载，不存在时才下载
 */
public class SFGetFileService implements ISFService {
    private String cacheDir; //文件路径
    private String url; //文件url
    private ISFServiceListener listener;
    private String fileName;
    private Context context;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setMethodId(String methodId) {

    }

    @Override
    public void setCacheId(String cacheId) {
        this.cacheDir = cacheId;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setMethod(String method) {
    }

    @Override
    public void setListener(ISFServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRequestData(Object requestData) {
        this.fileName = requestData.toString();
    }

    @Override
    public void setRemark(String remark) {

    }

    @Override
    public void setUseCache(boolean useCache) {

    }

    @Override
    public void execute() {
        // The path is plain concatenation with no separator added, so cacheDir must end with one:
        // directory /data/files/ and name a.png give /data/files/a.png.
        File file = new File(cacheDir + fileName);
        // An existing file is reported at once, even without network, and is not compared with the
        // remote copy.
        if(file.exists()){ //文件存在时直接使用
            listener.onSuccess("",cacheDir + fileName,"");
        }else if(SFMobileUtil.isConn(context)) { //网络不可用时不存在的情况直接抛错
            HttpURLConnection connection = null;
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            // Set only after the last byte is flushed; until then the finally block treats the
            // file as partial.
            boolean completed = false;
            try {
                // An invalid url throws here, before any connection exists, and the outer catch
                // reports it as ERROR_NET.
                URL urlObj = new URL(url);
                try { //解决用户限制时间导致不能判断网站证书是否可用的问题
                    connection = (HttpURLConnection) urlObj.openConnection();
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(10000);
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Charset", "utf-8");
                    connection.setRequestProperty("connection", "keep-alive");
                    //连接远程网络，获取输入流
                    InputStream inputStream = connection.getInputStream();
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    if (!SFFileUtil.isFileExist(cacheDir)) {
                        SFFileUtil.creatDir(cacheDir);
                    }
                    file = SFFileUtil.creatFile(cacheDir + fileName);
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(outputStream);
                    //读取文件
                    byte[] buffer = new byte[512];
                    int length = 0;
                    // Copies in 512-byte chunks until read returns -1 at the end of the stream.
                    while ((length = bufferedInputStream.read(buffer)) != -1) {
                        //写入文件
                        bufferedOutputStream.write(buffer, 0, length);
                    }
                    bufferedOutputStream.flush();
                    completed = true;
                    listener.onSuccess("", cacheDir + fileName, "");
                } catch (SSLHandshakeException e) {
                    listener.onFailure(ErrorCode.ERROR_HANDSHAKE.getValue(), "手机时间不准导致无法判断网站证书是否有效，建议修正时间");
                } catch (Exception e) {
                    //网络连接临时错误
                    listener.onFailure(ErrorCode.ERROR_NET.getValue(), "网络连接错误，请稍候再试");
                } finally {
                    // Streams are closed before the partial file is deleted, and closeQuietly
                    // keeps one failed close from stopping the cleanup after it.
                    closeQuietly(bufferedInputStream);
                    closeQuietly(bufferedOutputStream);
                    if (!completed && file != null && file.exists()) {
                        file.delete();
                    }
                    if (connection != null)
                        connection.disconnect();
                }
            } catch (Exception e) {
                //网络连接临时错误
                listener.onFailure(ErrorCode.ERROR_NET.getValue(), "网络连接错误，请稍候再试");
            }
        }else{
            listener.onFailure(ErrorCode.OFF_NET.getValue(), "网络连接不可用，请稍候再试");
        }
    }

    /**
     * Closes the stream when it is not null and ignores any IOException from closing.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
