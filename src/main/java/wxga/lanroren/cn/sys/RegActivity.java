package wxga.lanroren.cn.sys;

import android.os.Bundle;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;

/**
 * Hosts RegFragment (registration by SMS code), which needs a BaseActivity and finishes it once
 * the guide starts; opened from the log-in screen's "注册新账号".
 */
public class RegActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
    }
}
