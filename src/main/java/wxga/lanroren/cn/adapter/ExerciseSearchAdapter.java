/*
 * Lists ExerciseSearchData.ExerciseSearchDataInfo entries, each as a round icon fetched by Glide
 * plus the YDMC text. Row views are reused through a ViewHolder stored in the view's tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.ExerciseSearchData;

public class ExerciseSearchAdapter extends BaseAdapter {
    private Float factor;
    private Context context;
    private ArrayList<ExerciseSearchData.ExerciseSearchDataInfo> items;

    public ExerciseSearchAdapter(Context context, ArrayList<ExerciseSearchData.ExerciseSearchDataInfo> items, Float factor) {
        this.context = context;
        this.factor = factor;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated only when nothing is recycled. The else branch assumes every
        // recycled view came from here and carries a ViewHolder tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_exercise_search, null);
            holder = new ViewHolder();
            holder.image = (SFCircleImageView) convertView.findViewById(R.id.imgMID);
            holder.title = (TextView) convertView.findViewById(R.id.txtSSMC);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The URL is Constant.Media_URL plus "?id=" and the row's ICON. Using the application
        // context ties the load to the app, not to one screen. DiskCacheStrategy.SOURCE keeps the
        // downloaded source, so rows scrolling back in are not fetched again. Calling into() on a
        // recycled ImageView replaces that view's earlier request.
        Glide.with(context.getApplicationContext()).load(Constant.Media_URL + "?id=" + items.get(position).ICON)
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.image);
        holder.title.setText(items.get(position).YDMC);
        return convertView;
    }

    class ViewHolder {
        SFCircleImageView image;
        TextView title;
    }
}
