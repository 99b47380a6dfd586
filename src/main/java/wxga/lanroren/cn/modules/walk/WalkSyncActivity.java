package wxga.lanroren.cn.modules.walk;

import wxga.lanroren.cn.base.BaseActivity;

/**
 * 同步
 */
public class WalkSyncActivity extends BaseActivity {
}
