/*
 * Supplies a ViewPager with fragments and tab titles from two parallel lists given to the
 * constructor; titles needs an entry for every fragment index. instantiateItem and destroyItem
 * only delegate to the base class.
 */
package wxga.lanroren.cn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BasePageAdapter extends FragmentPagerAdapter {
    /**
     * The empty list is always replaced by the constructor argument.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments;

    public BasePageAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        this.fragments = fragmentList;
        this.titles = titleList;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
     * and rebuild it, so edits to the fragment list take effect.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
