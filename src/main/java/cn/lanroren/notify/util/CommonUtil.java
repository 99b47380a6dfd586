package cn.lanroren.notify.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Helpers of the notify module (interim: to be pointed at the base library's utils).
 */
public class CommonUtil {
    /** The application's manifest meta-data value under key, or null. */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData == null ? null : ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Hashtable<String, String> parseQueryString(String query) {
        Hashtable<String, String> ht = new Hashtable<>();
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) ht.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return ht;
    }

    public static String DisposeURLParam(String params, String guid) {
        return params + "&guid=" + guid;
    }

    public static String getStringByFormat(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static Date parseDateByFormat(String date, String format) {
        try {
            return new SimpleDateFormat(format).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String ToDateName(Date date) {
        return getStringByFormat(date, "yyyy-MM-dd HH:mm");
    }
}
