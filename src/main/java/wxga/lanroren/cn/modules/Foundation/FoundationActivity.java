/*
 * Shows a menu screen with a back button and four tappable rows, all routed through one click
 * listener that switches on the view id. Three rows open WebViewActivity and pass, as the "url"
 * extra, Constant.WebRoot joined with a fixed page path. The fourth row goes through
 * gotoActivityWithAuth to departmentActivity and records an analytics event. initViews must run
 * after setContentView, because it looks its views up in that layout.
 */
package wxga.lanroren.cn.modules.Foundation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.modules.medicinecabinet.departmentActivity;
import wxga.lanroren.cn.util.StatusBarUtil;
import wxga.lanroren.cn.web.WebViewActivity;

public class FoundationActivity extends BaseActivity {
    //声明
    private ImageView backImage;
    private TextView titleText;
    private RelativeLayout policyOneLayout;
    private RelativeLayout policyTwoLayout;
    private RelativeLayout policyThreeLayout;
    private RelativeLayout medicineChestLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foundation);
        // A system type of 0 skips the transparent status bar, so the title bar keeps the default
        // system bar above it.
        if (StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        initViews();
    }

    /**
     * Looks up the title, back button and rows, sets the title text, and attaches the one shared
     * listener to every clickable view.
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.foundation);
        policyOneLayout = (RelativeLayout) findViewById(R.id.rlFOne);
        policyOneLayout.setOnClickListener(clickListener);
        policyTwoLayout = (RelativeLayout) findViewById(R.id.rlFTwo);
        policyTwoLayout.setOnClickListener(clickListener);
        policyThreeLayout = (RelativeLayout) findViewById(R.id.rlFThree);
        policyThreeLayout.setOnClickListener(clickListener);
        medicineChestLayout = (RelativeLayout) findViewById(R.id.rlFMedicineChest);
        medicineChestLayout.setOnClickListener(clickListener);
    }

    /**
     * As a field initializer this listener is built when the activity object is constructed,
     * before onCreate, so it already exists when initViews registers it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.rlFOne) {
                Intent intent = new Intent(FoundationActivity.this, WebViewActivity.class);
                // The extra is the WebRoot prefix plus a relative path, so every policy page
                // follows whatever host Constant.WebRoot holds.
                intent.putExtra("url", Constant.WebRoot + "mt/wxga/policy_4.html");
                startActivity(intent);
            } else if (v.getId() == R.id.rlFTwo) {
                Intent intent2 = new Intent(FoundationActivity.this, WebViewActivity.class);
                intent2.putExtra("url", Constant.WebRoot + "mt/wxga/policy_5.html");
                startActivity(intent2);
            } else if (v.getId() == R.id.rlFThree) {
                Intent intent3 = new Intent(FoundationActivity.this, WebViewActivity.class);
                intent3.putExtra("url", Constant.WebRoot + "mt/wxga/policy_7.html");
                startActivity(intent3);
            } else if (v.getId() == R.id.rlFMedicineChest) {
                // Passing null means no extras go to departmentActivity; whether it opens at all
                // is left to gotoActivityWithAuth.
                gotoActivityWithAuth(departmentActivity.class, null);
                // The analytics event is sent after that call, on every tap of this row.
                MobclickAgent.onEvent(FoundationActivity.this, "Home_YXSY");

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }
}
