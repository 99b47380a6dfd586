/*
 * Supplies a list view with one row per map in items, showing a thumbnail fetched from
 * Constant.Media_URL by the map's "MID", the "DJMC" text, and the first ten characters of "DJSJ",
 * or of "SCSJ" when that key is absent. Rows are recycled through a ViewHolder stored as the
 * view's tag. Each row's delete area carries its position as a tag and forwards clicks to the
 * listener given to the constructor, so that one listener can tell rows apart by reading the tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;

public class HealthGalleryAdapter extends BaseAdapter {
    private List<HashMap<String,String>> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared by every row's delete area; it is set once in the constructor.
     */
    private View.OnClickListener itemClickListener;

    public HealthGalleryAdapter(Context context, List<HashMap<String,String>> items,View.OnClickListener onClickListener) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = onClickListener;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        View view = null;
        // Only a new row is inflated and has its child views looked up; a recycled convertView
        // already carries its holder, so findViewById is skipped.
        if (convertView == null) {
            viewholder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_healthgallery, null);
            viewholder.thumb = (ImageView)view.findViewById(R.id.imgThumb);
            viewholder.titleView = (TextView)view.findViewById(R.id.txtPICMC);
            viewholder.timeView = (TextView)view.findViewById(R.id.txtSJ);
            viewholder.deleteView = (RelativeLayout)view.findViewById(R.id.rlDelete);
            view.setTag(viewholder);

        }
        else
        {
            view = convertView;
            viewholder = (ViewHolder)view.getTag();
        }
        // For a "MID" of "42" the URL becomes Media_URL + "?id=42".
        String thumb_url = Constant.Media_URL+"?id="+items.get(position).get("MID");
        // With DiskCacheStrategy.NONE nothing is written to or read from Glide's disk cache, so a
        // thumbnail not held in memory is fetched again on each bind.
        Glide.with(context.getApplicationContext())
                .load(thumb_url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(viewholder.thumb);
        viewholder.titleView.setText(items.get(position).get("DJMC"));
        // The choice rests on containsKey, not on a null value. substring(0,10) keeps the first
        // ten characters of a longer value and throws StringIndexOutOfBoundsException for a
        // shorter one.
        if(items.get(position).containsKey("DJSJ"))
        {
            viewholder.timeView.setText(items.get(position).get("DJSJ").substring(0,10));
        }
        else
        {
            viewholder.timeView.setText(items.get(position).get("SCSJ").substring(0,10));
        }
        // The position tag is set again on every bind, because a recycled row would otherwise
        // still hold the position it showed before.
        viewholder.deleteView.setTag(position);
        viewholder.deleteView.setOnClickListener(itemClickListener);
        return view;
    }
    public class ViewHolder {
        public ImageView thumb = null;
        public TextView titleView = null;
        public TextView timeView = null;
        public RelativeLayout deleteView = null;
    }


}
