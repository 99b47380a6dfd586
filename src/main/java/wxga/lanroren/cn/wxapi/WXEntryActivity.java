/*
 * Receives WeChat SDK responses through the Umeng callback activity, opening the main screen after
 * a mini-program launch response and passing every other response to the inherited handling.
 */
package wxga.lanroren.cn.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import wxga.lanroren.cn.MainActivity;

public class WXEntryActivity extends WXCallbackActivity {
    
    
    @Override
    public void onResp(BaseResp resp) {
        // Response type 19 returns to the main screen; others go to the default handling
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
            // Finishing closes this callback screen so it is not left behind the newly started
            // main screen.
            this.finish();
        } else {
            super.onResp(resp);
        }
    }
}
