/*
 * Small static helpers of the notify module: one reads the app's manifest meta-data, and the rest
 * pass their arguments to the base library's string, URL and date utilities.
 */
package cn.lanroren.notify.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.base.util.SFUrlUtil;

import java.util.Date;
import java.util.Hashtable;

/**
 * The notify module's helpers; all but getMetaValue hand on to the base library's utils.
 */
public class CommonUtil {
    /** The application's manifest meta-data value under key, or null. */
    public static String getMetaValue(Context context, String key) {
        // The package manager lookup of the app's own package is declared to throw, so the failure
        // is turned into the same null as a missing key.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, and
            // Bundle.getString gives null when the key is absent or not a string.
            return ai.metaData == null ? null : ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Hashtable<String, String> parseQueryString(String query) {
        return SFStringUtil.parseQueryString(query);
    }

    public static String DisposeURLParam(String params, String guid) {
        return SFUrlUtil.DisposeURLParam(params, guid);
    }

    public static String getStringByFormat(Date date, String format) {
        return SFDateUtil.getStringByFormat(date, format);
    }

    public static Date parseDateByFormat(String date, String format) {
        return SFDateUtil.getDateByFormat(date, format);
    }

    public static String ToDateName(Date date) {
        // The date is first turned into text with the full pattern, so the base library gets the
        // time to the second, e.g. "2020-01-02 08:05:09".
        return SFDateUtil.ToDateName(SFDateUtil.getStringByFormat(date, "yyyy-MM-dd HH:mm:ss"));
    }
}
