// Stand-in for Umeng share (com.umeng.socialize.UMShareAPI), a sign-in service that is not served.
// doOauthVerify hands back, on the main thread, an account id for the platform: one id per
// platform, made on first use and kept in this install's preferences, with a fresh access token.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_standin", Context.MODE_PRIVATE);
        String key = "openid_" + platform.name();
        String openid = prefs.getString(key, null);
        if (openid == null) {
            openid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, openid).apply();
        }
        final Map<String, String> data = new HashMap<>();
        data.put("uid", openid);
        data.put("openid", openid);
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        data.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        data.put("scope", "snsapi_userinfo");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, 0, data);
            }
        });
    }

    /** The stand-in opens no other screen, so there is no result to take in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
