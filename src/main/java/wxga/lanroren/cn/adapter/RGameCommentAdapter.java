/*
 * Shows RGameCommentItem entries in a ListView, one item_gamecomment row each with avatar,
 * getsKHNC() name, a date and the getsZTNR() text. Rows are reused through a ViewHolder kept as
 * the row tag, so only new rows are inflated and searched for child views. Every call then rebinds
 * all four views from the comment at that position.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.RGameCommentItem;

public class RGameCommentAdapter extends BaseAdapter {
    private List<RGameCommentItem> comments = new ArrayList<>();
    private Context context;

    public RGameCommentAdapter(Context context, List<RGameCommentItem> items) {
        this.context = context;
        comments = items;
    }

    @Override
    public int getCount() {
        return comments.size();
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
        ViewHolder viewHolder;
        // The holder is filled before setTag, so a recycled row already carries every view
        // reference.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_gamecomment,
                    null);
            viewHolder.photo = (SFCircleImageView) convertView
                    .findViewById(R.id.imgPhoto);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.tvName);
            viewHolder.date = (TextView) convertView
                    .findViewById(R.id.tvDate);
            viewHolder.reply = (TextView) convertView
                    .findViewById(R.id.tvReply);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar URL is Photo_URL + "?id=" + getsPHOTO(), with icon_default shown until the
        // bitmap loads.
        Glide.with(context).load(Constant.Photo_URL+"?id="+comments.get(position).getsPHOTO()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.photo);
        viewHolder.name.setText(comments.get(position).getsKHNC());
        // getsFTSJ() is passed through SFDateUtil.ToDateName before display rather than shown raw.
        viewHolder.date.setText(SFDateUtil.ToDateName(comments.get(position).getsFTSJ()));
        viewHolder.reply.setText(comments.get(position).getsZTNR());

        return convertView;
    }



    /**
     * Holds the four child views so rebinding skips findViewById.
     */
    public class ViewHolder {
        SFCircleImageView photo;
        TextView name, date, reply;
    }
}
