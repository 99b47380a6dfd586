// Stand-in for xUtils 2 (not served): only the progress record that the multipart writer updates.
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity {
    public static class CallBackInfo {
        public static final CallBackInfo DEFAULT = new CallBackInfo();
        public long pos;

        /** Reports progress; false cancels the write. */
        public boolean doCallBack(boolean forceUpdate) {
            return true;
        }
    }
}
