/*
 * Shows the About screen. It sets the title and a version label of "V" followed by the app's
 * version name, and the back image closes the activity.
 */
package wxga.lanroren.cn.sys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFMobileUtil;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class AboutActivity extends BaseActivity {
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Only the back image's id leads to an action. Clicks from other views sharing this
            // listener do nothing.
            int id = v.getId();
            if (id == R.id.imgBack){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (StatusBarUtil.getSysType(this) !=0)
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        initViews();
    }

    /**
     * 界面初始化
     */
    private void initViews(){
        ((ImageView)findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        ((ImageView)findViewById(R.id.imgAbout)).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.txtTitle)).setText(R.string.About);
        ((TextView)findViewById(R.id.txtVersion)).setText("V"+ SFMobileUtil.getVersionName(getBaseContext()));
    }
}
