/*
 * Shows a two-tab screen of walk and run history. onCreate sets the layout, makes the status bar
 * transparent behind the title layout when StatusBarUtil reports a non-zero system type, makes
 * sure the waypoint and workout tables exist, then builds the title bar and the tabs. setupTabs
 * pairs the walk and run history fragments with their titles by index in a BasePageAdapter on a
 * non-scrolling pager, and the TabLayout is then bound to that pager.
 */
package wxga.lanroren.cn.modules.walk;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.control.SFNoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.BasePageAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.util.StatusBarUtil;

/*
@desc 显示跑步或者运动的历史记录

 */

public class MovementHistoryActivity extends BaseActivity {
    /**
     * Parallel lists: index 0 is walking and index 1 is running, and the adapter relies on each
     * title matching the fragment at the same index.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private Fragment walkFragment;
    private Fragment runFragment;

    /**
     * Only the back image is wired to this listener, so the id check always passes here and closes
     * the screen.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_history);
        if (StatusBarUtil.getSysType(MovementHistoryActivity.this) != 0) {
            StatusBarUtil.transparencyBar(MovementHistoryActivity.this, MovementHistoryActivity.this.findViewById(R.id.relTitleLay), true);
        }
        // The tables are created before any tab is built, so the history fragments can query the
        // workout table on first launch.
        DataHelper.CreateWayPointTable(MovementHistoryActivity.this);
        DataHelper.CreateWorkoutTable(MovementHistoryActivity.this);
        initTitleBar();
        setupTabs();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Sport_History);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(backClickListener);
    }

    /**
     * 创建子页面
     */
    private void createFragments() {
        walkFragment = new WalkHistoryFragment();
        runFragment = new RunHistoryFragment();
    }

    /**
     * 设置页签和滚动区域
     */
    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        SFNoScrollViewPager viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);
        // Must run before the fragments are added below, or null entries would reach the adapter.
        createFragments();
        titles.add("步行");
        titles.add("跑步");

        fragments.add(walkFragment);
        fragments.add(runFragment);

        // setupWithViewPager below removes these tabs and re-creates them from the adapter, so the
        // labels finally shown come from the adapter.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        BasePageAdapter adapter = new BasePageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
