package cn.lanroren.base.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the service's version data of an app id and downloads and installs the new package.
 * The service answers GET WEB_ROOT/Update.ashx?appid=.. with
 * {"VersionCode":n, "VersionName":"..", "Message":"..", "Url":".."}; there is an update when its
 * VersionCode is above the installed one.
 */
public class SFUpdateManager {
	private final Context context;
	private final SFUpdateCallback callback;
	private final String apkName;
	private final String authority;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String packageUrl;

	public SFUpdateManager(Context context, SFUpdateCallback callback, String apkName, String authority) {
		this.context = context;
		this.callback = callback;
		this.apkName = apkName;
		this.authority = authority;
	}

	public void checkUpdate(final String appId) {
		if (!SFMobileUtil.isConn(context)) {
			callback.noInternet();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(Constant.WEB_ROOT + "/Update.ashx?appid=" + appId);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(conn, body, false);
					final JSONObject info = new JSONObject(body.toString("UTF-8"));
					packageUrl = info.optString("Url");
					final boolean has = info.getInt("VersionCode") > SFMobileUtil.getVersionCode(context);
					handler.post(new Runnable() {
						public void run() {
							callback.checkUpdateCompleted(has, info.optString("VersionName"), info.optString("Message"));
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							callback.checkUpdateError();
						}
					});
				}
			}
		}.start();
	}

	/** Downloads the package of the last check into the cache, reporting percent done. */
	public void downloadPackage() {
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try (OutputStream out = new FileOutputStream(packageFile())) {
					copy(open(packageUrl), out, true);
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				handler.post(new Runnable() {
					public void run() {
						callback.downloadCompleted(success, success ? packageFile().getPath() : "下载失败");
					}
				});
			}
		}.start();
	}

	/** Opens the system installer on the downloaded package. */
	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProviderAPI24.getUriForFile(context, packageFile(), authority),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	private File packageFile() {
		File dir = SFFileUtil.getDiskCacheDir(context, "update");
		dir.mkdirs();
		return new File(dir, apkName);
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private void copy(HttpURLConnection conn, OutputStream out, boolean progress) throws Exception {
		try (InputStream in = conn.getInputStream()) {
			long total = conn.getContentLength(), done = 0;
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (progress && total > 0) {
					final int percent = (int) (done * 100 / total);
					handler.post(new Runnable() {
						public void run() {
							callback.downloadProgressChanged(percent);
						}
					});
				}
			}
		} finally {
			conn.disconnect();
		}
	}
}
