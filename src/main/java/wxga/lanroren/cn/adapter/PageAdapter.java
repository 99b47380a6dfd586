/*
 * Serves a fixed list of Fragments to a ViewPager through FragmentPagerAdapter, with a parallel
 * list of page titles indexed by the same position.
 */
package wxga.lanroren.cn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    /**
     * The empty list is replaced in the constructor by the caller's list.
     */
    private List<String> titles = new ArrayList<String>();

    public PageAdapter(FragmentManager fm, List<Fragment> fragments,List<String>titles) {

        super(fm);

        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * @see FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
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
        // titles needs an entry for every fragment position, or this throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }

    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every current page as removed whenever
        // notifyDataSetChanged is called, so each page is destroyed and instantiated again.
        return PagerAdapter.POSITION_NONE;
    }
}
