package wxga.lanroren.cn.base;

import android.os.Environment;

/**
 * Addresses and folders of the app. The service and its pages are the stand-in on this machine
 * (stubs/standin).
 */
public class Constant {
	/** H5 root of the service, ending in "/". */
	public static final String WebRoot = cn.lanroren.base.util.Constant.WEB_ROOT + "/";
	/** Media handler: Media_URL + "?id=" + MID. */
	public static final String Media_URL = cn.lanroren.base.util.Constant.Media_URL;
	/** Avatar handler: Photo_URL + "?id=" + photo. */
	public static final String Photo_URL = cn.lanroren.base.util.Constant.Photo_URL;

	/** format= of the login methods. */
	public static final String ReturnFormat = "json";
	/** App id of the update check. */
	public static final String APPID = "22";
	/** QR handler: WebRoot + "QR/" + IFID + "?act=...". */
	public static final String IFID = "wxga";

	/** appid and secret of the device open API (checksum = SHA1(appid + secret + ts + nonce)). */
	public static final String LS_APP_ID = "wxgahealth";
	public static final String LS_AppSecret = "wxgahealth-secret";

	public static final String JKCB_URL = WebRoot + "mt/wxga/jkcb.html?lx=";
	public static final String JKCB_Detials_URL = WebRoot + "mt/wxga/jkcbxq.html?id=";
	public static final String JKPG_URL = WebRoot + "mt/wxga/jkpg.html";
	public static final String JKXL_URL = WebRoot + "mt/wxga/jkxl.html";
	public static final String JKJY_URL = WebRoot + "mt/wxga/jkjy.html";
	public static final String TJBG_URL = WebRoot + "mt/wxga/tjbg.html";
	public static final String ZYYS_URL = WebRoot + "mt/wxga/zyys.html";
	public static final String SFFA_URL = WebRoot + "mt/wxga/sffa.html";
	public static final String ZNWZ = WebRoot + "mt/wxga/znwz.html";

	/** Folders on external storage, each ending in "/". */
	public static final String RootDir = Environment.getExternalStorageDirectory().getPath() + "/WXGAhealth/";
	public static final String Cache = RootDir + "Cache/";
	public static final String HealthPIC = RootDir + "HealthPIC/";
	public static final String Report_ROOTDIR = RootDir + "Report/";
}
