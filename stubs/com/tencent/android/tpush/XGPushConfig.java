// Stand-in for Tencent XG push's XGPushConfig (not served): keeps the vendor-channel settings that
// the app gives; there is no vendor channel behind them.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static String miPushAppId;
    static String miPushAppKey;
    static boolean otherPush;

    public static void setMiPushAppId(Context context, String appId) {
        miPushAppId = appId;
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        miPushAppKey = appKey;
    }

    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }
}
