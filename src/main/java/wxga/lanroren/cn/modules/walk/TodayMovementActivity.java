/*
 * Hosts a screen with a title bar, a gradient header and a pager of two tab pages, a WalkFragment
 * and a RunFragment. onCreate builds the views first, then initTabs links the tabs, the pager and
 * the header, whose background gradient follows the selected tab. The options button opens a popup
 * menu; its items and the title bar share one click listener that dispatches on view id. The share
 * item captures the header as a bitmap and opens the Umeng share board, asking for a runtime
 * permission first on Android 6.0 and later. Share results come back through onActivityResult and
 * are reported as toasts by shareListener.
 */
package wxga.lanroren.cn.modules.walk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFNoScrollViewPager;
import cn.lanroren.control.SFPopupWindow;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.BasePageAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.sys.SetHealthGoalsActivity;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 运动详情
 */
public class TodayMovementActivity extends BaseActivity {

    /**
     * Used as the inflater context for the popup menu; set in onCreate before any click can
     * arrive.
     */
    private Context context;
    private SFNoScrollViewPager viewPager;
    private LinearLayout gradientLayout;
    /**
     * A new popup is built on every options-button click. The menu item handlers and
     * shareTodayImage dismiss the most recent one, so they assume a popup has already been shown.
     */
    private SFPopupWindow popupWindow;

    /**
     * titles and fragments are parallel lists: index 0 is the walk page and index 1 the run page,
     * and the adapter pairs them by position.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private Fragment walkFragment, runFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_movement);
        // The title bar is made transparent only when StatusBarUtil reports a nonzero system type;
        // otherwise the default status bar is kept.
        if (StatusBarUtil.getSysType(TodayMovementActivity.this) != 0) {
            StatusBarUtil.transparencyBar(TodayMovementActivity.this, findViewById(R.id.relTitleLay), true);
        }
        context = TodayMovementActivity.this;

        // initViews must run before initTabs, because the tab listener writes to gradientLayout,
        // which only initViews looks up.
        initViews();
        initTabs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share SDK gets the result from the target app through this callback, so it must be
        // forwarded for shareListener to be called.
        super.onActivityResult(requestCode, resultCode, data);
        /*友盟分享结果回调*/
        UMShareAPI.get(TodayMovementActivity.this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        TextView txtTitle = ((TextView) findViewById(R.id.txtTitle));
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack), imgOpe = (ImageView) findViewById(R.id.imgOpe);
        txtTitle.setText(R.string.Walk);
        imgOpe.setBackgroundResource(R.drawable.bg_selector_sportmore);

        imgOpe.setOnClickListener(clickListener);
        imgBack.setOnClickListener(clickListener);

        gradientLayout = (LinearLayout) findViewById(R.id.linearL);
    }

    /**
     * One listener serves the back and options buttons and every popup menu row. Rows that open
     * another screen dismiss the popup after starting it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {/*返回*/
                TodayMovementActivity.this.finish();
            } else if (v.getId() == R.id.imgOpe) {/*运动更多操作*/
                // Inflated with a null parent because the popup window owns this view, not the
                // activity layout.
                View view = LayoutInflater.from(context).inflate(R.layout.item_menu_walk, null);
                LinearLayout linearRank = (LinearLayout) view.findViewById(R.id.lineWalkRank),
                        linearHistory = (LinearLayout) view.findViewById(R.id.linearL_Sport_History),
                        linearHoner = (LinearLayout) view.findViewById(R.id.lineWalkHoner),
                        linearShare = (LinearLayout) view.findViewById(R.id.lineWalkShare),
                        linearStep = (LinearLayout) view.findViewById(R.id.lineWalkStepCounter);

                // Attaching this same listener to the menu rows routes their clicks back into this
                // method.
                linearShare.setOnClickListener(clickListener);
                linearRank.setOnClickListener(clickListener);
                linearHistory.setOnClickListener(clickListener);
                linearHoner.setOnClickListener(clickListener);
                linearStep.setOnClickListener(clickListener);

                // The last argument is the top of pop_layout inside the menu view, which has just
                // been inflated.
                popupWindow = new SFPopupWindow(TodayMovementActivity.this, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, view.findViewById(R.id.pop_layout).getTop());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // PopupWindow reacts to outside touches on older Android versions only when it has
                // a non-null background, even one wrapping a null bitmap.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(TodayMovementActivity.this.getResources(), (Bitmap) null));
                // Anchored under the options button and shifted 65 dp to the left, converted to
                // pixels for the screen density.
                popupWindow.showAsDropDown(TodayMovementActivity.this.findViewById(R.id.imgOpe), (int) SFMobileUtil.dip2px(TodayMovementActivity.this, -65.0F), 0);
            } else if (v.getId() == R.id.lineWalkRank) {/*运动排名*/
                TodayMovementActivity.this.gotoActivity(WalkTodayRankActivity.class);
                popupWindow.dismiss();
            } else if (v.getId() == R.id.linearL_Sport_History) {/*运动历史*/
                TodayMovementActivity.this.gotoActivity(MovementHistoryActivity.class);
                popupWindow.dismiss();
            } else if (v.getId() == R.id.lineWalkHoner) {/*运动荣誉*/
                TodayMovementActivity.this.gotoActivity(MovementHonerActivity.class);
                popupWindow.dismiss();
            } else if (v.getId() == R.id.lineWalkShare) {/*分享*/
                // Runtime permissions exist only from Android 6.0 (M); below that, the share runs
                // at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When PermissionsUtil returns true, the share runs now. Otherwise it runs
                    // from onRequestPermissionsResult after the user answers the request.
                    if (PermissionsUtil.requestActivityPermission(TodayMovementActivity.this, 8)) {
                        shareTodayImage();
                    }
                } else {
                    shareTodayImage();
                }

            } else if (v.getId() == R.id.lineWalkStepCounter) {
                TodayMovementActivity.this.gotoActivity(SetHealthGoalsActivity.class);
                popupWindow.dismiss();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The image is built and shared only when PermissionsUtil judges the user's answer
        // sufficient.
        if (PermissionsUtil.requestPermissionsResult(TodayMovementActivity.this, requestCode, permissions, grantResults, "")) {
            shareTodayImage();
        }
    }

    /**
     * Snapshots gradientLayout, whose background shows the selected tab's gradient, and combines
     * it onto white with combineBitmap. It then opens the share board limited to the QQ, WEIXIN
     * and WEIXIN_CIRCLE targets. Requires popupWindow to be non-null, since it is dismissed at the
     * end.
     */
    private void shareTodayImage() {
        List<Bitmap> tempList = new ArrayList<>();
        tempList.add(SFBitMapUtil.createViewBitmap(gradientLayout));
        Bitmap bitmap = SFBitMapUtil.combineBitmap(tempList, TodayMovementActivity.this, Color.WHITE);
        new ShareAction(TodayMovementActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(TodayMovementActivity.this, bitmap))
                .setCallback(shareListener).open();
        popupWindow.dismiss();
    }

    /**
     * 友盟分享接口
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(TodayMovementActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(TodayMovementActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
            // The failure toast is shown for every error; the throwable's message is logged only
            // when one is supplied.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(TodayMovementActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };


    /**
     * Must run before initTabs fills the fragments list, or null pages would be added to the
     * adapter.
     */
    private void initFragments() {
        walkFragment = new WalkFragment();
        runFragment = new RunFragment();
    }

    /**
     * 初始化Tab数据
     */
    private void initTabs() {
        TabLayout tabLayout = ((TabLayout) findViewById(R.id.tabs));
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);

        initFragments();

        titles.add("步行");
        titles.add("跑步");

        fragments.add(walkFragment);
        fragments.add(runFragment);

        //加入Tab标题
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        //页卡适配器
        BasePageAdapter pagerAdapter = new BasePageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Position 0 gives the walk gradient and position 1 the run gradient; any other position
        // keeps the current background. The pager is then moved to the same index so the tab and
        // the page stay in step.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        gradientLayout.setBackgroundResource(R.drawable.bg_gradient_walk);
                        break;
                    case 1:
                        gradientLayout.setBackgroundResource(R.drawable.bg_gradient_run);
                        break;
                    default:
                        break;
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
