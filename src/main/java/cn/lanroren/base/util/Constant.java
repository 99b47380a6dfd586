package cn.lanroren.base.util;

import android.os.Environment;

/**
 * Service addresses and cache settings of the base library. The service is the stand-in on this
 * machine (stubs/standin).
 */
public class Constant {
	public static final String WEB_ROOT = "http://127.0.0.1:18080";
	public static final String SERVICE_URL = WEB_ROOT + "/Service.asmx";
	public static final String Media_URL = WEB_ROOT + "/Media.ashx";
	public static final String Photo_URL = WEB_ROOT + "/Photo.ashx";
	public static final String BodyCheck_URL = WEB_ROOT + "/BodyCheck.ashx";

	/** Directory of downloaded files, with a trailing separator. */
	public static final String CacheData = Environment.getExternalStorageDirectory().getPath()
			+ "/WXGAhealth/CacheData/";
	/** Cache subdirectories of text and images. */
	public static final String FORMAT_TEXT = "text";
	public static final String FORMAT_IMAGE = "image";

	/** Memory cache of bitmaps, in bytes: an eighth of the heap. */
	public static final int MemoCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
	/** Disk cache of bitmaps, in bytes. */
	public static final long DISKCacheSize = 50L * 1024 * 1024;
}
