/*
 * Fills a BaseAdapter list with GameInviteItem rows from item_gameinvite; each row shows an image,
 * a name, a second line and a selection checkbox. getView reuses the recycled view when one is
 * passed in, keeping the looked-up child views in a ViewHolder stored as that view's tag. Each
 * item's isMyGame flag picks one of two sets of data. A person row uses a Photo_URL image, a
 * remark or nickname and two region fields. A group row uses a Media_URL image, the group name, a
 * member count and an optional description. The checkbox only mirrors bSel, because this adapter
 * sets no listener on it.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.GameInviteItem;

public class GameInviteAdapter extends BaseAdapter {

    private Context context;

    private List<GameInviteItem> items;

    public GameInviteAdapter(Context context, List<GameInviteItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null view means there is nothing to recycle, so the layout is inflated once and its
        // lookups are cached in the tag. Otherwise the cached holder is reused, and every field
        // below is reset for the new position.
        if (view == null) {
            view = View.inflate(context, R.layout.item_gameinvite, null);
            holder = new ViewHolder();
            holder.imgPHOTO = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvRegion = (TextView) view.findViewById(R.id.tvRegion);
            holder.cbSelItem = (CheckBox) view.findViewById(R.id.cbSelItem);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        if (items.get(position).getisMyGame()) {
            Glide.with(context).load(Constant.Photo_URL + "?id=" + items.get(position).getsPHOTO()).asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.imgPHOTO);

            // TextUtils.isEmpty is true for both null and "", so sKHNC is shown whenever sKHBZ is
            // missing or blank.
            if (!TextUtils.isEmpty(items.get(position).getsKHBZ()))
                holder.tvName.setText(items.get(position).getsKHBZ());
            else
                holder.tvName.setText(items.get(position).getsKHNC());
            // String concatenation renders a null region field as the text "null".
            holder.tvRegion.setText(items.get(position).getsQY1() + " " + items.get(position).getsQY2());
            holder.cbSelItem.setChecked(items.get(position).isbSel());
        }
        else {
            Glide.with(context).load(Constant.Media_URL + "?id=" + items.get(position).getsPHOTO()).asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.imgPHOTO);
            holder.tvName.setText(items.get(position).getsGNAME());
            // With a description the line shows the count and then the description, so iCYSL 5 and
            // sGDESC "x" give "人数：5人   宣言：x"; without one it is just "人数：5人".
            if (!TextUtils.isEmpty(items.get(position).getsGDESC()))
                holder.tvRegion.setText("人数：" + items.get(position).getiCYSL() + "人   宣言：" + items.get(position).getsGDESC());
            else
                holder.tvRegion.setText("人数：" + items.get(position).getiCYSL() + "人");

            holder.cbSelItem.setChecked(items.get(position).isbSel());
        }
        return view;
    }


    /**
     * This is a plain holder of child views; its fields are public so getView can fill them
     * directly.
     */
    public class ViewHolder
    {
        public SFCircleImageView imgPHOTO;
        public TextView tvName;
        public TextView tvRegion;
        public CheckBox cbSelItem;
    }

}
