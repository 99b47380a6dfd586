/*
 * Displays a list of strings, one per row, in the item_calories_analysis layout. Row views are
 * reused through a ContentViewHolder kept as each view's tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;

public class TrophicAnalysisAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty list set here is replaced by the constructor argument, so the adapter keeps the
     * caller's list itself rather than a copy.
     */
    private List<String> items = new ArrayList<>();

    public TrophicAnalysisAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position; only getCount and getView
     * read the list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContentViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_calories_analysis, null);

            holder = new ContentViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.tvContent);

            convertView.setTag(holder);
        } else {
            holder = (ContentViewHolder) convertView.getTag();
        }

        holder.contentText.setText(items.get(position));

        return convertView;
    }

    class ContentViewHolder {
        TextView contentText;
    }
}
