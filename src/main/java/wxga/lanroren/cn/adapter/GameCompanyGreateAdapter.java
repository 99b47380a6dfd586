/*
 * Backs a RecyclerView of RGameItem rows. Each row shows an icon from Constant.Media_URL, sGNAME,
 * a participant line and a checkbox copied from bChecked. A single click listener sits on each
 * row's llGame and learns the row from the Integer position in that view's tag. The checkbox
 * reflects bChecked only when the row is bound, so a changed bChecked shows once that row is
 * rebound.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.RGameItem;

public class GameCompanyGreateAdapter extends RecyclerView.Adapter<GameCompanyGreateAdapter.MyViewHolder> {

    private Context context;

    private List<RGameItem> items;

    private View.OnClickListener clickListener;

    public GameCompanyGreateAdapter(Context context, List<RGameItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the item RecyclerView layout
        // params without attaching it here.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gamecompanycreate, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        //加载图片
        Glide.with(context).load(Constant.Media_URL + "?id=" + items.get(position).getsICON())
                .asBitmap()
                .placeholder(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.imgPHOTO);
        //加载名字
        holder.tvName.setText(items.get(position).getsGNAME());
        //加载人数
        if (items.get(position).getiSLXZ() == 0) {
            // An iSLXZ of 0 prints "/无限制". Any other limit is appended after the grey slash,
            // outside the font tags. So iCYSL 4 with iSLXZ 8 reads grey "人数 ", colored "4", grey
            // "/" and "8" in the default color.
            holder.tvPeopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数 </font><font color='#FF9561'>" + items.get(position).getiCYSL() + "</font><font color='#AAAAAA'>/无限制</font>"));
        } else {
            holder.tvPeopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数 </font><font color='#FF9561'>" + items.get(position).getiCYSL() + "</font><font color='#AAAAAA'>/</font>" + items.get(position).getiSLXZ()));
        }

        //加载选中状态
        holder.cbSelItem.setChecked(items.get(position).getbChecked());
        // The checkbox is set from bChecked on every bind so a recycled holder doesn't show
        // another row's state. The position tag is what the llGame listener reads.
        holder.llGame.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public SFCircleImageView imgPHOTO;

        public TextView tvName;

        public TextView tvPeopleNum;

        public CheckBox cbSelItem;

        public LinearLayout llGame;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgPHOTO = (SFCircleImageView) itemView.findViewById(R.id.imgPHOTO);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPeopleNum = (TextView) itemView.findViewById(R.id.tvPeopleNum);
            cbSelItem = (CheckBox) itemView.findViewById(R.id.cbSelItem);
            llGame = (LinearLayout) itemView.findViewById(R.id.llGame);
            // The listener is attached when the holder is created rather than per bind, keeping
            // one registration per reused view.
            llGame.setOnClickListener(clickListener);
        }
    }
}
