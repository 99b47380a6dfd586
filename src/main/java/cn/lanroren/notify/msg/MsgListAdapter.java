/*
 * RecyclerView adapter that shows each stored message as a row with a time label and its content.
 * It binds to the list it is given, so the fragment's later changes to that list show once
 * notifyDataSetChanged is called.
 */
package cn.lanroren.notify.msg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.notify.R;
import cn.lanroren.notify.data.db.entity.MessageDB;
import cn.lanroren.notify.util.CommonUtil;

import java.util.ArrayList;

public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.MsgViewHolder>{
    private Context context;
    /**
     * The fragment's own msgs list, held by reference and not copied.
     */
    private ArrayList<MessageDB> messages;
    private View.OnClickListener itemClickListener;

    /**
     * 构造消息列表adapter
     */
    public MsgListAdapter(Context context, ArrayList<MessageDB> messages,
                                  View.OnClickListener itemListener) {
        this.context = context;
        this.messages = messages;
        this.itemClickListener = itemListener;
    }


    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_msglist,parent, false);
        return new MsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgViewHolder holder, int position) {
        // The stored time text is parsed with the same pattern syncMessage wrote it in, and the
        // resulting date is handed to CommonUtil.ToDateName for the label.
        holder.timeText.setText(CommonUtil.ToDateName(
                CommonUtil.parseDateByFormat(
                        messages.get(position).getTime(),
                        "yyyy-MM-dd HH:mm:ss")));
        holder.contentText.setText(messages.get(position).getContent());

        // Every row shares one listener. The position stored as text is the only way the listener
        // learns which message was tapped, and it indexes the same list this adapter reads.
        holder.lineLayout.setTag(String.valueOf(position));
        holder.lineLayout.setOnClickListener(itemClickListener);

    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MsgViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lineLayout;
        private TextView timeText;
        private TextView contentText;

        public MsgViewHolder(View view) {
            super(view);
            lineLayout = (LinearLayout) view.findViewById(R.id.lineMsg);
            timeText = (TextView) view.findViewById(R.id.txtTime);
            contentText = (TextView) view.findViewById(R.id.txtContent);
        }
    }
}
