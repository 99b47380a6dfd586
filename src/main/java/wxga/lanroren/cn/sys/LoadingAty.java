/*
 * Shows the splash screen and decides what comes next each time the screen resumes. If
 * DataHelper.getAdvert(this, 3) returns an advert and enough hours have passed since one was last
 * shown, it records the time and hands off to AdvActivity with the advert's MID and ACT. Otherwise
 * navigateNext schedules MainActivity or LoginActivity after a delay. onPause clears every pending
 * callback on handler, so a pause before the delay ends drops the navigation, and the next
 * onResume decides again.
 */
package wxga.lanroren.cn.sys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.HashMap;

import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class LoadingAty extends BaseActivity {
    private ImageView bgImage;
    private ImageView topImage;
    private ImageView bottomImage;
    private Handler handler;

    private ShareUtil shareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将后台打开的任务栈拉到前台
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Only a launcher MAIN intent is dropped this way, so tapping the launcher icon while
            // the task already runs finishes this instance instead of restarting the splash.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_loading);
        StatusBarUtil.transparencyBar(this, null, false);
        bgImage = (ImageView) findViewById(R.id.imgBG);
        topImage = (ImageView) findViewById(R.id.imgTop);
        bottomImage = (ImageView) findViewById(R.id.imgBottom);
        bgImage.setImageResource(R.drawable.bg_start_w);
        topImage.setImageResource(R.drawable.start_white_top);
        bottomImage.setImageResource(R.drawable.start_white_bottom);
    }


    @Override
    protected void onResume() {
        super.onResume();
        handler = new Handler();
        shareUtil = new ShareUtil(this, "WXGAhealth");
        HashMap<String, String> ads = DataHelper.getAdvert(this, 3);
        if (ads == null) {
            navigateNext();
        } else {
            long now = System.currentTimeMillis();
            long last = shareUtil.getLongValue("Key8_1", 0);
            // Key8 holds the interval in hours, and Key8_1 holds the last showing time in seconds.
            // With Key8 = 2 the interval is 7200 seconds, so an ad last shown at 1000 shows again
            // once now/1000 reaches 8200. With Key8 = 0 the interval is 0 and the ad shows on
            // every resume.
            long interval = shareUtil.getIntValue("Key8", 0) * 60 * 60L;
            if (last == 0 || now / 1000 - last >= interval) {
                // The timestamp is saved before leaving, so the next resume measures from this
                // showing.
                shareUtil.setLongValue("Key8_1", now / 1000);
                Intent intent = new Intent(this, AdvActivity.class);
                intent.putExtra("MID", ads.get("MID"));
                intent.putExtra("ACT", ads.get("ACT"));
                startActivity(intent);
                finish();
            } else {
                navigateNext();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Waits 3 s before MainActivity when a stored guid has an exptime still in the future, 2 s
     * before LoginActivity when that exptime has passed, and 4 s before LoginActivity when no guid
     * is stored. handler must already exist, which onResume ensures.
     */
    private void navigateNext() {
        String guid = shareUtil.getStringValue("guid", "");
        if (!TextUtils.isEmpty(guid)) {
            long exptime = shareUtil.getLongValue("exptime", 0);
            if (Calendar.getInstance().getTimeInMillis() < exptime) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoActivity(MainActivity.class);
                        finish();
                    }
                }, 3000);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoActivity(LoginActivity.class);
                        finish();
                    }
                }, 2000);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoActivity(LoginActivity.class);
                    finish();
                }
            }, 4000);
        }
    }
}
