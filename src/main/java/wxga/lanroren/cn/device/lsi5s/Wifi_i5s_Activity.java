/*
 * Shows the first step of the monitor's Wi-Fi setup: back and cancel both close it, and next moves
 * on to the password screen.
 */
package wxga.lanroren.cn.device.lsi5s;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class Wifi_i5s_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_i5s);
        if(StatusBarUtil.getSysType(Wifi_i5s_Activity.this) != 0) {
            StatusBarUtil.transparencyBar(Wifi_i5s_Activity.this, findViewById(R.id.relTitleLay), true);
        }

        initViews();
    }

    private void initViews(){
        ((TextView) findViewById(R.id.txtTitle)).setText("配置WIFI");
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnNext)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(clickListener);
    }

    /**
     * Next hands off to Wifi_Pw_i5s_Activity and then finishes, so this step is off the back stack
     * and backing out of the password screen skips it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack || v.getId() == R.id.btnCancel){
                finish();
            }else if(v.getId() == R.id.btnNext){
                gotoActivity(Wifi_Pw_i5s_Activity.class);
                finish();
            }
        }
    };
}
