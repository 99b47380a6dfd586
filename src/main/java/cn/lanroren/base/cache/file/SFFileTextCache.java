/*
 * Keeps strings as one file per id under the text cache directory, reads a file back whole and
 * deletes it on request. Errors are swallowed: a failed write leaves no signal, and getCache
 * returns an empty string when the file is missing or unreadable.
 */
package cn.lanroren.base.cache.file;

import android.content.Context;

import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SFFileTextCache {

	public static void addCache(Context context, String jsonString, String id) {
		File rootPath = SFFileUtil.getDiskCacheDir(context, Constant.FORMAT_TEXT);
		FileOutputStream outputStream = null;
		try {
			if (!rootPath.exists()) {
				// mkdir creates only the last directory level, so this fails quietly if the parent
				// is missing.
				rootPath.mkdir();
			}

			File file = new File(rootPath, id);
			if (!file.exists()) {
				file.createNewFile();
			}

			// Opening a FileOutputStream truncates the file, so each write replaces the earlier
			// content for that id.
			outputStream = new FileOutputStream(file);
			// Encoded with the platform default charset, the same one the String constructor in
			// getCache decodes with.
			outputStream.write(jsonString.getBytes());

		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				// If the file could not be opened, outputStream is still null here; the resulting
				// exception is caught and ignored.
				outputStream.close();
			} catch (Exception e) {
			}
		}
	}

	public static String getCache(Context context, String id) {
		File rootPath = SFFileUtil.getDiskCacheDir(context, Constant.FORMAT_TEXT);

		File file = new File(rootPath, id);
		FileInputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		String fileJson = "";
		try {
			inputStream = new FileInputStream(file);
			outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}

			fileJson = new String(outputStream.toByteArray());

		} catch (Exception e) {

		} finally {
			try {
				// When opening the file failed, this close throws first, and outputStream.close is
				// skipped; both are caught silently.
				inputStream.close();
				outputStream.close();
			} catch (Exception e) {
			}
		}

		return fileJson;
	}

	public static void clearCache(Context context, String id) {
		File rootPath = SFFileUtil.getDiskCacheDir(context, Constant.FORMAT_TEXT);

		File file = new File(rootPath, id);
		if (file.exists()) {
			// A missing file is not an error; delete's result is not checked.
			file.delete();
		}
	}
}
