/*
 * Shows a full-screen advert image for a short countdown, then routes to the main or login screen.
 * onCreate loads the image by the MID extra, wires the image tap and the skip label, and posts
 * countdownTask on countdownHandler. The task relabels the skip text once a second and calls
 * openNextPage when the count runs out. Tapping the image parses the ACT extra and, for a url
 * action, opens a web page instead. The skip and image-tap paths remove countdownTask first, so a
 * pending tick cannot start a second navigation.
 */
package wxga.lanroren.cn.sys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.web.WebViewActivity;

public class AdvActivity extends BaseActivity {

    private ImageView adImage;
    private TextView skipText;
    private Handler uiHandler;
    private ShareUtil shareUtil;

    /**
     * elapsedSeconds counts ticks and totalSeconds sets where the count stops. With 5, the label
     * shows 3, 2, 1, 0 on ticks at 0, 1, 2 and 3 seconds, and the increment on the fourth tick
     * brings the count to 5, which ends it.
     */
    private int elapsedSeconds = 0;
    private int totalSeconds = 5;
    private final Handler countdownHandler = new Handler();
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The first tick bumps elapsedSeconds from 0 to 1, so the label starts at
                // totalSeconds - 2 rather than totalSeconds - 1.
                if (elapsedSeconds < 1) elapsedSeconds++;
                // The post-increment inside the label expression is what advances the count on
                // every tick after the first.
                if (elapsedSeconds <= totalSeconds - 1)
                    skipText.setText("跳过\n" + Integer.toString(totalSeconds - 1 - elapsedSeconds++) + "秒");
                // Reaching exactly totalSeconds navigates; any other value reschedules this same
                // Runnable one second later.
                if (elapsedSeconds == totalSeconds)
                    openNextPage();
                else
                    countdownHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);
        adImage = (ImageView) findViewById(R.id.imgADS);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 解析跳转链接
                String content = getIntent().getStringExtra("ACT");
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject act = new JSONObject(content);
                        // Only an act value of "url" is handled. Other actions leave the advert
                        // and countdown running, and so does a missing key or malformed JSON,
                        // which land in the catch below.
                        if (act.get("act").equals("url")) {
                            Intent intent = new Intent(AdvActivity.this, WebViewActivity.class);
                            intent.putExtra("url", act.getString("url"));
                            intent.putExtra("backTMain", true);
                            // 取消倒计时然后跳转页面
                            countdownHandler.removeCallbacks(countdownTask);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        skipText = (TextView) findViewById(R.id.txtSkip);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countdownHandler.removeCallbacks(countdownTask);
                openNextPage();
            }
        });

        // 加载图片
        String imgUrl = Constant.Media_URL + "?id=" + getIntent().getStringExtra("MID");
        Glide.with(getApplicationContext())
                .load(imgUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(adImage);

        // The first tick runs as soon as the main looper is free, without the one-second delay
        // used for later ticks.
        countdownHandler.post(countdownTask);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHandler = new Handler();
        // openNextPage reads guid and exptime from this same "WXGAhealth" store.
        shareUtil = new ShareUtil(this, "WXGAhealth");
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps the countdown from calling openNextPage after the
        // activity is gone.
        countdownHandler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    /**
     * Opens MainActivity only when a non-empty guid is stored and the current time in milliseconds
     * is still below the stored exptime. Otherwise, including a missing exptime read as 0, it
     * opens LoginActivity. Either way this screen finishes.
     */
    private void openNextPage() {
        String guid = shareUtil.getStringValue("guid", "");
        if (!TextUtils.isEmpty(guid)) {
            long exptime = shareUtil.getLongValue("exptime", 0);
            if (Calendar.getInstance().getTimeInMillis() < exptime) {
                gotoActivity(MainActivity.class);
                finish();
            } else {
                gotoActivity(LoginActivity.class);
                finish();
            }
        } else {
            gotoActivity(LoginActivity.class);
            finish();
        }
    }
}
