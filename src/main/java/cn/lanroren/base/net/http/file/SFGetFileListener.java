/*
 * Forwards file-service results to an ISFDataListener<String> on the main thread by posting each
 * callback to a main-Looper Handler; success delivers data.toString(), which from SFGetFileService
 * is the local file path.
 */
package cn.lanroren.base.net.http.file;

import android.os.Handler;
import android.os.Looper;

import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.net.interfaces.ISFServiceListener;

/**
 * Http文件服务监听器
 */
public class SFGetFileListener implements ISFServiceListener {
    private ISFDataListener<String> dataListener;
    Handler handler = new Handler(Looper.getMainLooper());

    public SFGetFileListener(ISFDataListener<String> dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void onSuccess(String cacheId,final Object data, String remark) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The service passes the local path, so the receiver gets a path string rather
                // than the file contents.
                dataListener.onSuccess(data.toString());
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
