/*
 * Shows RGameItem records in a ListView, one item_rgame row each. getView reuses rows the list
 * hands back, keeping their child views in a ViewHolder stored as the row tag, then fills icon,
 * name, creator tag, member count and the getsKHNC() line from the item at that position. The
 * constructor keeps the given list itself, so later changes to it appear once the list redraws.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.RGameItem;

public class RGameAdapter extends BaseAdapter {
    private List<RGameItem> gameItems = new ArrayList<>();

    private Context context;

    public RGameAdapter(Context context, List<RGameItem> gameItems) {
        this.context = context;
        this.gameItems = gameItems;
    }

    @Override
    public int getCount() {
        return gameItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and searched for child views; a recycled row gets its holder
        // back from the tag set here.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_rgame, null);
            viewHolder = new ViewHolder();
            viewHolder.gameName = (TextView) convertView
                    .findViewById(R.id.tvGameName);
             viewHolder.creatorTag = (TextView) convertView
                    .findViewById(R.id.tvCreateGame);
            viewHolder.peopleNum = (TextView) convertView
                    .findViewById(R.id.tvPeopleNum);
            viewHolder.leaderName = (TextView) convertView
                    .findViewById(R.id.tvKHNC);
            viewHolder.photo = (SFCircleImageView) convertView
                    .findViewById(R.id.imgPHOTO);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon URL is Media_URL + "?id=" + getsICON(); icon_default shows until the bitmap
        // arrives.
        Glide.with(context).load(Constant.Media_URL+"?id="+gameItems.get(position).getsICON()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.photo);
        viewHolder.gameName.setText(gameItems.get(position).getsGNAME());
        // Both branches set visibility because a recycled row still holds the previous item's
        // state.
        if (gameItems.get(position).getbSELF()) {
            viewHolder.creatorTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.creatorTag.setVisibility(View.GONE);
        }
        // A getiSLXZ() of 0 prints "/无限制"; otherwise the number follows the slash: getiCYSL() 3
        // and getiSLXZ() 10 give "人数：3/10", with 3 in #FF9561 and 10 outside any font tag, so in
        // the view's own color.
        if (gameItems.get(position).getiSLXZ() == 0) {
            viewHolder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>" + "人数：" + "</font>" + "<font color='#FF9561'>" + gameItems.get(position).getiCYSL() + "</font>" + "<font color='#AAAAAA'>" + "/无限制" + "</font>"));
        } else {
            viewHolder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>" + "人数：" + "</font>" + "<font color='#FF9561'>" + gameItems.get(position).getiCYSL() + "</font>" + "<font color='#AAAAAA'>" + "/" + "</font>" + gameItems.get(position).getiSLXZ()));
        }
        viewHolder.leaderName.setText("团长:" + gameItems.get(position).getsKHNC());

        return convertView;
    }

    public class ViewHolder {
        TextView gameName,leaderName, creatorTag, peopleNum;
        SFCircleImageView photo;
    }
}
