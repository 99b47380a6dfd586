package wxga.lanroren.cn.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permissions by request code: 3 Bluetooth scan, 4 camera, 5 location, 8 storage. A
 * request answers true when all of its permissions are held already; otherwise it asks for them
 * and the answer comes to onRequestPermissionsResult with the same code.
 */
public class PermissionsUtil {

	private static String[] permissionsOf(int requestCode) {
		switch (requestCode) {
			case 3:
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
						? new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}
						: new String[0];
			case 4:
				return new String[]{Manifest.permission.CAMERA};
			case 5:
				return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
			case 8:
				return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
			default:
				return new String[0];
		}
	}

	private static String[] missing(Activity activity, int requestCode) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissionsOf(requestCode)) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[0]);
	}

	public static boolean requestActivityPermission(Activity activity, int requestCode) {
		String[] missing = missing(activity, requestCode);
		if (missing.length == 0) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, missing, requestCode);
		return false;
	}

	public static boolean requestFragmentPermission(Activity activity, Fragment fragment, int requestCode) {
		String[] missing = missing(activity, requestCode);
		if (missing.length == 0) {
			return true;
		}
		fragment.requestPermissions(missing, requestCode);
		return false;
	}

	/** True when every permission asked for was granted; else msg, if any, is shown. */
	public static boolean requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, String msg) {
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (!granted && !TextUtils.isEmpty(msg)) {
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
		return granted;
	}
}
