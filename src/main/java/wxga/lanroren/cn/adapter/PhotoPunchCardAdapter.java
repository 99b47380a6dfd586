/*
 * Backs a picture grid that shows up to nine images from paths. While fewer than nine are chosen,
 * it also shows one trailing add cell. Each image cell shows a delete icon tagged with its
 * position, and clicks on that icon go to the listener passed in. The add cell hides the icon.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import wxga.lanroren.cn.R;

public class PhotoPunchCardAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;
    private View.OnClickListener itemClickListener;

    public PhotoPunchCardAdapter(Context context, List<String> paths,View.OnClickListener onClickListener) {
        this.context = context;
        this.paths = paths;
        this.itemClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // With 3 paths the grid has 4 cells, the last being the add cell. With 9 or more paths it
        // is capped at 9 and no add cell appears.
        if(paths.size() < 9)
        {
            return paths.size() + 1;
        }
        else
        {
            return 9;
        }
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A new view is inflated on every call and convertView is ignored, so no image, background
        // or visibility state carries over from another cell.
        view = View.inflate(context, R.layout.item_healthpic, null);
        ImageView photoView = (ImageView) view.findViewById(R.id.imgItemPC);
        ImageView deleteView = (ImageView)view.findViewById(R.id.imgDel);
        // The position equal to paths.size() exists only while fewer than nine paths are held, and
        // it is the trailing add cell.
        if (position == paths.size() && paths.size() < 9) {
            photoView.setBackgroundResource(R.drawable.add_pic);
            deleteView.setVisibility(View.GONE);
        }
        else
        {
            deleteView.setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext())
                    .load(paths.get(position))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(photoView);
        }
        // The add cell's delete icon also gets the tag and listener, but it is GONE and cannot be
        // tapped.
        deleteView.setTag(position);
        deleteView.setOnClickListener(itemClickListener);
        return view;
    }


}
