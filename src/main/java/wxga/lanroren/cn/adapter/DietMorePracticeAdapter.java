/*
 * Shows a list of dishes, each a string map whose "CPMC" entry is the name and whose "CPTP" entry
 * is an image id fetched from the media server through Glide. Row views are inflated once and
 * reused through a ViewHolder tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;

public class DietMorePracticeAdapter extends BaseAdapter{
    private Context context;
    private List<HashMap<String, String>> items;

    public DietMorePracticeAdapter(Context context, List<HashMap<String, String>> items){
        this.context = context;
        this.items = items;
    }

    public class ViewHolder{
        private TextView nameText;
        private ImageView picture;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, not values from the map.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_dietmorepractice, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtCPMC);
            holder.picture = (ImageView) convertView.findViewById(R.id.imgCPTP);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(items.get(position).get("CPMC"));
        // The URL is Constant.Media_URL, then "?id=", then the CPTP value, e.g. id 15 gives
        // Media_URL?id=15. Glide gets the application context, so the load is not bound to the
        // activity's lifecycle; pic_empty shows until the bitmap arrives.
        Glide.with(context.getApplicationContext())
                .load(Constant.Media_URL + "?id=" + items.get(position).get("CPTP"))
                .asBitmap()
                .placeholder(R.drawable.pic_empty)
                .into(holder.picture);
        return convertView;
    }
}
