// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which is not served: the
// app's calls compile and run, and nothing is counted or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onKillProcess(Context context) {
    }
}
