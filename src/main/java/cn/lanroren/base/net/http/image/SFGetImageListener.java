/*
 * Turns a raw image service result into a Bitmap for a caller's ISFDataListener, and delivers
 * every outcome on the main thread. A Bitmap result is passed on as is. A byte array is decoded on
 * the calling thread, stored in the memory cache and then the file cache under the same cacheId,
 * and only then handed on. Failures, including bytes that do not decode, are posted to the
 * caller's onFailure.
 */
package cn.lanroren.base.net.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.lanroren.base.cache.file.SFFileBitMapCache;
import cn.lanroren.base.cache.memory.SFBitMapCache;
import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.net.interfaces.ISFServiceListener;
import cn.lanroren.base.util.Constant;

/**
 * <p>
 * 获得图片监听，负责接收两种数据byte[],Bitmap
 * <p>
 * Bitmap,这一般是从缓存中出来的直接回调，否则都是通过网络后回调byte[],当是byte[]时，组装成Bitmap后"写入内存缓存" ->"
 * 写入文件缓存"->调用外部View
 * </p>
 */
public class SFGetImageListener implements ISFServiceListener {
    private ISFDataListener<Bitmap> dataListener;
    /**
     * Bound to the main looper, so the posted callbacks reach dataListener on the UI thread,
     * whatever thread the service calls from.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public SFGetImageListener(Context context, ISFDataListener<Bitmap> dataListener) {
        this.context = context;
        this.dataListener = dataListener;
    }

    @Override
    public void onSuccess(final String cacheId, final Object data, String remark) {
        if (data instanceof Bitmap) {
            mainHandler.post(new Runnable() {
                public void run() {
                    dataListener.onSuccess((Bitmap) data);
                }
            });
        } else {
            // Any data that is not a Bitmap is cast straight to byte[], so another type would
            // throw ClassCastException here, on the service's thread.
            byte[] bys = (byte[]) data;
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bys, 0, bys.length);
            // decodeByteArray returns null when the bytes are not a decodable image; that case is
            // reported as ERRPR_NOT_DATA and nothing is cached.
            if (bitmap != null) {
                // 加入缓存
                // 加入内存缓存
                SFBitMapCache.getInstance().addCache(cacheId, bitmap);

                // 加入文件缓存
                SFFileBitMapCache.getInstance(context, Constant.FORMAT_IMAGE).addCache(cacheId, remark, bitmap);

                mainHandler.post(new Runnable() {
                    public void run() {
                        dataListener.onSuccess(bitmap);
                    }
                });
            } else {
                mainHandler.post(new Runnable() {
                    public void run() {
                        int errorid = ErrorCode.ERRPR_NOT_DATA.getValue();
                        String messge = "没有对应数据";
                        dataListener.onFailure(errorid, messge);
                    }
                });
            }
        }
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
