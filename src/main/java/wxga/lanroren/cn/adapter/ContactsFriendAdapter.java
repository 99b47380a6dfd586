/*
 * Lists contacts as rows that show the name and LSSJ joined by a full-width space, with a checkbox
 * mirroring isSELECT. Rows are recycled through a ViewHolder kept in the view tag. No listener is
 * set on the checkbox; its state is copied from the model on every bind, so a selection shows only
 * after the ContactItem is changed and the list is refreshed.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.ContactItem;

public class ContactsFriendAdapter extends BaseAdapter {
    Context context;
    List<ContactItem> contacts;
    LayoutInflater inflater;

    public ContactsFriendAdapter(Context mcontext, List<ContactItem> mcontacts) {
        context = mcontext;
        contacts = mcontacts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public ContactItem getItem(int arg0) {
        return contacts.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public class ViewHolder {
        public TextView txtLXXM = null;
        public CheckBox cbSelItem = null;
    }


    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        View resView = view;
        ViewHolder vHolder = null;
        if (resView == null) {
            vHolder = new ViewHolder();
            resView = inflater.inflate(R.layout.item_contactfriend, null);
            vHolder.txtLXXM = (TextView) resView.findViewById(R.id.txtLXXM);
            vHolder.cbSelItem = (CheckBox) resView.findViewById(R.id.cbSelItem);
            resView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) resView.getTag();
        }
        // The separator is U+3000, an ideographic space, not an ASCII space.
        vHolder.txtLXXM.setText(contacts.get(position).getLXXM() + "　" + contacts.get(position).getLSSJ());
        // The checked state is set on every bind, so a recycled row does not carry over another
        // contact's checkbox state.
        vHolder.cbSelItem.setChecked(contacts.get(position).isSELECT());
        return resView;
    }

}
