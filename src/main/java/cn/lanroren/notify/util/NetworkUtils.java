/*
 * Answers whether the phone has a network connection by asking the base library's mobile util.
 */
package cn.lanroren.notify.util;

import android.content.Context;

import cn.lanroren.base.util.SFMobileUtil;

public class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        return SFMobileUtil.isConn(context);
    }
}
