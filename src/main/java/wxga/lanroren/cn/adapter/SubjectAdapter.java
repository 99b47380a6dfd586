/*
 * Feeds a list or grid from a List of Subject objects. The count and the items come straight from
 * the list given at construction, and each cell shows the subject's name in txtSubject of
 * item_subject.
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
import wxga.lanroren.cn.model.Subject;

/**
 * The subjects of one examination category, one cell each with the subject's name.
 */
public class SubjectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Subject> subjects;

    public SubjectAdapter(Context context, List<Subject> subjects) {
        this.subjects = subjects;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only a missing one is inflated; setText below
        // overwrites any old name either way.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subject, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtSubject)).setText(subjects.get(position).getName());
        return convertView;
    }
}
