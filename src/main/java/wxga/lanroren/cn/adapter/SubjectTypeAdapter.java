/*
 * Lists categories, each row showing an icon loaded from the app's assets, the category name and a
 * nested grid of its subjects. On every call, getView binds a fresh SubjectAdapter to the row's
 * grid. It also sets a click listener that opens ViewDataActivity with the chosen category and
 * subject names as extras. Icons are looked up by category name in a fixed map built in the
 * constructor.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFGridView;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.me.healthdata.ViewDataActivity;
import wxga.lanroren.cn.model.Subject;
import wxga.lanroren.cn.model.SubjectType;

public class SubjectTypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SubjectType> types;
    private Context context;

    /**
     * Maps the four fixed category names to icon file names under the jkda assets folder. Lookups
     * use the exact name text from SubjectType.
     */
    private HashMap<String, String> iconMap = null;

    public SubjectTypeAdapter(Context context, List<SubjectType> types) {
        this.types = types;
        this.context = context;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        iconMap = new HashMap<String, String>();

        iconMap.put("一般检查", "icon_data1.png");
        iconMap.put("物理检查", "icon_data2.png");
        iconMap.put("常规检查", "icon_data3.png");
        iconMap.put("生化检查", "icon_data4.png");
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {

        ViewHolder holder;

        if (converView == null) {

            converView = inflater.inflate(R.layout.item_subjecttype, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) converView.findViewById(R.id.imgType);
            holder.titleText = (TextView) converView.findViewById(R.id.txtSubjectType);
            holder.gridView = (SFGridView) converView.findViewById(R.id.gvSubject);

            converView.setTag(holder);

        } else {

            holder = (ViewHolder) converView.getTag();
        }

        // The icon path is built from the category name; a name mapped to icon_data2.png gives
        // "jkda/icon_data2.png".
        String name = "jkda/" + iconMap.get(types.get(position).getName());

        Bitmap img = SFBitMapUtil.getImageFromAssetsFile(context, name);
        holder.icon.setImageBitmap(img);

        holder.titleText.setText(types.get(position).getName());

        final List<Subject> subjects = types.get(position).getItems();

        // A new adapter is created on each bind because the grid inside a recycled row must show
        // the new row's subjects.
        SubjectAdapter adapter = new SubjectAdapter(context, subjects);

        holder.gridView.setAdapter(adapter);

        // The listener is replaced on every bind so a recycled row cannot open the previous row's
        // data. position and subjects are captured from this call, and index selects the tapped
        // subject within them.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                Intent intent = new Intent(context, ViewDataActivity.class);
                intent.putExtra("typename", types.get(position).getName());

                intent.putExtra("subjectname", subjects.get(index).getName());

                context.startActivity(intent);
            }

        });

        return converView;
    }

    /**
     * getItem always returns null and getItemId always 0, so row data is reached only through the
     * list passed in.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }


    public class ViewHolder {

        ImageView icon = null;
        TextView titleText = null;
        SFGridView gridView = null;

    }

}
