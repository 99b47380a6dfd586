package cn.lanroren.notify.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the module's screens (MsgListActivity, MsgOneActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
