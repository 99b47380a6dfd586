// Stand-in for Tencent XG push's XGPushManager (not served). No push server is reached: the
// device token is made and kept on this device, and the result is handed to the app's
// XGPushBaseReceiver (declared in the manifest for ACTION_FEEDBACK) by a broadcast.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static void registerPush(Context context) {
        SharedPreferences sp = context.getSharedPreferences("XGPush", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).commit();
        }
        feedback(context, XGPushBaseReceiver.TYPE_REGISTER, token);
    }

    public static void unregisterPush(Context context) {
        feedback(context, XGPushBaseReceiver.TYPE_UNREGISTER, null);
    }

    private static void feedback(Context context, int type, String token) {
        Intent intent = new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("token", token);
        context.sendBroadcast(intent);
    }
}
