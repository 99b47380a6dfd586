package wxga.lanroren.cn.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * Base of the app's screens: toasts, the session from the "WXGAhealth" preferences, and starting
 * screens that need a session.
 */
public class BaseActivity extends AppCompatActivity {
	/** Started by name, so that this class does not need the login screen to compile. */
	private static final String LOGIN_ACTIVITY = "wxga.lanroren.cn.sys.LoginActivity";

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** The session token sent as guid=. */
	public String getGUID() {
		return new ShareUtil(this, "WXGAhealth").getStringValue("guid", "");
	}

	/** A session is there and its exptime (epoch ms) has not passed. */
	public boolean isLogin() {
		ShareUtil shareUtil = new ShareUtil(this, "WXGAhealth");
		return !TextUtils.isEmpty(shareUtil.getStringValue("guid", ""))
				&& System.currentTimeMillis() < shareUtil.getLongValue("exptime", 0);
	}

	public void gotoActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** Without a session, the login screen; else cls with each entry as a String extra. */
	public void gotoActivityWithAuth(Class<?> cls, HashMap<String, String> extras) {
		if (!isLogin()) {
			startActivity(new Intent().setClassName(this, LOGIN_ACTIVITY));
			return;
		}
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		startActivity(intent);
	}

	/** Transparent status bar over the title bar; light = dark status bar icons. */
	protected void setImmerseLayout(View titleBar, boolean light) {
		StatusBarUtil.transparencyBar(this, titleBar, light);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share and sign-in screens of Umeng answer through the calling screen.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
