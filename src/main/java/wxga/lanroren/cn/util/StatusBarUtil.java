package wxga.lanroren.cn.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status bar styles: transparent over the title bar, light (dark icons), or a colour. */
public class StatusBarUtil {

	/**
	 * What the system can do with the status bar: 0 nothing (before 4.4), 1 translucent (4.4),
	 * 2 transparent with a colour (5.0), 3 also dark icons (6.0 on).
	 */
	public static int getSysType(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return 3;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return 2;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return 1;
		}
		return 0;
	}

	/**
	 * The content is drawn under a transparent status bar; the title bar, if given, is padded by
	 * the status bar's height. light: dark status bar icons.
	 */
	public static void transparencyBar(Activity activity, View titleBar, boolean light) {
		int type = getSysType(activity);
		if (type == 0) {
			return;
		}
		Window window = activity.getWindow();
		if (type == 1) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0);
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			if (light && type == 3) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			window.getDecorView().setSystemUiVisibility(flags);
		}
		if (titleBar != null) {
			titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + getStatusBarHeight(activity),
					titleBar.getPaddingRight(), titleBar.getPaddingBottom());
			if (titleBar.getLayoutParams() != null && titleBar.getLayoutParams().height > 0) {
				titleBar.getLayoutParams().height += getStatusBarHeight(activity);
			}
		}
	}

	/** Dark status bar icons where the system has them; returns getSysType. */
	public static int statusBarLightMode(Activity activity) {
		int type = getSysType(activity);
		if (type == 3) {
			View decor = activity.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		return type;
	}

	/** The status bar takes the colour colorId; view (a screen's root) keeps clear of it. */
	public static void setStatusBarColor(Activity activity, int colorId, View view) {
		if (getSysType(activity) >= 2) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(colorId));
		}
		if (view != null) {
			view.setFitsSystemWindows(true);
		}
	}

	private static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
