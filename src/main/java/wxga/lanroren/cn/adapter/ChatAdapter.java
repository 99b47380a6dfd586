/*
 * Renders chat notifications as bubbles, using the "other" layout when isSFBZ is true and the "me"
 * layout otherwise. Each row loads an avatar from Constant.Photo_URL by photo id, then shows the
 * content and a shortened time. It also parses TZCS as &-separated key=value pairs. When the first
 * pair's value is "BSXQ", both the action label and the content text become clickable, each tagged
 * with the full TZCS string for the listener given to the constructor. getItem returns null, while
 * getItemId returns the position.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.ChatItem;

public class ChatAdapter extends BaseAdapter {
    Context context = null;
    private List<ChatItem> items = null;
    LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public ChatAdapter(Context mcontext, List<ChatItem> mitems, View.OnClickListener clickListener) {
        context = mcontext;
        items = mitems;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = clickListener;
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
        return arg0;
    }

    private class ChatHolder {
        ImageView avatar = null;
        TextView contentText = null;
        TextView timeText = null;
        TextView actionText = null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The passed-in view is ignored and a row is inflated on every call, so a row never keeps
        // a holder or layout from the opposite side.
        View convertView = null;
        ChatHolder holder = new ChatHolder();
        if (items.get(position).isSFBZ()) {
            convertView = inflater.inflate(R.layout.item_otherchat, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.chatlist_image_other);
            holder.contentText = (TextView) convertView.findViewById(R.id.chatlist_text_other);
            holder.timeText = (TextView) convertView.findViewById(R.id.txtOtherTime);
            holder.actionText = (TextView) convertView.findViewById(R.id.txtOtherAct);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mechat, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.chatlist_image_me);
            holder.contentText = (TextView) convertView.findViewById(R.id.chatlist_text_me);
            holder.timeText = (TextView) convertView.findViewById(R.id.txtMeTime);
            holder.actionText = (TextView) convertView.findViewById(R.id.txtMeAct);
        }

        //头像
        String url = Constant.Photo_URL + "?id=" + items.get(position).getPHOTO();
        Glide.with(context.getApplicationContext())
                .load(url).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.avatar);
        //内容
        holder.contentText.setText(items.get(position).getTZNR());
        // TZSJ needs at least 16 characters. For a value shaped yyyy-MM-dd HH:mm:ss, indexes 5 to
        // 16 keep "MM-dd HH:mm".
        holder.timeText.setText(items.get(position).getTZSJ().substring(5, 16));
        String action = "";
        // Only the value of the first pair counts and its key is ignored. For example,
        // "act=BSXQ&id=5" splits into "act=BSXQ" and "id=5", then into "act" and "BSXQ", giving
        // action "BSXQ". A first pair with no "=" leaves action empty.
        String[] paraArray = items.get(position).getTZCS().split("&");
        if (paraArray.length > 0) {
            String[] paraArray2 = paraArray[0].split("=");
            if (paraArray2.length > 1)
                action = paraArray2[1];
        }
        if (action.equals("BSXQ")) {
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionText.setText("点击进入>>");
            // The listener reads the whole TZCS string from the clicked view's tag, so it can
            // recover every parameter, not just the action.
            holder.actionText.setTag(items.get(position).getTZCS());
            holder.actionText.setOnClickListener(clickListener);
            holder.contentText.setTag(items.get(position).getTZCS());
            holder.contentText.setOnClickListener(clickListener);
        } else {
            // Because each row is freshly inflated, no listeners from another item can remain
            // here, and only the label needs hiding.
            holder.actionText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
