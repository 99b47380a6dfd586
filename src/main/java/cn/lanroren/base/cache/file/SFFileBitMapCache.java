/*
 * Stores bitmaps in two layers: the shared in-memory LRU cache and a disk LRU cache in a
 * per-context directory. A disk read decodes the stored stream and promotes the bitmap into
 * memory. Each add and get opens the disk cache, does its work and closes it again, so the static
 * diskCache field is non-null only while a call is running. The singleton keeps the context and
 * directory from the first getInstance call.
 */
package cn.lanroren.base.cache.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lanroren.base.cache.memory.SFBitMapCache;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 缓存管理
 */
public class SFFileBitMapCache {

	/**
	 * Set by openDiskCache and reset to null by closeDiskCache; null after opening means the open
	 * failed and the caller returns early.
	 */
	private static DiskLruCache diskCache;
	private static SFFileBitMapCache instance;

	private Context context;
	private String dirName;

	private SFFileBitMapCache(Context context, String dirName) {
		this.context = context;
		this.dirName = dirName;
	}

	/**
	 * Only the first call's context and dirName are kept; arguments on later calls have no effect.
	 */
	public static SFFileBitMapCache getInstance(Context context, String dirName) {
		if (instance == null) {
			instance = new SFFileBitMapCache(context, dirName);
		}
		return instance;
	}

	public void addCache(String id, String format, Bitmap bitmap) {
		// 缓存到内存中
		SFBitMapCache.getInstance().addCache(id, bitmap);

		// 缓存到硬盘
		this.openDiskCache();
		if (diskCache == null) {
			return;
		}
		OutputStream out = null;
		DiskLruCache.Editor editor = null;
		try {
			// Key 0 of the entry is the one slot opened with valueCount 1 in openDiskCache.
			editor = diskCache.edit(id);
			out = editor.newOutputStream(0);
			// The format is matched case-insensitively by substring, so "image/png" or "Png" gives
			// PNG; anything else, such as "gif", is written as JPEG, both at quality 100.
			if (format.toUpperCase().indexOf("PNG") != -1) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				// Abort discards the partly written entry so a later get does not read a truncated
				// image.
				editor.abort();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				diskCache.flush();
				if (out != null) {
					out.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			// The cache is closed even after a failure, so the next call opens it again from disk.
			this.closeDiskCache();
		}
	}

	public Bitmap getCache(String id) {
		Bitmap bitmap = null;
		this.openDiskCache();
		if (diskCache == null) {
			return null;
		}
		FileInputStream fis = null;
		try {
			DiskLruCache.Snapshot snapShot = diskCache.get(id);
			if (snapShot != null) {
				// The cast assumes the snapshot's stream for index 0 is a FileInputStream.
				fis = (FileInputStream) snapShot.getInputStream(0);
			}

			if (fis != null) {
				bitmap = BitmapFactory.decodeStream(fis);
			}
			
			// 缓存到内存中
			if (bitmap != null) {
				// A successful disk hit is copied into memory, so a later memory lookup for the
				// same id finds it without disk access.
				SFBitMapCache.getInstance().addCache(id, bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			this.closeDiskCache();
		}
		return bitmap;
	}

	/**
	 * 打开缓存文件
	 */
	private void openDiskCache() {
		File cacheDir = SFFileUtil.getDiskCacheDir(context, dirName);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		try {
			// Opened with the app version code and one value per entry; an IOException is
			// swallowed and leaves diskCache null.
			diskCache = DiskLruCache.open(cacheDir,
					SFMobileUtil.getVersionCode(context), 1,
					Constant.DISKCacheSize);
		} catch (IOException e) {

		}
	}

	/**
	 * 关闭缓存文件
	 */
	private void closeDiskCache() {
		if (diskCache != null) {
			try {
				diskCache.close();
				// Reset only when close succeeds; if close throws, the field keeps the old
				// instance until the next open replaces it.
				diskCache = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
