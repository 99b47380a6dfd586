/*
 * Shows one lunch plan of four ingredient-and-dish rows plus one extra row, filled from JSON that
 * the hosting VipDietActivity posts to a handler this fragment registers in onAttach. A message
 * with what 1 carries the date in its bundle and a JSONObject whose SSCB3 array feeds the four
 * rows and whose first SSCB4 element feeds the extra row. Tapping a dish name opens
 * DietNutritionActivity with that row's ingredient name, dish name and dish id, which updateViews
 * stores as the view's tag. The views must exist before the first message arrives, since
 * updateViews writes to them directly.
 */
package wxga.lanroren.cn.modules.vipdiet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;

// 展示午餐食材和菜品的Fragment
public class LunchFragment extends Fragment{

    // 菜品和食材显示字段
    private TextView scName1,scName2,scName3,scName4;       // 食材名
    /**
     * Each one shows the amount and unit text joined with no separator.
     */
    private TextView quantity1,quantity2,quantity3,quantity4;   // 食材数量
    private TextView spName1,spName2,spName3,spName4;   // 菜品名
    private TextView zjcText;   // SSCB4 的类别
    private TextView zjcScName;  // SSCB4 的食材名
    private TextView zjcQuantity;  // SSCB4 的食材数量
    private TextView zlText1,zlText2,zlText3,zlText4;    // 食材类别

    private String cjrq;             // 日期

    /**
     * Replaced whole by each incoming message and read only by updateViews.
     */
    private JSONArray sscb3;      // SSCB3 数据
    private JSONArray sscb4;      // SSCB4 数据

    /**
     * One listener serves all four dish views and picks the row by view id; the date, SSCB 3, More
     * and AddRecord extras are added for every row.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity.getApplicationContext(),DietNutritionActivity.class);      // 点击菜品，跳转相关营养成分
            if (v.getId() == R.id.txtSP1) {
                intent.putExtra("mSCMC", scName1.getText());
                intent.putExtra("mCPMC", spName1.getText());
                // The tag holds the TJID Integer stored by updateViews, turned into a string; for
                // example, 105 becomes "105".
                intent.putExtra("mCPID", String.valueOf(spName1.getTag()));
            } else if (v.getId() == R.id.txtSP2) {
                intent.putExtra("mSCMC", scName2.getText());
                intent.putExtra("mCPMC", spName2.getText());
                intent.putExtra("mCPID", String.valueOf(spName2.getTag()));
            } else if (v.getId() == R.id.txtSP3) {
                intent.putExtra("mSCMC", scName3.getText());
                intent.putExtra("mCPMC", spName3.getText());
                intent.putExtra("mCPID", String.valueOf(spName3.getTag()));
            } else if (v.getId() == R.id.txtSP4) {
                intent.putExtra("mSCMC", scName4.getText());
                intent.putExtra("mCPMC", spName4.getText());
                intent.putExtra("mCPID", String.valueOf(spName4.getTag()));
            }
            intent.putExtra("CJRQ", cjrq);
            intent.putExtra("SSCB", 3);
            intent.putExtra("More", true);

            intent.putExtra("AddRecord", true);
            startActivity(intent);
        }
    };
    /**
     * Set in onCreate from the fragment's context and used only when a dish is clicked.
     */
    private BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 向Activity注册本Fragment的handler，用于接收数据
        ((VipDietActivity)context).setHandler(new FragmentHandler(this), 3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        activity = (BaseActivity)getContext();
    }

    // 创建视图并初始化控件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lunch, container, false);

        scName1 = (TextView) view.findViewById(R.id.txtSC1);
        scName2 = (TextView) view.findViewById(R.id.txtSC2);
        scName3 = (TextView) view.findViewById(R.id.txtSC3);
        scName4 = (TextView) view.findViewById(R.id.txtSC4);

        quantity1 = (TextView) view.findViewById(R.id.txtSCSL1);
        quantity4 = (TextView) view.findViewById(R.id.txtSCSL4);
        quantity3 = (TextView) view.findViewById(R.id.txtSCSL3);
        quantity2 = (TextView) view.findViewById(R.id.txtSCSL2);

        spName1 = (TextView) view.findViewById(R.id.txtSP1);
        spName2 = (TextView) view.findViewById(R.id.txtSP2);
        spName3 = (TextView) view.findViewById(R.id.txtSP3);
        spName4 = (TextView) view.findViewById(R.id.txtSP4);

        zjcText = (TextView) view.findViewById(R.id.txtZJC);
        zjcScName = (TextView) view.findViewById(R.id.txtZJCSC1);
        zjcQuantity = (TextView) view.findViewById(R.id.txtZJCSCSL1);

        spName1.setOnClickListener(clickListener);
        spName2.setOnClickListener(clickListener);
        spName3.setOnClickListener(clickListener);
        spName4.setOnClickListener(clickListener);

        zlText1 = (TextView) view.findViewById(R.id.txtSCZL1);
        zlText2 = (TextView) view.findViewById(R.id.txtSCZL2);
        zlText3 = (TextView) view.findViewById(R.id.txtSCZL3);
        zlText4 = (TextView) view.findViewById(R.id.txtSCZL4);
        return view;
    }

    /**
     * Expects SSCB3 to hold at least four objects and SSCB4 at least one; optJSONObject returns
     * null for a missing index, and the chained optString call would then throw.
     */
    private void updateViews() {
        //提取相关数据并设置到控件中
        zlText1.setText(sscb3.optJSONObject(0).optString("SCZL_Text"));
        zlText2.setText(sscb3.optJSONObject(1).optString("SCZL_Text"));
        zlText3.setText(sscb3.optJSONObject(2).optString("SCZL_Text"));
        zlText4.setText(sscb3.optJSONObject(3).optString("SCZL_Text"));
        scName1.setText(sscb3.optJSONObject(0).optString("SCMC"));
        scName2.setText(sscb3.optJSONObject(1).optString("SCMC"));
        scName3.setText(sscb3.optJSONObject(2).optString("SCMC"));
        scName4.setText(sscb3.optJSONObject(3).optString("SCMC"));
        // Amount and unit are joined directly, so SSSL 2 with SLDW_Text bowl shows as 2bowl.
        quantity1.setText(sscb3.optJSONObject(0).optString("SSSL") + sscb3.optJSONObject(0).optString("SLDW_Text"));
        quantity2.setText(sscb3.optJSONObject(1).optString("SSSL") + sscb3.optJSONObject(1).optString("SLDW_Text"));
        quantity3.setText(sscb3.optJSONObject(2).optString("SSSL") + sscb3.optJSONObject(2).optString("SLDW_Text"));
        quantity4.setText(sscb3.optJSONObject(3).optString("SSSL") + sscb3.optJSONObject(3).optString("SLDW_Text"));
        spName1.setText(sscb3.optJSONObject(0).optString("TJMC"));
        spName2.setText(sscb3.optJSONObject(1).optString("TJMC"));
        spName3.setText(sscb3.optJSONObject(2).optString("TJMC"));
        spName4.setText(sscb3.optJSONObject(3).optString("TJMC"));
        // optInt gives 0 when TJID is missing; the click listener later reads this tag.
        spName1.setTag(sscb3.optJSONObject(0).optInt("TJID"));
        spName2.setTag(sscb3.optJSONObject(1).optInt("TJID"));
        spName3.setTag(sscb3.optJSONObject(2).optInt("TJID"));
        spName4.setTag(sscb3.optJSONObject(3).optInt("TJID"));
        zjcText.setText(sscb4.optJSONObject(0).optString("SCZL_Text"));
        zjcScName.setText(sscb4.optJSONObject(0).optString("SCMC"));
        zjcQuantity.setText(sscb4.optJSONObject(0).optString("SSSL") + sscb4.optJSONObject(0).optString("SLDW_Text"));
    }

    // 静态内部类加弱引用，避免Handler持有Fragment导致内存泄漏
    private static class FragmentHandler extends Handler {

        /**
         * The weak reference lets the fragment be garbage-collected while messages are still
         * queued.
         */
        WeakReference<LunchFragment> fragmentRef;
        FragmentHandler(LunchFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            // 取出弱引用持有的fragment
            LunchFragment fragment = fragmentRef.get();
            // Once the fragment has been collected, incoming messages are dropped.
            if (fragment == null) {
                return;
            }

            // Only what 1 carries data; other codes are ignored.
            switch (msg.what) {
                case 1:
                    // 解析和处理数据
                    JSONObject val = (JSONObject)msg.obj;
                    // The date comes from the message bundle, not from the JSON object.
                    fragment.cjrq = msg.getData().getString("dtCJRQ");
                    fragment.sscb3 = val.optJSONArray("SSCB3");
                    fragment.sscb4 = val.optJSONArray("SSCB4");
                    // 刷新界面
                    fragment.updateViews();
                    break;
                default:
                    break;
            }
        }
    }
}
