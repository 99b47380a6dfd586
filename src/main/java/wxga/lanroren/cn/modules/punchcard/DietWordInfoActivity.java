/*
 * Shows a past diet punch-card record handed over in intent extras and lets the user share a
 * screenshot of it. onCreate creates the Gson instance before initViews, which decodes the "SS"
 * extra into PunchCardHistoryModel.SSDK and fills the title from "RQ", the total from "RL" and the
 * list. The share text in the title bar goes through a permission check on Android M and later, so
 * shareScreenshot runs either directly or from onRequestPermissionsResult. shareScreenshot
 * stitches the title bar and scroll content into one bitmap and opens a share panel for QQ, WeChat
 * and WeChat Moments, with outcomes toasted by shareListener.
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
import wxga.lanroren.cn.adapter.DietWordInfoAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.PunchCardHistoryModel;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 膳食打卡历史
 */

public class DietWordInfoActivity extends BaseActivity {

    /**
     * Created in onCreate before initViews, which needs it to decode the SS extra.
     */
    private Gson gson;
    /**
     * Kept together with titleLayout for shareScreenshot, which renders both views as the shared
     * image.
     */
    private ScrollView contentScroll;
    private RelativeLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_word_info);

        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        gson=new Gson();
        initViews();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);//返回

        TextView contentTextView = (TextView)findViewById(R.id.txtContent);//分享
        contentTextView.setText(R.string.Share);
        contentTextView .setOnClickListener(clickListener);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);//膳食标题
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);//标题栏
        contentScroll = (ScrollView) findViewById(R.id.scrollId);//膳食打卡信息
        TextView txtSSRL = (TextView) findViewById(R.id.txt_SSRL);//总热量
        SFListView lstSS = (SFListView) findViewById(R.id.lstSS);//膳食打卡历史数据
        Intent intent = getIntent();
        PunchCardHistoryModel.SSDK ss = gson.fromJson(intent.getStringExtra("SS"), PunchCardHistoryModel.SSDK.class);
        // The title is the RQ date plus a fixed suffix; RL is shown as passed in, not computed
        // from the list.
        txtTitle.setText(intent.getStringExtra("RQ")+" 膳食打卡");
        txtSSRL.setText(intent.getStringExtra("RL"));
        // The adapter gets the decoded record's Value list directly.
        DietWordInfoAdapter infoAdapter = new DietWordInfoAdapter(this, ss.Value);
        lstSS.setAdapter(infoAdapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.imgBack)
                finish();
            else if (view.getId() == R.id.txtContent){
                // Below Android M permissions are granted at install, so sharing starts at once;
                // from M on it starts here only when the helper returns true, and otherwise the
                // grant result decides in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(DietWordInfoActivity.this, 8)) {
                        shareScreenshot();
                    }
                } else {
                    shareScreenshot();
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result goes to the helper whatever its request code; a true answer
        // starts the share.
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
            shareScreenshot();
        }
    }

    private UMShareListener shareListener = new UMShareListener() {
        // Each outcome toasts the platform name with a fixed message; onStart does nothing.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(DietWordInfoActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(DietWordInfoActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(DietWordInfoActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    private void shareScreenshot() {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // Title bar first, then the scroll view, so the combined image keeps that order on a
        // whiteSmoke background.
        bitmaps.add(SFBitMapUtil.createViewBitmap(titleLayout));
        bitmaps.add(SFBitMapUtil.createViewBitmap(contentScroll));
        Bitmap bitmap = SFBitMapUtil.combineBitmap(bitmaps, this, ContextCompat.getColor(this, R.color.whiteSmoke));
        UMImage image = new UMImage(this, bitmap);
        // The share panel is limited to three targets and reports back through shareListener.
        new ShareAction(DietWordInfoActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(image)
                .setCallback(shareListener)
                .open();
    }

}
