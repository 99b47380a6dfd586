package cn.lanroren.base.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * A content Uri through the app's FileProvider from Android 7 on, a file Uri before.
 */
public class FileProviderAPI24 {

	public static Uri getUriForFile(Context context, File file, String authority) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, authority, file);
		}
		return Uri.fromFile(file);
	}
}
