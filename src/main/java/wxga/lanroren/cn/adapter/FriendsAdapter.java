/*
 * Binds FriendsItem entries to ListView rows with a photo, a gender icon, a display name, an area
 * text and a delete button. Every field is set again on each bind, so a recycled row keeps nothing
 * from its previous friend. The delete button appears only when a click listener was passed in.
 * That one listener serves all rows and tells them apart by the position stored in the button's
 * tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.FriendsItem;

public class FriendsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FriendsItem> friends;
    private View.OnClickListener clickListener;

    public FriendsAdapter(Context context, List<FriendsItem> friends, View.OnClickListener clickListener) {
        this.context = context;
        this.friends = friends;
        this.clickListener = clickListener;
        // The inflater is obtained once here and reused for each new row in getView.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public FriendsItem getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_friends, null);
            holder.gender = (ImageView) view.findViewById(R.id.imgKHXB);
            holder.photo = (SFCircleImageView) view.findViewById(R.id.imgPhoto);
            holder.nickname = (TextView) view.findViewById(R.id.txtKHNC);
            holder.area = (TextView) view.findViewById(R.id.txtQY);
            holder.deleteButton = (ImageView) view.findViewById(R.id.imgDelFriend);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        //加载照片
        Glide.with(context.getApplicationContext()).load(Constant.Photo_URL + "?id=" + friends.get(position).getsPHOTO()).asBitmap().placeholder(R.drawable.photo1).into(holder.photo);

        //加载性别
        if (friends.get(position).getiKHXB() == 1) {
            // Only an iKHXB of exactly 1 picks icon_male; any other value falls to icon_female.
            holder.gender.setBackgroundResource(R.drawable.icon_male);
        } else {
            holder.gender.setBackgroundResource(R.drawable.icon_female);
        }

        //加载昵称
        if (TextUtils.isEmpty(friends.get(position).getsKHBZ())) {
            // sKHBZ wins whenever it is non-empty; TextUtils.isEmpty treats null and "" alike.
            // Otherwise sKHNC is shown. Either way the text goes through SFStringUtil.formatString
            // with 6.
            holder.nickname.setText(SFStringUtil.formatString(6, friends.get(position).getsKHNC()));
        } else {
            holder.nickname.setText(SFStringUtil.formatString(6, friends.get(position).getsKHBZ()));
        }

        //加载区域
        holder.area.setText(friends.get(position).getsQY());

        //删除好友按钮
        if (clickListener != null) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            // The position is stored as a String, so the listener must read the tag as a String
            // and parse it. The tag is reset on every bind because a recycled button would
            // otherwise keep the position of its old row.
            holder.deleteButton.setTag(String.valueOf(position));
            holder.deleteButton.setOnClickListener(clickListener);
        } else {
            // GONE, unlike INVISIBLE, also removes the button's space from the row.
            holder.deleteButton.setVisibility(View.GONE);
        }

        return view;
    }

    private class ViewHolder {

        public SFCircleImageView photo = null;
        public ImageView gender = null;
        public TextView nickname = null;
        public TextView area = null;
        public ImageView deleteButton = null;
    }

}
