/*
 * Lists PointsRuleItem entries as numbered rules. Each row shows a 1-based index followed by "、",
 * together with getsJFMC() and getsGZSM(). Rows are recycled through a ViewHolder kept as the
 * view's tag, and getItem returns the item at the position.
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
import wxga.lanroren.cn.model.PointsRuleItem;

public class PointsRuleAdapter extends BaseAdapter {
    Context context;
    List<PointsRuleItem> items;
    LayoutInflater inflater;

    public PointsRuleAdapter(Context context, List<PointsRuleItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * Keeps the row's three TextViews so getView can refill a recycled row directly.
     */
    public class ViewHolder {
        public TextView txtGZMC = null;
        public TextView txtRuleRowID = null;
        public TextView txtGZSM = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        // Only a new row is inflated and wired to a holder; a recycled convertView already has one
        // in its tag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_pointsrule, null);
            viewholder.txtGZMC = (TextView) convertView.findViewById(R.id.txtGZMC);
            viewholder.txtRuleRowID = (TextView) convertView.findViewById(R.id.txtRuleRowID);
            viewholder.txtGZSM = (TextView) convertView.findViewById(R.id.txtGZSM);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Position 0 shows "1、" and position 4 shows "5、". The number follows list order, not any
        // field of the item.
        viewholder.txtRuleRowID.setText((position + 1) + "、");
        viewholder.txtGZMC.setText(items.get(position).getsJFMC());
        viewholder.txtGZSM.setText(items.get(position).getsGZSM());
        return convertView;
    }
}
