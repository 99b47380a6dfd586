/*
 * Lists diet plan history entries as single text rows, each showing the "CJRQ" entry of its string
 * map; rows are reused through a ViewHolder stored as the view tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;

public class DietProgrammeHistoryAdapter extends BaseAdapter{
    private Context context;
    private List<HashMap<String, String>> items;
    public class ViewHolder{
        private TextView dateText;
    }

    public DietProgrammeHistoryAdapter(Context context, List<HashMap<String, String>> items){
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the backing map, so a click handler can read the entry's other fields.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_dietprogrammehis, null);
            holder.dateText = (TextView) convertView.findViewById(R.id.txtCPSJ);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // A map without "CJRQ" yields null, which empties a reused row's text instead of leaving
        // the previous entry's.
        holder.dateText.setText(items.get(position).get("CJRQ"));
        return convertView;
    }
}
