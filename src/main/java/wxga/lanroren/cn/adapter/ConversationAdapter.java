package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.Conversation;

/**
 * Rows list conversations with a sender, an unread badge, the last time and the last content.
 */
public class ConversationAdapter extends BaseAdapter {
    private Context context;
    private List<Conversation> conversations;

    public ConversationAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private class ConversationHolder {
        LinearLayout messageLine = null;
        ImageView photo = null;
        TextView fromText = null;
        LinearLayout newLine = null;
        TextView unreadCount = null;
        TextView timeText = null;
        TextView contentText = null;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View resView = view;
        ConversationHolder cHolder = null;
        if (resView == null) {
            cHolder = new ConversationHolder();
            resView = LayoutInflater.from(context).inflate(R.layout.item_conversation, null);
            cHolder.messageLine = (LinearLayout) resView.findViewById(R.id.lineMessage);
            cHolder.photo = (ImageView) resView.findViewById(R.id.imgItemPhoto);
            cHolder.newLine = (LinearLayout) resView.findViewById(R.id.lineNew);
            cHolder.unreadCount = (TextView) resView.findViewById(R.id.txtWDSL);
            cHolder.fromText = (TextView) resView.findViewById(R.id.txtFrom);
            cHolder.timeText = (TextView) resView.findViewById(R.id.txtTime);
            cHolder.contentText = (TextView) resView.findViewById(R.id.txtContent);
            resView.setTag(cHolder);
        } else {
            cHolder = (ConversationHolder) resView.getTag();
        }

        // A UID starting with "sa" marks a system message. It gets a fixed label and a local
        // drawable instead of a loaded photo. UID must not be null.
        if (conversations.get(i).getUID().startsWith("sa")) {
            cHolder.fromText.setText("系统消息");
            cHolder.photo.setImageResource(R.drawable.photo_sys);
        } else {
            cHolder.fromText.setText(SFStringUtil.formatString(6, conversations.get(i).getKHNC()));
            String photoUrl = Constant.Photo_URL + "?id=" + conversations.get(i).getPHOTO();
            Glide.with(context.getApplicationContext())
                    .load(photoUrl).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(cHolder.photo);
        }

        // The badge shows only when the unread count is positive, and counts above 9 collapse to
        // "9+", e.g. 12 shows "9+". On zero the badge is hidden and its text cleared, so a reused
        // row does not keep an old count.
        if (conversations.get(i).getWDSL() > 0) {
            cHolder.newLine.setVisibility(View.VISIBLE);
            if (conversations.get(i).getWDSL() > 9)
                cHolder.unreadCount.setText("9+");
            else
                cHolder.unreadCount.setText(String.valueOf(conversations.get(i).getWDSL()));
        } else {
            cHolder.newLine.setVisibility(View.GONE);
            cHolder.unreadCount.setText("");
        }

        // The time is set only when ZHSJ is non-empty.
        if (!TextUtils.isEmpty(conversations.get(i).getZHSJ()))
            cHolder.timeText.setText(SFDateUtil.ToDateName(conversations.get(i).getZHSJ()));
        cHolder.contentText.setText(conversations.get(i).getZHNR());
        return resView;
    }
}
