/*
 * Shows GameCommentItem entries in a ListView. Each row has a Glide-loaded avatar, sKHNC, the
 * sPLSJ time passed through SFDateUtil.ToDateName, and the sPLNR text. Row views are recycled with
 * a ViewHolder stored in their tag, and every field is rewritten on each call.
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
import wxga.lanroren.cn.model.GameCommentItem;

public class GameCommentAdapter extends BaseAdapter {

    private Context context;

    private List<GameCommentItem> comments = new ArrayList<GameCommentItem>();

    public GameCommentAdapter(Context context, List<GameCommentItem> comments) {
        this.context = context;
        this.comments = comments;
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
        View view;
        ViewHolder holder;
        // New rows are inflated only when none is recycled. A recycled view is assumed to carry
        // the ViewHolder set by this branch.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_gamecomment, null);
            holder.avatar = (SFCircleImageView) view.findViewById(R.id.imgPhoto);
            holder.name = (TextView) view.findViewById(R.id.tvName);
            holder.date = (TextView) view.findViewById(R.id.tvDate);
            holder.reply = (TextView) view.findViewById(R.id.tvReply);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // The avatar URL is Constant.Photo_URL plus "?id=" and sPHOTO. icon_default shows until
        // the bitmap arrives, and into() on a recycled view replaces the previous row's request.
        // Glide is bound to the passed Context here, so loads follow that context's lifecycle.
        Glide.with(context).load(Constant.Photo_URL + "?id=" + comments.get(position).getsPHOTO())
                .asBitmap()
                .placeholder(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.avatar);
        // Name, date and reply are set unconditionally, so recycled rows never show text left from
        // another comment.
        holder.name.setText(comments.get(position).getsKHNC());
        holder.date.setText(SFDateUtil.ToDateName(comments.get(position).getsPLSJ()));
        holder.reply.setText(comments.get(position).getsPLNR());
        return view;
    }

    public class ViewHolder {
        SFCircleImageView avatar;
        TextView name;
        TextView date;
        TextView reply;
    }
}
