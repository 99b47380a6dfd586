/*
 * Shows the first step of the S5 Wi-Fi setup: the back and cancel controls close the screen, and
 * the next button opens Wifi_Pw_s5_Activity and then closes this screen.
 */
package wxga.lanroren.cn.device.lss5;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class Wifi_s5_Activity extends BaseActivity {
    /**
     * 重写初始化活动窗口方法
     * @param savedInstanceState 活动编辑数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_s5);
        // The status bar is made transparent over the title layout only when StatusBarUtil reports
        // a nonzero system type.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        }
        initViews();
    }
    /**
     * 利用OnClickListener设置无弹出消息框的事件
     */
    private View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((view.getId() == R.id.imgBack)||(view.getId() == R.id.btnCancel)) {
                finish();
            } else if(view.getId() == R.id.btnNext){
                // The password step is started before finish(), and finish() then removes this
                // screen from the back stack, so going back from the next step does not return
                // here.
                gotoActivity(Wifi_Pw_s5_Activity.class);
                finish();
            }
        }
    };
    /**
     * 初始化页面布局
     */
    private void initViews() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("配置WIFI");
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);
        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(clickListener);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(clickListener);
    }
}
