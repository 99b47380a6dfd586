/*
 * Shows four rows of a meal plan, each with a food name, an amount with its unit, a remark and a
 * product name, and opens DietNutritionActivity for the tapped product. On attach it gives the
 * hosting VipDietActivity a handler under the number 5. When a message with what 1 arrives, that
 * handler stores the message's date and its "SSCB5" array on the fragment and calls bindDietData,
 * which writes into the views found in onCreateView. Binding stores each row's TJID as the product
 * view's tag. The click listener reads that tag back together with the row's texts and the stored
 * date to build the intent.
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

public class SupperFragment extends Fragment {
    /**
     * Set from the message bundle's "dtCJRQ" string and sent as the "CJRQ" extra on click; it
     * stays null until the first message arrives.
     */
    private String recordDate;
    private BaseActivity activity;
    private TextView foodName1, foodName2, foodName3, foodName4, foodAmount1,
            foodAmount2, foodAmount3, foodAmount4, productName1, productName2, productName3,
            productName4, remarkText1, remarkText2, remarkText3, remarkText4;
    /**
     * Taken from key "SSCB5" of the message object and read by index 0 to 3, one element per row
     * of views.
     */
    private JSONArray dietArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment.onAttach runs before onCreate, so the context is available here; it is kept to
        // get the application context for the click intent.
        activity = ((BaseActivity) this.getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new handler is made on each attach and handed to the activity with the number 5, the
        // same number the click listener sends as "SSCB". The cast requires the host to be a
        // VipDietActivity.
        FragmentHandler handler = new FragmentHandler(this);
        ((VipDietActivity) context).setHandler(handler, 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vReturn = inflater
                .inflate(R.layout.fragment_supper, container, false);
        foodName1 = (TextView) vReturn.findViewById(R.id.txtSC1);
        foodName2 = (TextView) vReturn.findViewById(R.id.txtSC2);
        foodName3 = (TextView) vReturn.findViewById(R.id.txtSC3);
        foodName4 = (TextView) vReturn.findViewById(R.id.txtSC4);
        foodAmount1 = (TextView) vReturn.findViewById(R.id.txtSCSL1);
        foodAmount4 = (TextView) vReturn.findViewById(R.id.txtSCSL4);
        foodAmount3 = (TextView) vReturn.findViewById(R.id.txtSCSL3);
        foodAmount2 = (TextView) vReturn.findViewById(R.id.txtSCSL2);
        productName1 = (TextView) vReturn.findViewById(R.id.txtSP1);
        productName2 = (TextView) vReturn.findViewById(R.id.txtSP2);
        productName3 = (TextView) vReturn.findViewById(R.id.txtSP3);
        productName4 = (TextView) vReturn.findViewById(R.id.txtSP4);
        // All four product views share one listener, which tells them apart by view id.
        productName1.setOnClickListener(itemClickListener);
        productName2.setOnClickListener(itemClickListener);
        productName3.setOnClickListener(itemClickListener);
        productName4.setOnClickListener(itemClickListener);
        remarkText1 = (TextView) vReturn.findViewById(R.id.txtSCZL1);
        remarkText2 = (TextView) vReturn.findViewById(R.id.txtSCZL2);
        remarkText3 = (TextView) vReturn.findViewById(R.id.txtSCZL3);
        remarkText4 = (TextView) vReturn.findViewById(R.id.txtSCZL4);
        return vReturn;
    }

    /**
     * Holds the fragment through a WeakReference so the handler kept by the activity does not keep
     * the fragment reachable; once the fragment is collected, messages are ignored.
     */
    private static class FragmentHandler extends Handler {
        WeakReference<SupperFragment> fragmentRef;

        FragmentHandler(SupperFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void handleMessage(Message msg) {
            SupperFragment fragment = fragmentRef.get();
            // Only messages with what == 1 carry diet data; obj must be a JSONObject and the data
            // bundle holds the date under "dtCJRQ".
            if (fragment != null && msg.what == 1) {
                JSONObject j = (JSONObject) msg.obj;
                fragment.recordDate = msg.getData().getString("dtCJRQ");
                fragment.dietArray = j.optJSONArray("SSCB5");
                // Both fields are set before binding because bindDietData reads dietArray and the
                // click listener later reads recordDate.
                fragment.bindDietData();
            }
        }
    }

    /**
     * Copies element i of dietArray into row i+1: SCZL_Text to the remark, SCMC to the food name,
     * SSSL followed directly by SLDW_Text to the amount (for example "150" and "g" give "150g"),
     * TJMC to the product name, and TJID to the product view's tag. optString yields an empty
     * string for a missing key and optInt yields 0.
     */
    private void bindDietData() {
        remarkText1.setText(dietArray.optJSONObject(0).optString("SCZL_Text"));
        remarkText2.setText(dietArray.optJSONObject(1).optString("SCZL_Text"));
        remarkText3.setText(dietArray.optJSONObject(2).optString("SCZL_Text"));
        remarkText4.setText(dietArray.optJSONObject(3).optString("SCZL_Text"));
        foodName1.setText(dietArray.optJSONObject(0).optString("SCMC"));
        foodName2.setText(dietArray.optJSONObject(1).optString("SCMC"));
        foodName3.setText(dietArray.optJSONObject(2).optString("SCMC"));
        foodName4.setText(dietArray.optJSONObject(3).optString("SCMC"));
        foodAmount1.setText(dietArray.optJSONObject(0).optString("SSSL")
                + dietArray.optJSONObject(0).optString("SLDW_Text"));
        foodAmount2.setText(dietArray.optJSONObject(1).optString("SSSL")
                + dietArray.optJSONObject(1).optString("SLDW_Text"));
        foodAmount3.setText(dietArray.optJSONObject(2).optString("SSSL")
                + dietArray.optJSONObject(2).optString("SLDW_Text"));
        foodAmount4.setText(dietArray.optJSONObject(3).optString("SSSL")
                + dietArray.optJSONObject(3).optString("SLDW_Text"));
        productName1.setText(dietArray.optJSONObject(0).optString("TJMC"));
        productName2.setText(dietArray.optJSONObject(1).optString("TJMC"));
        productName3.setText(dietArray.optJSONObject(2).optString("TJMC"));
        productName4.setText(dietArray.optJSONObject(3).optString("TJMC"));
        // The tag is stored as an Integer; the listener turns it back into a string for the
        // "mCPID" extra.
        productName1.setTag(dietArray.optJSONObject(0).optInt("TJID"));
        productName2.setTag(dietArray.optJSONObject(1).optInt("TJID"));
        productName3.setTag(dietArray.optJSONObject(2).optInt("TJID"));
        productName4.setTag(dietArray.optJSONObject(3).optInt("TJID"));
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the application context of the activity stored in onCreate, while startActivity
            // is called on the fragment itself.
            Intent it = new Intent(activity.getApplicationContext(), DietNutritionActivity.class);
            // Picks the row whose product view was tapped and sends its displayed food name,
            // product name and tag. The tag becomes text by concatenation, so 37 gives "37" and a
            // tag that is not yet set gives "null".
            if (v.getId() == R.id.txtSP1) {
                it.putExtra("mSCMC", foodName1.getText());
                it.putExtra("mCPMC", productName1.getText());
                it.putExtra("mCPID", productName1.getTag() + "");
            } else if (v.getId() == R.id.txtSP2) {
                it.putExtra("mSCMC", foodName2.getText());
                it.putExtra("mCPMC", productName2.getText());
                it.putExtra("mCPID", productName2.getTag() + "");
            } else if (v.getId() == R.id.txtSP3) {
                it.putExtra("mSCMC", foodName3.getText());
                it.putExtra("mCPMC", productName3.getText());
                it.putExtra("mCPID", productName3.getTag() + "");
            } else if (v.getId() == R.id.txtSP4) {
                it.putExtra("mSCMC", foodName4.getText());
                it.putExtra("mCPMC", productName4.getText());
                it.putExtra("mCPID", productName4.getTag() + "");
            }
            // These extras are the same for every row: the date from the last message, the fixed
            // 5, and two true flags.
            it.putExtra("CJRQ", recordDate);
            it.putExtra("SSCB", 5);
            it.putExtra("More", true);
            it.putExtra("AddRecord", true);
            startActivity(it);
        }
    };
}
