/*
 * Hosts the single-message screen with the same toolbar setup as the list screen. It then shows a
 * detail fragment built from the title, content and action extras that the list's click handler
 * puts in the launching intent. The fragment is built only when the fragment manager holds none,
 * so after recreation the restored fragment keeps its earlier arguments. No presenter is attached
 * here.
 */
package cn.lanroren.notify.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.lanroren.notify.R;
import cn.lanroren.notify.base.BaseActivity;
import cn.lanroren.notify.util.ActivityUtils;

public class MsgOneActivity extends BaseActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgone);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);  //Toolbar代替ActionBar，必须要加此句
        ActionBar ab = getSupportActionBar();//ActionBar所有方法都被ToolBar代替
        ab.setTitle("");      //隐藏系统标题：原来标题显示为actionbar_title内容
        ab.setHomeAsUpIndicator(R.drawable.icon_back);     //需要类似返回按钮时，需要在onOptionsItemSelected中添加对android.R.id.home处理
        ab.setDisplayHomeAsUpEnabled(true);   //需要类似返回按钮，必须加此句
        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.one_news);

        MsgOneFragment fragment = (MsgOneFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        if (fragment == null) {
            // Create the fragment
            Intent intent = this.getIntent();
            fragment = MsgOneFragment.newInstance(
                    intent.getStringExtra("title"),
                    intent.getStringExtra("content"),
                    intent.getStringExtra("action")
            );
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(),fragment, R.id.contentFrame);
        }
    }

}
