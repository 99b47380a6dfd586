package cn.lanroren.base.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

public class SFFileUtil {

	/** The folder name under the app's external cache, or its internal cache without external storage. */
	public static File getDiskCacheDir(Context context, String name) {
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		return new File(root, name);
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static File creatDir(String path) {
		File dir = new File(path);
		dir.mkdirs();
		return dir;
	}

	public static File creatFile(String path) throws IOException {
		File file = new File(path);
		file.createNewFile();
		return file;
	}

	/** Deletes the files directly in the folder. */
	public static void DelFileInDIR(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isFile()) f.delete();
		}
	}

	/** The extension with its dot, "" when there is none. */
	public static String GetExt(String path) {
		int i = path == null ? -1 : path.lastIndexOf('.');
		return i < 0 ? "" : path.substring(i);
	}

	/** The file path of a picked picture (a file Uri or a media content Uri). */
	public static String getPhotoPath(Context context, Uri uri) {
		if (uri == null) return null;
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
		String[] column = {MediaStore.Images.Media.DATA};
		try (Cursor cursor = context.getContentResolver().query(uri, column, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri.getPath();
	}

	/** Dims the window behind a popup (1 = no dimming). */
	public static void backgroundAlpha(float alpha, Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}
}
