/*
 * Hosts the message list screen: a toolbar with a back arrow and a title taken from resources, a
 * list fragment in contentFrame, and a presenter joined to that fragment. The presenter is made
 * anew on every onCreate and registers itself with the fragment through setPresenter.
 */
package cn.lanroren.notify.msg;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.lanroren.notify.R;
import cn.lanroren.notify.base.BaseActivity;
import cn.lanroren.notify.util.ActivityUtils;

public class MsgListActivity extends BaseActivity {
    private Toolbar toolbar;
    private MsgListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msglist);

        // The light-status-bar flag asks for dark status bar icons; it has effect only on API 23
        // and later.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);  //Toolbar代替ActionBar，必须要加此句
        ActionBar ab = getSupportActionBar();//ActionBar所有方法都被ToolBar代替
        ab.setTitle("");      //隐藏系统标题：原来标题显示为actionbar_title内容
        ab.setHomeAsUpIndicator(R.drawable.icon_back);     //需要类似返回按钮时，需要在onOptionsItemSelected中添加对android.R.id.home处理
        ab.setDisplayHomeAsUpEnabled(true);   //需要类似返回按钮，必须加此句
        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.news);

        MsgListFragment fragment = (MsgListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        // After recreation the fragment manager has already restored the fragment, so it is reused
        // and not added a second time.
        if (fragment == null) {
            // Create the fragment
            fragment = MsgListFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(),fragment, R.id.contentFrame);
        }
        // Create the presenter
        presenter = new MsgListPresenter(this,fragment);

    }

}
