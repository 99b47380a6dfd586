/*
 * Binds JKCBItem entries to RecyclerView cards that show a cover image loaded from getFMTP(), plus
 * title, summary and category text. Tapping a card builds a map whose "url" is
 * Constant.JKCB_Detials_URL followed by the item's ID. That map goes to the hosting MainActivity's
 * gotoActivityWithAuth, which opens BridgeWebViewActivity. The context given to the constructor
 * must therefore be a MainActivity, or the cast in the click handler throws ClassCastException.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.JKCBItem;
import wxga.lanroren.cn.web.BridgeWebViewActivity;

public class JKCBAdapter extends RecyclerView.Adapter<JKCBAdapter.JKCBViewHolder>{

    private Context context;
    private List<JKCBItem> items;

    public JKCBAdapter(Context context,List<JKCBItem> items)
    {
        this.context = context;
        this.items = items;
    }
    @Override
    public JKCBViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the RecyclerView's layout
        // params while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_jkcb, parent, false);
        JKCBViewHolder holder = new JKCBViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(JKCBAdapter.JKCBViewHolder holder, int position) {
        // Loading through the application context ties the request to the application's lifecycle
        // rather than to the activity's.
        Glide.with(context.getApplicationContext())
                .load(items.get(position).getFMTP())
                .into(holder.imageView);
        holder.titleView.setText(items.get(position).getNRBT());
        holder.subtitleView.setText(items.get(position).getNRZY());
        holder.categoryView.setText(items.get(position).getCSFL());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class JKCBViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView categoryView;
        private LinearLayout container;

        public JKCBViewHolder(final View view) {
            super(view);
            imageView = (ImageView)view.findViewById(R.id.imgTP);
            categoryView = (TextView)view.findViewById(R.id.txtCSFL);
            titleView = (TextView)view.findViewById(R.id.txtTitle);
            subtitleView = (TextView)view.findViewById(R.id.txtSubTitle);
            container = (LinearLayout)view.findViewById(R.id.llJKCB);
            // The listener is attached once per holder, not on each bind, so it looks up the item
            // through getLayoutPosition() when the click happens instead of capturing a position.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap hashMap = new HashMap();
                    // For an item with ID 7 the url is JKCB_Detials_URL + "7". The ID is appended
                    // directly, so any separator has to be part of the constant.
                    hashMap.put("url", Constant.JKCB_Detials_URL+items.get(getLayoutPosition()).getID());
                    ((MainActivity)context).gotoActivityWithAuth(BridgeWebViewActivity.class, hashMap);
                }
            });
        }
    }

}
