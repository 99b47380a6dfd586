/*
 * Builds a shareable card of the user's walk or run figures and hands it to the Umeng share panel.
 * onCreate reads the figures from the launching Intent, picking the walk set or the run set by the
 * "iTabPosition" extra. initViews then fills the card with those values, the stored display name,
 * the avatar and the current time. Tapping share first checks runtime permissions on Android 6.0
 * and later. share then draws shareLayout into a bitmap and opens the panel for QQ, WeChat and
 * WeChat Moments, and shareListener reports the outcome as a toast.
 */
package wxga.lanroren.cn.modules.walk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 运动分享
 */
public class WalkShareActivity extends BaseActivity {

    private SFCircleImageView photoView;
    private TextView nameView, dateView;
    private TextView stepView, stepUnitView, stepProjectView;
    private TextView durationUnitView;
    private TextView rlUnitView, caloriesView;
    private TextView distanceView;

    private TextView shareButton;
    private RelativeLayout shareLayout;
    private ImageView backButton;
    private ImageView sportPicView;

    private ShareUtil shareUtil;

    /**
     * 0 selects the walk figures and background, and any other value selects the run ones; it is
     * read once in onCreate and reused by initViews.
     */
    private int tabPosition = 0;
    /**
     * Only the group that matches tabPosition is filled from the Intent; the other group stays
     * null.
     */
    private String walkStep, walkDistance, walkCalorie;
    private String runStep, runPace, runCalorie, runDuration;
    //function：设置布局资源文件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkshare);
        //沉浸式状态栏
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        //分享工具类
        shareUtil = new ShareUtil(this, "WXGAhealth");
        //获取传值
        Intent requestIntent = getIntent();
        tabPosition = requestIntent.getIntExtra("iTabPosition", 0);

        if (tabPosition == 0) {
            walkStep = requestIntent.getStringExtra("sWStep");
            walkDistance = requestIntent.getStringExtra("sWDistance");
            walkCalorie = requestIntent.getStringExtra("sWCalorie");
        } else {
            runStep = requestIntent.getStringExtra("sRStep");
            runPace = requestIntent.getStringExtra("sRPace");
            runCalorie = requestIntent.getStringExtra("sRCalorie");
            runDuration = requestIntent.getStringExtra("sRDuration");
        }

        // Runs after the extras are read, because initViews branches on tabPosition and displays
        // the fields just set.
        initViews();
    }

    //function：实例化和初始化控件，设置数据
    private void initViews() {
        photoView = (SFCircleImageView) findViewById(R.id.imgPhoto);
        nameView = (TextView) findViewById(R.id.txtName);
        dateView = (TextView) findViewById(R.id.txtDate);

        stepView = (TextView) findViewById(R.id.txtStep);
        stepUnitView = (TextView) findViewById(R.id.txtStepUnit);
        caloriesView = (TextView) findViewById(R.id.txtCalories);
        distanceView = (TextView) findViewById(R.id.txtDistance);
        stepProjectView = (TextView) findViewById(R.id.txtStepProject);
        rlUnitView = (TextView) findViewById(R.id.txtRLUnit);
        durationUnitView = (TextView) findViewById(R.id.txtDUnit);

        shareLayout = (RelativeLayout) findViewById(R.id.rlShare);

        shareButton = (TextView) findViewById(R.id.txtContent);
        backButton = (ImageView) findViewById(R.id.imgBack);
        sportPicView = (ImageView) findViewById(R.id.ivSportPic);

        shareButton.setText(R.string.Share);
        //设置监听器
        shareButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        if (tabPosition == 0) {
            sportPicView.setBackgroundResource(R.drawable.bg_share_walk);
            stepUnitView.setText(R.string.Step);
            stepProjectView.setText(R.string.walk_step);
            // In walk mode the third figure is distance in km; in run mode the same distanceView
            // slot holds the run duration in minutes, and the label is changed to match.
            durationUnitView.setText("行走距离 (km)");

            stepView.setText(walkStep);
            caloriesView.setText(walkCalorie);
            distanceView.setText(walkDistance);
        } else {
            sportPicView.setBackgroundResource(R.drawable.bg_share_run);
            stepUnitView.setText(R.string.Distance_Unit);
            stepProjectView.setText(R.string.run_step);
            durationUnitView.setText("跑步时长 (分)");

            stepView.setText(runStep);
            caloriesView.setText(runCalorie);
            distanceView.setText(runDuration);
        }
        rlUnitView.setText("消耗热量 (kcal)");

        // The nickname is used when set; an empty or missing nickname falls back to the stored
        // name, and if both are missing the view stays empty.
        if (TextUtils.isEmpty(shareUtil.getStringValue("nickName", ""))) {
            nameView.setText(shareUtil.getStringValue("name", ""));
        } else {
            nameView.setText(shareUtil.getStringValue("nickName", ""));
        }

        // The avatar URL carries the stored photo id as the id query parameter; photo1 shows until
        // the bitmap arrives, and SOURCE caching keeps the original download on disk.
        Glide.with(this).load(Constant.Photo_URL + "?id=" + shareUtil.getStringValue("photo", ""))
                .asBitmap().placeholder(R.drawable.photo1).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoView);

        // Stamps the card with the time it was built, e.g. "03月05日  14:07", with two spaces
        // between the date and the time.
        Date mydate = new Date();
        SimpleDateFormat f = new SimpleDateFormat("MM月dd日  HH:mm");
        dateView.setText(f.format(mydate));
    }

    //function：处理各控件触发事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtContent) {
                // On Android 6.0+ sharing runs at once only when requestActivityPermission with
                // request code 8 returns true; otherwise it waits for onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(WalkShareActivity.this, 8)) {
                        share();
                    }
                } else {
                    share();
                }
            }
        }
    };

    //function：请求权限处理
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Resumes the deferred share once PermissionsUtil accepts the returned grant results.
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
            share();
        }
    }

    //function：进行分享操作
    private void share() {
        // The buttons are hidden before shareLayout is captured so the image is taken without
        // them, and the Handler below shows them again 1500 ms later.
        shareButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

        List<Bitmap> viewBmpLst = new ArrayList<>();
        Bitmap shareBmp = SFBitMapUtil.createViewBitmap(shareLayout);
        viewBmpLst.add(shareBmp);
        // The single captured bitmap goes through combineBitmap with a white background colour to
        // produce the image that is shared.
        Bitmap outBmp = SFBitMapUtil.combineBitmap(viewBmpLst, this, Color.WHITE);

        // Limits the panel to QQ, WeChat and WeChat Moments; the result comes back through
        // shareListener.
        new ShareAction(WalkShareActivity.this).setDisplayList(
                SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(WalkShareActivity.this, outBmp))
                .setCallback(shareListener).open();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shareButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        }, 1500);
    }

    //友盟分享回调
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WalkShareActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WalkShareActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WalkShareActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };
}
