package cn.lanroren.base.cache.file;

import cn.lanroren.base.util.SFEncryptionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The disk cache of SFFileBitMapCache: com.jakewharton's DiskLruCache under the MD5 of each key,
 * since that cache takes only keys of [a-z0-9_-] and ours hold dots ("12.png").
 */
public class DiskLruCache {
	private final com.jakewharton.disklrucache.DiskLruCache cache;

	private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
		this.cache = cache;
	}

	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
	}

	private static String hash(String key) {
		return SFEncryptionUtil.MD5(key).toLowerCase();
	}

	/** Null while another edit of the key is open. */
	public Editor edit(String key) throws IOException {
		com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(hash(key));
		return editor == null ? null : new Editor(editor);
	}

	/** Null when there is no entry. */
	public Snapshot get(String key) throws IOException {
		com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(hash(key));
		return snapshot == null ? null : new Snapshot(snapshot);
	}

	public void flush() throws IOException {
		cache.flush();
	}

	public void close() throws IOException {
		cache.close();
	}

	public static class Editor {
		private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

		Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
			this.editor = editor;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return editor.newOutputStream(index);
		}

		public void commit() throws IOException {
			editor.commit();
		}

		public void abort() throws IOException {
			editor.abort();
		}
	}

	public static class Snapshot {
		private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

		Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
			this.snapshot = snapshot;
		}

		/** A FileInputStream of the value. */
		public InputStream getInputStream(int index) {
			return snapshot.getInputStream(index);
		}
	}
}
