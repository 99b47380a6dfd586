/*
 * Shows a saved day's exercise check-in and lets the user share it as one image. The launching
 * intent supplies the record as JSON in "YD", the title date in "RQ" and the heat text in "RL". On
 * Android M and later, sharing first goes through PermissionsUtil with request code 8. It then
 * shares at once or waits until onRequestPermissionsResult reports a grant; earlier versions share
 * directly. shareScreenshot stacks bitmaps of the title bar and the scroll content and opens the
 * Umeng share panel, and shareListener toasts the outcome.
 */
package wxga.lanroren.cn.modules.punchcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFListView;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.ExerciseWordInfoAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.PunchCardHistoryModel;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class ExerciseWordInfoActivity extends BaseActivity {
    private Gson gson;
    /**
     * Kept as fields because shareScreenshot renders both of these views to bitmaps.
     */
    private RelativeLayout titleLayout;
    private ScrollView contentScroll;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtContent) {//分享
                // Runtime permission requests exist only from M on, so older versions share
                // straight away. On M and later, sharing starts here only when
                // requestActivityPermission returns true; otherwise the permission callback below
                // handles it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//权限验证
                    if (PermissionsUtil.requestActivityPermission(ExerciseWordInfoActivity.this, 8))
                        shareScreenshot();
                }else {
                    shareScreenshot();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_word_info);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        gson = new Gson();
        initViews();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        TextView shareText = ((TextView) findViewById(R.id.txtContent));
        shareText.setText(R.string.Share);
        shareText.setOnClickListener(clickListener);
        TextView pageTitle = (TextView) findViewById(R.id.txtTitle);//详情标题
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);//标题布局
        contentScroll = (ScrollView) findViewById(R.id.scrollId);//截屏ScrollView
        TextView exerciseRL = (TextView) findViewById(R.id.txt_YDRL);
        SFListView popListView = (SFListView) findViewById(R.id.lstyd);
        Intent infoIntent = getIntent();
        // The "YD" extra holds a YDDK serialized as JSON, and its Value list feeds the list
        // adapter.
        PunchCardHistoryModel.YDDK exercise = gson.fromJson(infoIntent.getStringExtra("YD"), PunchCardHistoryModel.YDDK.class);

        pageTitle.setText(infoIntent.getStringExtra("RQ") + " 运动打卡");
        exerciseRL.setText(infoIntent.getStringExtra("RL"));//热量
        popListView.setAdapter(new ExerciseWordInfoAdapter(ExerciseWordInfoActivity.this, exercise.Value));
    }

    //动态权限返回
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Shares only when the helper reports the permission as granted; otherwise nothing is
        // shared.
        boolean isGranted = PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "");
        if (isGranted)
            shareScreenshot();
    }

    //分享截图部分
    private void shareScreenshot(){
        List<Bitmap> list = new ArrayList<>();
        // The title bar is added first and the scroll content second. combineBitmap joins them in
        // list order over a whiteSmoke background.
        list.add(SFBitMapUtil.createViewBitmap(titleLayout));
        list.add(SFBitMapUtil.createViewBitmap(contentScroll));
        Bitmap combinedBitmap = SFBitMapUtil.combineBitmap(list, ExerciseWordInfoActivity.this, ContextCompat.getColor(ExerciseWordInfoActivity.this,R.color.whiteSmoke));
        // Only the three listed SHARE_MEDIA targets are offered, each carrying the combined bitmap
        // as the image.
        new ShareAction(ExerciseWordInfoActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(new UMImage(ExerciseWordInfoActivity.this, combinedBitmap)).setCallback(shareListener).open();
    }

    private UMShareListener shareListener = new UMShareListener() {
        // onStart does nothing. The other three callbacks toast the platform name with success,
        // failure or cancel text.
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ExerciseWordInfoActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ExerciseWordInfoActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ExerciseWordInfoActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
