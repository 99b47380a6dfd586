/*
 * Hosts today's step ranking as two swipeable pages, walking and running, each a
 * WalkTodayRankFragment. initHeader reads the group id and the starting tab from the Intent and
 * sets the title. It must run before initTabs, which passes that group id into both fragments'
 * arguments. The top-right action opens WalkRankActivity for the same group, choosing its ranking
 * type from the page currently shown.
 */
package wxga.lanroren.cn.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.BasePageAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 今日排名
 */
public class WalkTodayRankActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * groupId 0 means no group, giving the plain title and no group filter; any other value is
     * passed to the fragments and to WalkRankActivity. tabIndex picks the page shown first.
     */
    private int groupId = 0, tabIndex = 0;
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    //function：设置布局资源文件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walktodayrank);
        //沉浸式状态栏
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        initHeader();
        initTabs();
    }

    //function：初始化标题栏
    private void initHeader() {
        ImageView btnReturn = (ImageView) findViewById(R.id.imgBack);
        btnReturn.setOnClickListener(clickListener);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtOpe = (TextView) findViewById(R.id.tvOpe);
        txtOpe.setText(R.string.WalkRank2);//设置右上角文字内容
        txtOpe.setOnClickListener(clickListener);

        groupId = getIntent().getIntExtra("GPID", 0);
        tabIndex = getIntent().getIntExtra("iTab", 0);

        //设置标题
        if (groupId == 0) {
            txtTitle.setText(R.string.WalkTodayRank);
        } else {
            txtTitle.setText(R.string.CircleTodayRank);
        }
    }

    //function：初始化tab
    private void initTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vPager);

        Bundle stepBundle = new Bundle();
        stepBundle.putInt("GPID", groupId);
        // TJXM 1 is the walking ranking; IsShow true makes this page show a loading dialog on its
        // first load, while the running page (TJXM 13) loads without one.
        stepBundle.putInt("TJXM", 1);
        stepBundle.putBoolean("IsShow", true);
        stepBundle.putBoolean("IsAllLoad", true);

        WalkTodayRankFragment walkStepFragment = new WalkTodayRankFragment();
        walkStepFragment.setArguments(stepBundle);

        Bundle runBundle = new Bundle();
        runBundle.putInt("GPID", groupId);
        runBundle.putInt("TJXM", 13);
        runBundle.putBoolean("IsShow", false);
        runBundle.putBoolean("IsAllLoad", true);

        WalkTodayRankFragment runStepFragment = new WalkTodayRankFragment();
        runStepFragment.setArguments(runBundle);

        titles.add("步行");//添加标题
        titles.add("跑步");

        fragments.add(walkStepFragment); //对应的用于被viewPager切换显示的fragment
        fragments.add(runStepFragment);

        //设置底部间距
        tabLayout.setPadding(0, 0, 0, 2);
        //添加标签tab---顺序决定tab的排列顺序
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        //关联
        BasePageAdapter pageAdapter = new BasePageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pageAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Jumps to the requested page without animation; ViewPager clamps an index outside 0..1 to
        // the nearest page.
        viewPager.setCurrentItem(tabIndex, false);
    }

    //function：处理各控件触发事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                WalkTodayRankActivity.this.finish();
            } else if (v.getId() == R.id.tvOpe) {
                Intent intent = new Intent(WalkTodayRankActivity.this, WalkRankActivity.class);
                intent.putExtra("GPID", groupId);

                // Page 0 (walking) opens the full ranking with TJXM 4, not the 1 its fragment
                // uses; page 1 keeps 13.
                if (viewPager.getCurrentItem() == 0) {
                    intent.putExtra("TJXM", 4);
                } else {
                    intent.putExtra("TJXM", 13);
                }

                startActivity(intent);
            }
        }
    };
}
