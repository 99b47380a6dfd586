/*
 * Shows assessment history records, each a map of string fields, as rows with a result text, a
 * result image read from app assets and a date. The CLBZ field picks the look: "2" and "4" show
 * gray fixed strings with a shared image. Any other value shows the PGGY text in black and an
 * image whose file name is built from JGBZ. getItem returns the raw map, while getItemId always
 * returns 0.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFBitMapUtil;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;

public class AssessmentHistoryAdapter extends BaseAdapter {
    Context context;
    List<HashMap<String, String>> data;
    LayoutInflater inflater;

    public AssessmentHistoryAdapter(Context mcontext, List<HashMap<String, String>> mlist) {
        context = mcontext;
        data = mlist;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View resView = view;
        ViewHolder vHolder = null;
        // Inflates and tags a holder only for a new row. Each branch below sets both color and
        // text, so a recycled row does not keep the previous record's styling.
        if(resView == null){
            vHolder = new ViewHolder();
            resView = inflater.inflate(R.layout.item_assessmenthistory, null);
            vHolder.resultText = (TextView) resView.findViewById(R.id.txtPGJG);
            vHolder.resultImage = (ImageView) resView.findViewById(R.id.imgJGBZ);
            vHolder.timeText = (TextView) resView.findViewById(R.id.txtPGSJ);
            resView.setTag(vHolder);
        }else
            vHolder = (ViewHolder) resView.getTag();

        // Every map must carry CLBZ, since equals is called on its value.
        if(data.get(position).get("CLBZ").equals("2")){
            vHolder.resultText.setTextColor(ContextCompat.getColor(context,R.color.gray));
            vHolder.resultText.setText(R.string.PGGY_Empty);
            vHolder.resultImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkpg/jgbz.png"));
        }else if(data.get(position).get("CLBZ").equals("4")){
            vHolder.resultText.setTextColor(ContextCompat.getColor(context,R.color.gray));
            vHolder.resultText.setText(R.string.PGGY_Cancel);
            vHolder.resultImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkpg/jgbz.png"));
        }
        else  {
            vHolder.resultText.setTextColor(Color.BLACK);
            vHolder.resultText.setText(data.get(position).get("PGGY"));
            // The asset name is assembled from JGBZ; for example, JGBZ "1" loads "jkpg/jgbz1.png".
            vHolder.resultImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkpg/jgbz" + data.get(position).get("JGBZ") + ".png"));
        }
        // Keeps the first ten characters of PGSJ, which therefore needs at least ten. For a value
        // shaped yyyy-MM-dd HH:mm, this leaves just the yyyy-MM-dd part.
        vHolder.timeText.setText(data.get(position).get("PGSJ").substring(0,10));
        return resView;
    }

    public class ViewHolder{
        TextView resultText;
        ImageView resultImage;
        TextView timeText;
    }
}
