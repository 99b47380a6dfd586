/*
 * Lists PointsDetailItem records as rows showing getJFLX(), getJFSL() and getLJJF(), with
 * getJFSJ() split into a date part and a time part. Rows are recycled through a ViewHolder kept as
 * the view's tag, and getItem returns the record at the position.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.PointsDetailItem;

public class PointsDetailAdapter extends BaseAdapter {
    private List<PointsDetailItem> items;
    private LayoutInflater inflater;

    public PointsDetailAdapter(List<PointsDetailItem> items,Context context)
    {
        super();
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Caches the five TextViews of a row so a recycled row is refilled without further lookups.
     */
    public class ViewHolder {
        TextView tradingItemView = null;
        TextView amountView = null;
        TextView balanceView = null;
        TextView dateView = null;
        TextView timeView = null;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        // A new row is inflated and its views looked up once; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_pointsdetail, null);
            viewholder.balanceView = (TextView) convertView.findViewById(R.id.txtBalance);
            viewholder.amountView = (TextView) convertView.findViewById(R.id.txtRevenueExpenditure);
            viewholder.tradingItemView = (TextView) convertView.findViewById(R.id.txtTradingItems);
            viewholder.dateView = (TextView) convertView.findViewById(R.id.txtDate);
            viewholder.timeView = (TextView) convertView.findViewById(R.id.txtTime);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        viewholder.tradingItemView.setText(items.get(position).getJFLX());
        viewholder.amountView.setText(items.get(position).getJFSL());
        viewholder.balanceView.setText(String.valueOf(items.get(position).getLJJF()));
        // getJFSJ() must contain a space. The text before the first space loses its first two
        // characters: "abcdefghij klm" gives "cdefghij" here and "klm" on the next line. Without a
        // space, index [1] throws ArrayIndexOutOfBoundsException, and a date part shorter than two
        // characters makes substring throw.
        viewholder.dateView.setText(items.get(position).getJFSJ().split(" ")[0].substring(2));
        viewholder.timeView.setText(items.get(position).getJFSJ().split(" ")[1]);
        return convertView;
    }
}
