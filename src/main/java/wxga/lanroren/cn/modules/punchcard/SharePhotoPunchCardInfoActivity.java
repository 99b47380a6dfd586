/*
 * Shows one photo check-in passed in as JSON and lets the user share it as a single image.
 * initView parses the "PZ" extra into a PZDK and fills a photo grid and a text view. Tapping share
 * renders the scrolling content and the QR frame into bitmaps, merges them on a white background
 * and opens the UMeng share panel for QQ, WeChat and WeChat Moments. shareListener reports the
 * outcome with a toast.
 */
package wxga.lanroren.cn.modules.punchcard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFGridView;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.PhotoPunchCardInfoAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.PunchCardHistoryModel;
import wxga.lanroren.cn.util.StatusBarUtil;

/***
 * 分享拍照打卡详情页面
 */
public class SharePhotoPunchCardInfoActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    /**
     * Rendered as the second bitmap, after the main content, when building the shared image.
     */
    private FrameLayout qrcodeLayout;
    private ScrollView scrollView;

    private Gson myGSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_photo_punch_card_info);
        //沉浸式状态栏
        if(StatusBarUtil.getSysType(this)!= 0){
            StatusBarUtil.transparencyBar(SharePhotoPunchCardInfoActivity.this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(SharePhotoPunchCardInfoActivity.this);
        }
        this.myGSON = new Gson();
        initView();
    }

    /**
     * Share builds and sends the combined image; the back icon simply closes the screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.txtContent) {
                List<Bitmap> bitmapList = new ArrayList<>();
                // The list order, content first and QR frame second, is the order combineBitmap
                // receives them.
                Bitmap bitmap1 = SFBitMapUtil.createViewBitmap(scrollView);
                bitmapList.add(bitmap1);
                Bitmap bitmap2 = SFBitMapUtil.createViewBitmap(qrcodeLayout);
                bitmapList.add(bitmap2);

                Bitmap finalBitmap = SFBitMapUtil.combineBitmap(bitmapList, SharePhotoPunchCardInfoActivity.this,
                        ContextCompat.getColor(SharePhotoPunchCardInfoActivity.this, R.color.white), true);
                // The share panel offers only the three listed platforms, and the outcome goes to
                // shareListener.
                new ShareAction(SharePhotoPunchCardInfoActivity.this)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(new UMImage(SharePhotoPunchCardInfoActivity.this, finalBitmap))
                        .setCallback(shareListener).open();
            } else if (view.getId() ==  R.id.imgBack) {
                finish();
            }
        }
    };

    /**
     * Every outcome except start shows a toast containing the platform name; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @param platform        平台类型
         * @descrption 分享开始的回调
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @param platform 平台类型
         * @descrption 分享成功的回调
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SharePhotoPunchCardInfoActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        /**
         * @param platform 平台类型
         * @param t        错误原因
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SharePhotoPunchCardInfoActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * @param platform 平台类型
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SharePhotoPunchCardInfoActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    private void initView() {
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(onClickListener);
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        qrcodeLayout = (FrameLayout) findViewById(R.id.frameL_qrcode);
        TextView txtContent = (TextView) findViewById(R.id.txtContent);
        txtContent.setText(R.string.Share);
        txtContent.setOnClickListener(onClickListener);
        SFGridView gvImgList = (SFGridView) findViewById(R.id.gvTP);
        TextView tvWBNR = (TextView) findViewById(R.id.txt_WBNR);
        scrollView = (ScrollView) findViewById(R.id.scrollId);

        // The "PZ" extra must hold a PZDK in JSON form, because TPList and WBNR are read straight
        // from the parsed result.
        PunchCardHistoryModel.PZDK mPZDK = myGSON.fromJson(getIntent().getStringExtra("PZ"), PunchCardHistoryModel.PZDK.class);
        // With no photos the grid is hidden, and with exactly one photo it uses a single column.
        // With more photos it keeps the column count from the layout.
        if (mPZDK.TPList.size() == 0) {
            gvImgList.setVisibility(View.GONE);
        } else {
            if (mPZDK.TPList.size() == 1) {
                gvImgList.setNumColumns(1);
            }
            gvImgList.setAdapter(new PhotoPunchCardInfoAdapter(SharePhotoPunchCardInfoActivity.this, mPZDK.TPList));
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the text view.
        if (TextUtils.isEmpty(mPZDK.WBNR)) {
            tvWBNR.setVisibility(View.GONE);
        } else {
            tvWBNR.setText(mPZDK.WBNR);
        }

    }

}
