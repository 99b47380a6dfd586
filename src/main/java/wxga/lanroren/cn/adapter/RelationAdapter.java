/*
 * Pages a fixed list of prebuilt Views in a ViewPager. Each page object is the View itself, which
 * is why isViewFromObject compares by identity.
 */
package wxga.lanroren.cn.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RelationAdapter extends PagerAdapter {
    public List<View> mListViews;

    public RelationAdapter(List<View> mListViews) {
        this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
    }

    @Override
    public int getCount() {
        return mListViews.size();// 返回页卡的数量
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // A View can have only one parent, so a view still attached elsewhere is removed
            // first; otherwise addView would throw. Exceptions from either path are only printed,
            // and the view is still returned.
            if (mListViews.get(position).getParent() == null) {
                container.addView(mListViews.get(position));
            } else {
                ((ViewGroup) mListViews.get(position).getParent())
                        .removeView(mListViews.get(position));
                container.addView(mListViews.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mListViews.get(position));// 删除页卡
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Parcelable saveState() {
        // Returns null, so ViewPager has no adapter state to hand back to restoreState.
        return null;
    }
}
