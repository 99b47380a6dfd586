/*
 * Displays alarm groups as rows, each with the group's name and a nested SFListView that gets a
 * new AlarmAdapter over that group's AlarmItem list on every bind. A click on a nested item goes
 * to the listener passed to the constructor. The position argument still gives the item within the
 * group, but the id argument is replaced by the group's position, so the receiver can tell both
 * apart. getItem returns null and getItemId returns 0, so callers read groups directly rather than
 * through the adapter.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.control.SFListView;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.AlarmGroup;
import wxga.lanroren.cn.model.AlarmItem;

public class AlarmTypeAdapter extends BaseAdapter {
    Context context = null;
    List<AlarmGroup> groups = null;
    private LayoutInflater inflater;
    AdapterView.OnItemClickListener itemClickListener;

    //构造函数
    public AlarmTypeAdapter(Context mcontext, List<AlarmGroup> mlist, AdapterView.OnItemClickListener itemClickListener) {
        groups = mlist;
        context = mcontext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        int count = groups.size();
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    private class GroupHolder {
        TextView groupName = null;
        SFListView notifyList = null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View resView = view;
        GroupHolder gHolder = null;
        if (resView == null) {
            gHolder = new GroupHolder();
            resView = inflater.inflate(R.layout.group_alarm, null);
            gHolder.groupName = (TextView) resView.findViewById(R.id.txtGroupName);
            gHolder.notifyList = (SFListView) resView.findViewById(R.id.lvNotification);
            resView.setTag(gHolder);
        } else
            gHolder = (GroupHolder) resView.getTag();
        gHolder.groupName.setText(groups.get(position).getGroupName());

        List<AlarmItem> items = groups.get(position).getNotifis();
        AlarmAdapter adapter = new AlarmAdapter(context, items);
        gHolder.notifyList.setAdapter(adapter);
        // The group position is captured as the id. For example, tapping the third item of group 1
        // calls the outer listener with position 2 and id 1.
        final long itemId = position;
        gHolder.notifyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickListener.onItemClick(parent, view, position, itemId);
            }
        });
        return resView;
    }
}
