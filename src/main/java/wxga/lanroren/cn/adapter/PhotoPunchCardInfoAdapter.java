/*
 * Displays a read-only grid in which each entry of paths is used as a media id. Each cell loads
 * Constant.Media_URL + "?id=" + id + "&Thumb2" as a bitmap, and cells are reused through a
 * PhotoViewHolder stored as the view's tag.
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
import wxga.lanroren.cn.base.Constant;

public class PhotoPunchCardInfoAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;

    public PhotoPunchCardInfoAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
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
        PhotoViewHolder holder;
        // Only a new cell is inflated; a recycled convertView supplies its holder through
        // getTag().
        if (convertView == null)
        {
            view = View.inflate(context, R.layout.item_photo_punch_card_info, null);
            holder = new PhotoViewHolder();
            holder.photoView = (ImageView) view.findViewById(R.id.imgItemPC);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (PhotoViewHolder) view.getTag();
        }
        // An id of "15" gives Media_URL + "?id=15&Thumb2".
        String imgUrl = Constant.Media_URL+"?id="+paths.get(position)+"&Thumb2";
        // asBitmap() loads a still bitmap, and RESULT caches the transformed image on disk so
        // redisplaying a cell at the same size reuses it.
        Glide.with(context.getApplicationContext())
                .load(imgUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.photoView);
        return view;
    }

    class PhotoViewHolder {
        ImageView photoView;
    }

}
