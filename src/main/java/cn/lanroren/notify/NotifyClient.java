/*
 * Keeps the push binding flag and the user's guid in the "SFNotify" preferences, and gates push
 * registration and message sync on them. bindBDNotify saves the guid and registers with the push
 * service only while the device is unbound. The flag turns "ok" later, when
 * PushMessageReceiver.onRegisterResult has sent the token to the server and calls setBind(true).
 * Until then syncMessage does nothing, and unBindBDNotify clears the flag before unregistering.
 */
package cn.lanroren.notify;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.lanroren.notify.data.db.entity.MessageDB;
import cn.lanroren.notify.data.http.ApiClient;
import cn.lanroren.notify.data.repository.SFDataRepository;
import cn.lanroren.notify.util.Notify_Constants;

import com.facebook.stetho.Stetho;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

public class NotifyClient {
    public static boolean hasBind(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SFNotify",  Activity.MODE_PRIVATE);

        // A missing key reads as "", so a device that never bound counts as unbound; the match
        // ignores case.
        String Cfm = sp.getString("bind_flag","");
        if(Cfm.equalsIgnoreCase("ok"))
            return true;
        else
            return false;
    }
    public static void setBind(Context context,boolean confirmflag) {
        String Flag;
        if(confirmflag == true)
            Flag="ok";
        else
            Flag="not";

        SharedPreferences sp = context.getSharedPreferences("SFNotify", Activity.MODE_PRIVATE);
        //存入数据
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("bind_flag", Flag);
        // commit writes synchronously, so a hasBind call made right after this already sees the
        // new flag.
        editor.commit();
    }

    public static void bindBDNotify(final Context context, String guid) {
        //获取GUID
        SharedPreferences sp = context.getSharedPreferences("SFNotify", Activity.MODE_PRIVATE);
        //存入数据
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("guid", guid);
        // The guid is saved before the bind check, so every call overwrites the guid that
        // onRegisterResult and syncMessage read later.
        editor.commit();

        // Once bound, a repeat call only refreshes the guid and does not register again.
        if(!hasBind(context)) {
            ApiClient.init();
            //初始化Stetho使用Chrome调试在线数据
            Stetho.initializeWithDefaults(context);
            // 小米平台
            XGPushConfig.setMiPushAppId(context.getApplicationContext(), Notify_Constants.Mi_APPID);
            XGPushConfig.setMiPushAppKey(context.getApplicationContext(), Notify_Constants.Mi_APPKey);
            XGPushConfig.enableOtherPush(context.getApplicationContext(), true);
            /*
                   推送注册
            */
            XGPushManager.registerPush(context.getApplicationContext());    //应用内注册
        }
    }
    public  static void unBindBDNotify(Context context)
    {
        // The local flag clears whatever the unregister outcome is; the server is told only in
        // onUnregisterResult, and only on success.
        setBind(context,false);
        XGPushManager.unregisterPush(context.getApplicationContext());    //应用内反注册
    }

    public static void syncMessage(Context context )
    {
        //如果没有绑定 ，不能获取消息
        if(hasBind(context) ==true) {
            // bindBDNotify initialises the API client only on its unbound path, so on a device
            // that is already bound the client can still be null here.
            if (ApiClient.mSFHttpAPI == null) {
                ApiClient.init();
                //初始化Stetho使用Chrome调试在线数据
                Stetho.initializeWithDefaults(context);
            }
            SharedPreferences sp = context.getSharedPreferences("SFNotify", Activity.MODE_PRIVATE);
            SFDataRepository.syncMessage(context, sp.getString("guid", ""), sp.getLong("message_next_id", 0));
        }
    }
    public static ArrayList<MessageDB> getMessage(Context context , int iPageIndex  ,int iRow)
    {
        return SFDataRepository.getMessages(context,  iPageIndex,  iRow);
    }
}
