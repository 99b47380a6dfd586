/*
 * Shows ChatItem entries as message rows: a fixed system photo, the time produced by
 * SFDateUtil.ToDateName from getTZSJ(), and the getTZNR() text. Rows are recycled through a
 * ViewHolder kept as the view's tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFDateUtil;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.ChatItem;

public class MessageAdapter extends BaseAdapter {
    private List<ChatItem> items;
    private LayoutInflater inflater;

    /**
     * The context is used only to obtain the LayoutInflater and is not kept.
     */
    public MessageAdapter(Context context, List<ChatItem> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        ViewHolder viewholder = null;
        // A new row is inflated and its views looked up once; later binds reuse them through the
        // tag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_message, null);
            viewholder.photoView = (ImageView)convertView.findViewById(R.id.imgItemPhoto);
            viewholder.fromView = (TextView)convertView.findViewById(R.id.txtFrom);
            viewholder.timeView = (TextView)convertView.findViewById(R.id.txtTime);
            viewholder.contentView = (TextView)convertView.findViewById(R.id.txtContent);

            convertView.setTag(viewholder);
        }
        else
        {
            viewholder = (ViewHolder)convertView.getTag();
        }



        // The photo is set on every bind, so every row shows R.drawable.photo_sys whatever the
        // item.
        viewholder.photoView.setImageResource(R.drawable.photo_sys);
        // The raw getTZSJ() value is passed through SFDateUtil.ToDateName, and the string it
        // returns is what the row shows.
        viewholder.timeView.setText(SFDateUtil.ToDateName(items.get(position).getTZSJ()));
        viewholder.contentView.setText(items.get(position).getTZNR());
        return convertView;

    }

    /**
     * Holds the row's child views so getView can refill a recycled row without searching its
     * layout.
     */
    public class ViewHolder {
        public ImageView photoView = null;
        public TextView fromView = null;
        public TextView timeView = null;
        public TextView contentView = null;
    }
}
