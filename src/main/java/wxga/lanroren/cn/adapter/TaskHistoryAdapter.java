/*
 * Backs an ExpandableListView of task history. groups holds the group labels, and children is a
 * parallel list where children.get(i) holds the TaskHistoryItem rows under group i. Group views
 * show the label and an arrow that changes with the expanded state. Child views show the task
 * name, its date and a done or not-done state. Both view kinds are recycled through holders stored
 * as view tags.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.TaskHistoryItem;

public class TaskHistoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    /**
     * Once non-empty, this must hold one inner list per group, since getChildrenCount and
     * getChildView index it by group position.
     */
    private List<List<TaskHistoryItem>> children;

    public TaskHistoryAdapter(Context context, List<String> groups, List<List<TaskHistoryItem>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty children list yields 0 for every group, so the groups can be shown before any
        // child data exists. Otherwise groupPosition must be a valid index into children.
        if (children.size() > 0) {
            return children.get(groupPosition).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are the positions themselves: group 2 has id 2, and the third child of any group also
     * has id 2. hasStableIds reports these ids as stable.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_task_history, null);

            holder = new GroupViewHolder();
            holder.groupNameText = (TextView) convertView.findViewById(R.id.txtGroupName);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.imgOpe);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Collapsed groups show icon_enter and expanded ones show icon_mr_down. This is checked on
        // every call because the list rebuilds the group view with the new isExpanded value when
        // it toggles.
        if (!isExpanded) {
            holder.arrowIcon.setBackgroundResource(R.drawable.icon_enter);
        } else {
            holder.arrowIcon.setBackgroundResource(R.drawable.icon_mr_down);
        }
        holder.groupNameText.setText(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_history, null);

            holder = new ChildViewHolder();
            holder.stateText = (TextView) convertView.findViewById(R.id.txtTaskState);
            holder.itemNameText = (TextView) convertView.findViewById(R.id.txtItemName);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.imgTaskState);
            holder.dateText = (TextView) convertView.findViewById(R.id.txtTaskDate);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.itemNameText.setText(children.get(groupPosition).get(childPosition).getsRWMC());
        holder.dateText.setText(children.get(groupPosition).get(childPosition).getsYDRQ());

        // isbRWWC decides the state. True shows 已完成 (done) with the state icon visible; false
        // shows 未完成 (not done) and removes the icon from the layout with GONE.
        if (children.get(groupPosition).get(childPosition).isbRWWC()) {
            holder.stateText.setText("已完成");
            holder.stateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.stateText.setText("未完成");
            holder.stateIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returning true lets child rows receive click events.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        TextView groupNameText;
        public ImageView arrowIcon;
    }

    private class ChildViewHolder {
        TextView stateText;
        TextView itemNameText;
        TextView dateText;
        ImageView stateIcon;
    }
}
