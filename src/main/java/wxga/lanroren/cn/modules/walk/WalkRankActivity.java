/*
 * Hosts a two-tab ranking screen, walking then running, where each tab is a WalkRankFragment. The
 * GPID extra (0 when absent) chooses the title: 0 gives the walk rank and anything else the circle
 * rank. The same value is passed to both fragments, each with its own TJXM and IsShow.
 */
package wxga.lanroren.cn.modules.walk;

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

public class WalkRankActivity extends BaseActivity {
    private int groupId = 0;
    private List<String> tabTitles = new ArrayList<String>();
    private List<Fragment> tabFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_walktodayrank);
        // The title bar is made transparent only when getSysType returns nonzero.
        if(StatusBarUtil.getSysType(this)!=0){
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        }
        // Must be read before initTabs, which copies it into both fragment bundles.
        this.groupId = this.getIntent().getIntExtra("GPID",0);
        this.initTitleBar();
        this.initTabs();
    }

    private void initTitleBar(){
        ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalkRankActivity.this.finish();
            }
        });
        TextView tvTitle=(TextView)findViewById(R.id.txtTitle);
        TextView tvOperate=(TextView)findViewById(R.id.tvOpe);
        tvOperate.setVisibility(View.GONE);
        // Reads the same extra again, so the value matches the one set in onCreate.
        groupId=this.getIntent().getIntExtra("GPID",0);
        if (groupId==0){
            tvTitle.setText(R.string.WalkRank);
        }else{
            tvTitle.setText(R.string.CircleRank);
        }
    }

    private void initTabs(){
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabs);
        ViewPager vPager = (ViewPager)findViewById(R.id.vPager);
        Bundle bundle = new Bundle();
        bundle.putInt("GPID",groupId);
        // The walking tab gets TJXM 1 and IsShow true. The running tab below uses the same keys
        // but gets TJXM 13 and IsShow false.
        bundle.putInt("TJXM",1);
        bundle.putBoolean("IsShow",true);
        bundle.putBoolean("IsAllLoad",true);
        Fragment f = new WalkRankFragment();
        f.setArguments(bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("GPID",groupId);
        bundle2.putInt("TJXM",13);
        bundle2.putBoolean("IsShow",false);
        bundle2.putBoolean("IsAllLoad",true);
        Fragment f2 = new WalkRankFragment();
        f2.setArguments(bundle2);

        // Titles and fragments are passed together to the adapter, so both lists must be added in
        // the same order.
        this.tabTitles.add("步行");
        this.tabTitles.add("跑步");
        this.tabFragments.add(f);
        this.tabFragments.add(f2);

        tabLayout.setPadding(0,0,0,4);
        tabLayout.addTab(tabLayout.newTab().setText(this.tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(this.tabTitles.get(1)));
        vPager.setAdapter(new BasePageAdapter(getSupportFragmentManager(),this.tabFragments,this.tabTitles));
        tabLayout.setupWithViewPager(vPager);
    }
}
