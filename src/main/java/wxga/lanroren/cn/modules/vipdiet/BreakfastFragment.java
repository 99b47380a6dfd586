/*
 * Shows one day's breakfast plan: four food rows plus one recommended extra, all filled from JSON
 * that the hosting VipDietActivity delivers. When the fragment is attached, it gives that activity
 * a FragmentHandler. When a message with what 1 arrives, the handler stores the date and two JSON
 * arrays on the fragment and calls bindData, which writes them into the views looked up in
 * onCreateView. The first three rows have a clickable practice name whose tag holds the TJID.
 * Clicking one opens DietNutritionActivity with that row's names and id and the stored date. The
 * views must exist before a message is handled, because bindData writes to them directly.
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

public class BreakfastFragment extends Fragment {

    private TextView foodDesc1;
    private TextView foodName1;
    private TextView foodAmount1;
    private TextView practiceName1;
    private TextView foodDesc2;
    private TextView foodName2;
    private TextView foodAmount2;
    private TextView practiceName2;
    private TextView foodDesc3;
    private TextView foodName3;
    private TextView foodAmount3;
    private TextView practiceName3;
    private TextView foodName4;
    private TextView foodDesc4;
    private TextView foodAmount4;
    private TextView recommendDesc;
    private TextView recommendName;
    private TextView recommendAmount;
    /**
     * Set only by the handler, from the message bundle key "dtCJRQ". Until a message arrives it is
     * null, and the click listener forwards that null as "CJRQ".
     */
    private String date;
    /**
     * Filled from "SSCB1". bindData reads indices 0 to 3, so it relies on at least four objects
     * being present; recommendArray (from "SSCB2") is read at index 0 only.
     */
    private JSONArray breakfastArray;
    private JSONArray recommendArray;
    /**
     * Cast from the host in onCreate; the click listener uses its application context to build the
     * intent.
     */
    private BaseActivity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the host is a BaseActivity; onAttach already requires it to be a
        // VipDietActivity.
        activity = (BaseActivity) getContext();
    }

    @Override
    public void onAttach(Context context) {
        // After super, registers a new FragmentHandler with the host, passing 1 as the second
        // argument, so this fragment only works inside VipDietActivity. The handler keeps only a
        // weak reference, so the host holding it does not keep a destroyed fragment alive.
        super.onAttach(context);
        ((VipDietActivity) context).setHandler(new FragmentHandler(this), 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_breakfast, container, false);
        // Views are kept in fields because bindData and the click listener reach them later,
        // outside this method.
        foodName1 = (TextView) rootView.findViewById(R.id.txtSC1);
        foodName2 = (TextView) rootView.findViewById(R.id.txtSC2);
        foodName3 = (TextView) rootView.findViewById(R.id.txtSC3);
        foodName4 = (TextView) rootView.findViewById(R.id.txtSC4);
        foodAmount1 = (TextView) rootView.findViewById(R.id.txtSCSL1);
        foodAmount3 = (TextView) rootView.findViewById(R.id.txtSCSL3);
        foodAmount2 = (TextView) rootView.findViewById(R.id.txtSCSL2);
        foodAmount4 = (TextView) rootView.findViewById(R.id.txtSCSL4);
        practiceName1 = (TextView) rootView.findViewById(R.id.txtSP1);
        practiceName2 = (TextView) rootView.findViewById(R.id.txtSP2);
        practiceName3 = (TextView) rootView.findViewById(R.id.txtSP3);
        recommendDesc = (TextView) rootView.findViewById(R.id.txtZJC);
        recommendName = (TextView) rootView.findViewById(R.id.txtZJCSC1);
        recommendAmount = (TextView) rootView.findViewById(R.id.txtZJCSCSL1);

        // Only the three practice names get the listener; row four has a name, amount and
        // description but no practice view.
        practiceName1.setOnClickListener(itemClickListener);
        practiceName2.setOnClickListener(itemClickListener);
        practiceName3.setOnClickListener(itemClickListener);

        foodDesc1 = (TextView) rootView.findViewById(R.id.txtSCZL1);
        foodDesc2 = (TextView) rootView.findViewById(R.id.txtSCZL2);
        foodDesc3 = (TextView) rootView.findViewById(R.id.txtSCZL3);
        foodDesc4 = (TextView) rootView.findViewById(R.id.txtSCZL4);

        return rootView;
    }

    /**
     * Copies row i of breakfastArray into the views numbered i+1: SCZL_Text goes to the
     * description, SCMC to the name, SSSL joined with SLDW_Text to the amount, and TJMC to the
     * practice name. optString returns "" for an absent key, so a missing field shows as blank
     * text.
     */
    private void bindData(){
        foodDesc1.setText(breakfastArray.optJSONObject(0).optString("SCZL_Text"));
        foodDesc2.setText(breakfastArray.optJSONObject(1).optString("SCZL_Text"));
        foodDesc3.setText(breakfastArray.optJSONObject(2).optString("SCZL_Text"));
        foodDesc4.setText(breakfastArray.optJSONObject(3).optString("SCZL_Text"));
        foodName1.setText(breakfastArray.optJSONObject(0).optString("SCMC"));
        foodName2.setText(breakfastArray.optJSONObject(1).optString("SCMC"));
        foodName3.setText(breakfastArray.optJSONObject(2).optString("SCMC"));
        foodName4.setText(breakfastArray.optJSONObject(3).optString("SCMC"));
        // The two strings are joined with no separator, e.g. SSSL "200" and SLDW_Text "g" give
        // "200g".
        foodAmount1.setText(breakfastArray.optJSONObject(0).optString("SSSL") +breakfastArray.optJSONObject(0).optString("SLDW_Text"));
        foodAmount2.setText(breakfastArray.optJSONObject(1).optString("SSSL") +breakfastArray.optJSONObject(1).optString("SLDW_Text"));
        foodAmount3.setText(breakfastArray.optJSONObject(2).optString("SSSL") +breakfastArray.optJSONObject(2).optString("SLDW_Text"));
        foodAmount4.setText(breakfastArray.optJSONObject(3).optString("SSSL") +breakfastArray.optJSONObject(3).optString("SLDW_Text"));
        practiceName1.setText(breakfastArray.optJSONObject(0).optString("TJMC"));
        practiceName2.setText(breakfastArray.optJSONObject(1).optString("TJMC"));
        practiceName3.setText(breakfastArray.optJSONObject(2).optString("TJMC"));
        // The tag stores TJID as an Integer via optInt, which yields 0 when the key is absent or
        // not numeric. The click listener turns it back into a string, so a missing id is sent as
        // "0".
        practiceName1.setTag(breakfastArray.optJSONObject(0).optInt("TJID"));
        practiceName2.setTag(breakfastArray.optJSONObject(1).optInt("TJID"));
        practiceName3.setTag(breakfastArray.optJSONObject(2).optInt("TJID"));
        // The recommended item uses the same keys as a breakfast row, but only from the first
        // object of recommendArray.
        recommendDesc.setText(recommendArray.optJSONObject(0).optString("SCZL_Text"));
        recommendName.setText(recommendArray.optJSONObject(0).optString("SCMC"));
        recommendAmount.setText(recommendArray.optJSONObject(0).optString("SSSL") + recommendArray.optJSONObject(0).optString("SLDW_Text"));
    }

    /**
     * Static, so it holds no implicit reference to the fragment. Once the fragment is collected,
     * get() returns null and later messages do nothing.
     */
    private static class FragmentHandler extends Handler {
        WeakReference<BreakfastFragment> fragmentRef;

        FragmentHandler(BreakfastFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BreakfastFragment fragment = fragmentRef.get();

            // Messages with any other what value are ignored. obj must be a JSONObject or the cast
            // throws.
            if (fragment != null && msg.what == 1){
                JSONObject object = (JSONObject) msg.obj;
                // The date comes from the message's data bundle, not from the JSON payload.
                fragment.date = msg.getData().getString("dtCJRQ");
                fragment.breakfastArray = object.optJSONArray("SSCB1");
                fragment.recommendArray = object.optJSONArray("SSCB2");

                fragment.bindData();
            }
        }
    }

    /**
     * The branch picks which row's food name, practice name and TJID become mSCMC, mCPMC and
     * mCPID. The extras are CharSequence values from getText, plus the tag converted to a string.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity.getApplicationContext(), DietNutritionActivity.class);

            if (view.getId() == R.id.txtSP1) {
                intent.putExtra("mSCMC", foodName1.getText());
                intent.putExtra("mCPMC", practiceName1.getText());
                intent.putExtra("mCPID", String.valueOf(practiceName1.getTag()));
            }else if (view.getId() == R.id.txtSP2) {
                intent.putExtra("mSCMC", foodName2.getText());
                intent.putExtra("mCPMC", practiceName2.getText());
                intent.putExtra("mCPID", String.valueOf(practiceName2.getTag()));
            }else if(view.getId() == R.id.txtSP3){
                intent.putExtra("mSCMC", foodName3.getText());
                intent.putExtra("mCPMC", practiceName3.getText());
                intent.putExtra("mCPID", String.valueOf(practiceName3.getTag()));
            }

            // These extras are the same for every row: the date (null before the first message),
            // SSCB fixed at 1, and More and AddRecord true. DietMorePracticeActivity sends More
            // false to the same target.
            intent.putExtra("CJRQ", date);
            intent.putExtra("SSCB", 1);
            intent.putExtra("More", true);
            intent.putExtra("AddRecord", true);


            startActivity(intent);
        }
    };
}
