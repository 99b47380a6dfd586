/*
 * Keeps one process-wide in-memory LRU cache of bitmaps keyed by id, created lazily on the first
 * getInstance call.
 */
package cn.lanroren.base.cache.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

import cn.lanroren.base.util.Constant;

public class SFBitMapCache {

	private static SFBitMapCache instance;
	private LruCache<String, Bitmap> memoryCache;

	private SFBitMapCache() {
		memoryCache = new LruCache<String, Bitmap>(Constant.MemoCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are weighed by byte count, so Constant.MemoCacheSize is a limit in
				// bytes, not in bitmap count.
				return this.sizeOfBitmap(key, value);
			}

			protected int sizeOfBitmap(String key, Bitmap value) {
				return value.getByteCount();
			}
		};

	}

	public static SFBitMapCache getInstance() {
		if (instance == null) {
			instance = new SFBitMapCache();
		}
		return instance;
	}

	public void addCache(String id, Bitmap bitmap) {
		// The first bitmap stored for an id wins; a later add with the same id leaves the old
		// bitmap in place.
		if (getCache(id) == null) {
			memoryCache.put(id, bitmap);
		}
	}

	public Bitmap getCache(String id) {
		return memoryCache.get(id);
	}
}
