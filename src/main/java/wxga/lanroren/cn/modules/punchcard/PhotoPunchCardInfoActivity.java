/*
 * Shows one photo punch-card record: its photo grid, its text and an optional review, under a
 * title built from the record's time. The record either arrives as JSON in the "PZ" extra or, when
 * the "PhotoPunchCardActivity" extra is true, is fetched by the "DKID" extra, and only that
 * fetched path then raises a points or share prompt keyed on the "JFSL" extra. Tapping a photo
 * inflates a pager popup that starts at that photo, whose previous and next arrows carry their
 * target page in their view tags, kept current by a shared page listener. Sharing either opens
 * SharePhotoPunchCardInfoActivity with the same record or, from the prompt, joins the title bar
 * and scroll view into one image for the share panel.
 */
package wxga.lanroren.cn.modules.punchcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.BigImgPageAdapter;
import wxga.lanroren.cn.adapter.PhotoPunchCardInfoAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.PunchCardHistoryModel;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 拍照打卡详情
 */
public class PhotoPunchCardInfoActivity extends BaseActivity {
    /**
     * Shared parser: reads the record from the intent or the response, and writes it back out for
     * the share screen.
     */
    private Gson gson;
    /**
     * Record on screen; in the fetch path it stays null until the response is parsed, and the
     * grid, pager and counter all read its TPList.
     */
    private PunchCardHistoryModel.PZDK punchCardData;

    private SFGridView photoGrid;

    private ShareUtil shareUtil;
    /**
     * "RQ" extra; in the fetch path this, not the formatted title date, is what gets stored under
     * the share key.
     */
    private String date;                //日期

    private TextView titleView;  //标题

    private TextView textContent;//文本内容

    private TextView dpText;//点评内容

    private LinearLayout dpLayout;//点评父布局

    /**
     * "DKID" extra, sent as iDKID when the record is fetched; defaults to 0.
     */
    private int cardId;

    private RelativeLayout titleLayout;

    private ScrollView scrollView;

    //积分提示框
    private View promptView = null;

    /**
     * "JFSL" extra; picks the prompt text once the fetched record is shown, and a negative value
     * shows no prompt.
     */
    private int rewardPoints = 0;

    /**
     * True selects fetching the record instead of parsing "PZ".
     */
    private boolean fromPhotoPunchCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_punch_card_info);
        // Only when getSysType reports non-zero is the title bar laid under a transparent status
        // bar and the bar switched to light mode.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        gson = new Gson();
        // All extras are read before initViews because it branches on fromPhotoPunchCard and the
        // request uses cardId.
        fromPhotoPunchCard = getIntent().getBooleanExtra("PhotoPunchCardActivity", false);
        rewardPoints = getIntent().getIntExtra("JFSL", 0);
        date = getIntent().getStringExtra("RQ");
        cardId = getIntent().getIntExtra("DKID", 0);

        initViews();
    }

    private void initViews() {
        //返回按钮
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        scrollView = (ScrollView) findViewById(R.id.scrollId);
        //分享按钮
        TextView shareText = (TextView) findViewById(R.id.txtContent);
        shareText.setText(R.string.Share);
        shareText.setOnClickListener(clickListener);

        photoGrid = (SFGridView) findViewById(R.id.gvTP);
        dpText = (TextView) findViewById(R.id.txt_DPNR);//点评
        textContent = (TextView) findViewById(R.id.txt_WBNR);//文本
        dpLayout = (LinearLayout) findViewById(R.id.linearL_DP);//点评父布局

        // Caller-supplied path: the record is parsed synchronously, so the grid and texts are
        // filled at once and no prompt is raised.
        if (!fromPhotoPunchCard) {
            punchCardData = gson.fromJson(getIntent().getStringExtra("PZ"), PunchCardHistoryModel.PZDK.class);
            // An empty photo list hides the grid instead of giving it an empty adapter.
            if (punchCardData.TPList.size() == 0) {
                photoGrid.setVisibility(View.GONE);
            } else {
                PhotoPunchCardInfoAdapter adapter = new PhotoPunchCardInfoAdapter(this, punchCardData.TPList);
                photoGrid.setAdapter(adapter);
            }

            // Title here is the caller's RQ and SJ extras joined by spaces before the label.
            titleView.setText(getIntent().getStringExtra("RQ") + " " + getIntent().getStringExtra("SJ") + " " + "拍照打卡");

            //文本内容
            if (TextUtils.isEmpty(punchCardData.WBNR)) {
                textContent.setVisibility(View.GONE);
            } else {
                // The four tabs indent the first line of the paragraph.
                textContent.setText("\t\t\t\t" + punchCardData.WBNR);
            }

            //点评内容
            if (TextUtils.isEmpty(punchCardData.DPSJ)) {
                dpLayout.setVisibility(View.GONE);
            } else {
                dpText.setText("\t\t\t\t" + punchCardData.DKDP);
            }

        } else {
            getSignData();
        }

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // showBigImage must run first: it inflates popupView and builds the pager, and the
                // popup below is created around that fresh view, so each tap gets a new popup
                // starting at the tapped photo.
                showBigImage(position);
                final SFPopupWindow mPopupWindow = new SFPopupWindow(PhotoPunchCardInfoActivity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // The activity window is dimmed to 0.3 alpha while the popup is open; the dismiss
                // listener restores full alpha.
                SFFileUtil.backgroundAlpha(0.3f, PhotoPunchCardInfoActivity.this);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SFFileUtil.backgroundAlpha(1f, PhotoPunchCardInfoActivity.this);
                    }
                });
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });
    }

    public void getSignData() {
        // Request is a form-style string with the session GUID, method 3252 and the card id; the
        // reply arrives through the listener below.
        String data = "guid=" + getGUID() + "&method=3252&iDKID=" + cardId;
        SFAccessQueue.getInstance().setOnJsonCall(this, data, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object json) {
                handleResponse((JSONObject) json);
            }

            @Override
            public void onFailure(int i, String s) {
                // The loading dialog is removed on both outcomes so it never stays up after the
                // request ends.
                DialogUtil.removeDialog(PhotoPunchCardInfoActivity.this);
                toast(s);
            }

            public void handleResponse(JSONObject json) {
                DialogUtil.removeDialog(PhotoPunchCardInfoActivity.this);
                try {
                    // The record is the first string in the "Value" array; if that array is
                    // missing, optJSONArray gives null, the call throws, and the catch shows the
                    // load-error toast.
                    punchCardData = gson.fromJson(json.optJSONArray("Value").optString(0), PunchCardHistoryModel.PZDK.class);
                    if (punchCardData.TPList.size() == 0) {
                        photoGrid.setVisibility(View.GONE);
                    } else {
                        PhotoPunchCardInfoAdapter adapter = new PhotoPunchCardInfoAdapter(PhotoPunchCardInfoActivity.this, punchCardData.TPList);
                        photoGrid.setAdapter(adapter);
                    }

                    // Today's records show 今天 plus characters 11 to 15 of DKSJ, which is the HH:mm
                    // part of a "yyyy-MM-dd HH:mm:ss" string; other days show only the month and
                    // day.
                    if (SFDateUtil.isToday(punchCardData.DKSJ, "yyyy-MM-dd")) {
                        titleView.setText("今天" + " " + punchCardData.DKSJ.substring(11, 16) + " " + "拍照打卡");
                    } else {
                        String date = SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(punchCardData.DKSJ, "yyyy-MM-dd"), "MM月dd");
                        titleView.setText(date + "  " + "拍照打卡");
                    }
                    //文本内容
                    if (TextUtils.isEmpty(punchCardData.WBNR)) {
                        textContent.setVisibility(View.GONE);
                    } else {
                        textContent.setText("\t\t\t\t" + punchCardData.WBNR);
                    }

                    //点评内容
                    if (TextUtils.isEmpty(punchCardData.DPSJ)) {
                        dpLayout.setVisibility(View.GONE);
                    } else {
                        dpText.setText("\t\t\t\t" + punchCardData.DKDP);
                    }
                    shareUtil = new ShareUtil(PhotoPunchCardInfoActivity.this, "WXGAhealth");
                    // Here date is the field holding the RQ extra, because the local date is
                    // scoped to the else branch above.
                    shareUtil.setStringValue("FHPDietExptimeDate", date);
                    // Totals are split into the fixed per-card part and a streak bonus: 110 is
                    // shown as 10 plus the 100-point 30-day bonus, 510 as 10 plus the 500-point
                    // 90-day bonus; any other positive value is shown as is, and 0 shows only the
                    // share invitation.
                    if (rewardPoints == 110) {
                        initPromptView("奖励积分到账通知", "完成打卡\n本次奖励积分: " + "10" + "积分\n连续打卡30天赠送积分：100积分");
                    } else if (rewardPoints == 510) {
                        initPromptView("奖励积分到账通知", "完成打卡\n本次奖励积分: " + "10" + "积分\n连续打卡90天赠送积分：500积分");
                    } else if (rewardPoints > 0) {
                        initPromptView("奖励积分到账通知", "完成打卡\n本次奖励积分: " + rewardPoints + "积分");
                    } else if (rewardPoints == 0) {
                        initPromptView("打卡成功\n\n立即分享给好友", "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    toast(getResources().getString(R.string.Load_Error));
                }
            }
        });
    }

    private View popupView;
    private TextView pageText;
    private ImageView prevImage;
    private ImageView nextImage;

    /**
     * Inflates a new pager view each call and replaces the popupView, pageText and arrow fields,
     * so pageListener always updates the popup opened last.
     */
    private void showBigImage(int position) {
        popupView = LayoutInflater.from(PhotoPunchCardInfoActivity.this).inflate(R.layout.view_bigimg, null);
        pageText = (TextView) popupView.findViewById(R.id.page_text);
        final ViewPager viewPager = (ViewPager) popupView.findViewById(R.id.view_pager);
        prevImage = (ImageView) popupView.findViewById(R.id.imgPre);
        nextImage = (ImageView) popupView.findViewById(R.id.imgNext);
        // Tags hold the page each arrow jumps to, or null at the ends; with 3 photos at position
        // 0, prev is null and next is 1, and at position 2 prev is 1 and next is null.
        prevImage.setTag(position > 0 ? position - 1 : null);
        nextImage.setTag(position < punchCardData.TPList.size() - 1 ? position + 1 : null);
        //设置适配器
        BigImgPageAdapter adapter = new BigImgPageAdapter(PhotoPunchCardInfoActivity.this, punchCardData.TPList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        //添加监听，更新数据
        viewPager.addOnPageChangeListener(pageListener);
        //显示当前位置
        pageText.setText((position + 1) + "/" + punchCardData.TPList.size());
        prevImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null tag means no page in that direction, so the click does nothing.
                if (view.getTag() != null)
                    viewPager.setCurrentItem((int) view.getTag());
            }
        });
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null)
                    viewPager.setCurrentItem((int) view.getTag());
            }
        });
    }

    /**
     * One listener shared by every pager; it writes through the current fields, so it must stay in
     * step with showBigImage's assignments.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recomputes the counter and both arrow tags with the same rules as showBigImage, so
            // arrow taps and swipes stay consistent.
            pageText.setText((position + 1) + "/" + punchCardData.TPList.size());
            prevImage.setTag(position > 0 ? position - 1 : null);
            nextImage.setTag(position < punchCardData.TPList.size() - 1 ? position + 1 : null);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Builds and shows the prompt dialog; the close icon just removes it, and its confirm button
     * is relabelled as a share action.
     */
    public void initPromptView(String title, String content) {
        promptView = LayoutInflater.from(this).inflate(R.layout.popupmenu_fhp_integral_prompt, null);

        TextView tvTitle = (TextView) promptView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) promptView.findViewById(R.id.tvContent);
        ImageView imageCancel = (ImageView) promptView.findViewById(R.id.imgCancel);
        tvTitle.setText(title);
        tvContent.setText(content);
        Button btnShare = (Button) promptView.findViewById(R.id.btnOK);
        btnShare.setText(R.string.Shares);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(promptView);
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android M on, sharing goes through the permission helper with request code
                // 8; if it returns true sharing starts now, otherwise onRequestPermissionsResult
                // resumes it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(PhotoPunchCardInfoActivity.this, 8)) {
                        shareImage();
                    }
                } else {
                    shareImage();
                }
            }
        });
        DialogUtil.showDialog(promptView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues a share deferred by the prompt button once the helper reports the request as
        // granted.
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
            shareImage();
        }
    }

    //合并图片分享
    private void shareImage() {
        // Captures the title bar then the scroll view in that order, so the combined bitmap has
        // the title above the record, joined over the whiteSmoke colour.
        List<Bitmap> list = new ArrayList<>();
        list.add(SFBitMapUtil.createViewBitmap(titleLayout));
        list.add(SFBitMapUtil.createViewBitmap(scrollView));
        Bitmap image = SFBitMapUtil.combineBitmap(list, this, ContextCompat.getColor(this, R.color.whiteSmoke));
        // The share panel offers QQ, WeChat and WeChat Moments, with outcomes reported through
        // shareListener.
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(this, image))
                .setCallback(shareListener)
                .open();
        // The prompt is dismissed as soon as the panel opens, not when sharing ends.
        DialogUtil.removeDialog(promptView);
    }

    /**
     * Toasts the platform name with the outcome; start events are ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(PhotoPunchCardInfoActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(PhotoPunchCardInfoActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(PhotoPunchCardInfoActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back closes the screen; the title bar's share text opens the share screen with the
            // caller's RQ and SJ extras.
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.txtContent) {
                // PZ is the record shown, whether it came from the caller or from the fetch.
                Intent intent = new Intent(PhotoPunchCardInfoActivity.this, SharePhotoPunchCardInfoActivity.class);
                intent.putExtra("RQ", getIntent().getStringExtra("RQ"));
                intent.putExtra("SJ", getIntent().getStringExtra("SJ"));
                intent.putExtra("PZ", gson.toJson(punchCardData));
                startActivity(intent);
            }
        }
    };
}
