/*
 * Shows the recommended meals for one creation date, split into breakfast, lunch and supper tabs
 * backed by three fragments in a ViewPager. On create, and again on each new intent, it reads
 * dtCJRQ from the intent and requests method 3811. A successful reply fills the intake text from
 * TJRL and flattens the SSCB1 to SSCB5 arrays into selectedItems, which the analysis button later
 * passes on. The whole reply is then sent as a Message to each handler registered through
 * setHandler. A handler registered after a reply has arrived gets nothing until the next request.
 */
package wxga.lanroren.cn.modules.vipdiet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.BasePageAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.modules.punchcard.PunchCardActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 传 入参数：dtCJRQ(创建日期)
 * 成功时返回 Result、TJRL(摄入热量) 以及 SSCB1 ~ SSCB5 五组食谱
 */
public class VipDietActivity extends BaseActivity {
    private TextView resultText;
    private View.OnClickListener clickListener;
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Built as "group,CPID,SSSL" entries joined by ';': a group 1 item with CPID 7 and SSSL 2 plus
     * a group 3 item with CPID 9 and SSSL 1 gives "1,7,2;3,9,1".
     */
    private String selectedItems = "";
    Fragment breakfastFragment = null;
    Fragment lunchFragment  = null;
    Fragment supperFragment = null;

    private Button analysisButton;
    private ImageView punchCardButton;

    public String dtCJRQ; //用户创建的推荐摄入营养的日期
    /**
     * Kept after each reply so notifyHandler can attach it to every outgoing message.
     */
    private JSONObject response;

    private JSONArray dietGroup1Items,
                      dietGroup2Items,
                      dietGroup3Items,
                      dietGroup4Items,
                      dietGroup5Items;

    /**
     * Slots filled by setHandler for types 1, 3 and 5; a slot still null is skipped when a reply
     * is delivered.
     */
    private Handler handlerType1, handlerType3, handlerType5;

    /**
     * The listener is built here so it already exists when bindViews attaches it to the views.
     */
    public VipDietActivity(){
        // One listener serves all the clickable views and tells them apart by view id.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.imgBack){
                    finish();
                }else if(v.getId() == R.id.txtContent){
                    gotoActivity(VipDietHistoryActivity.class);
                }else if(v.getId() == R.id.txtWeek){
                    gotoActivity(Data7DietActivity.class);
                }else if(v.getId() == R.id.btnTJYYFX){
                    Intent intent = new Intent(VipDietActivity.this, TrophicAnalysisActivity.class);
                    // Carries the string from the last successful reply, with its trailing ';'
                    // removed.
                    intent.putExtra("SSLIST", selectedItems);
                    intent.putExtra("Title", "推荐摄入营养素分析");
                    startActivity(intent);
                }else if(v.getId() == R.id.imgSSDK){
                    Intent intent=new Intent(VipDietActivity.this,PunchCardActivity.class);
                    intent.putExtra("mIndex",0);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipdiet);
        if(StatusBarUtil.getSysType(this)!= 0){
            StatusBarUtil.transparencyBar(VipDietActivity.this, findViewById(R.id.relTitleLay),true);
        }
        // Views are found before the first request because the reply callbacks write to resultText
        // and analysisButton.
        bindViews();
        loadIntentData();
    }

    @Override
   protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in loadIntentData would still return the first intent and
        // reload the old date.
        setIntent(intent);
        loadIntentData();
   }

    private void loadIntentData(){
        // Reset so appendItems builds a fresh string instead of adding onto the previous date's
        // items.
        selectedItems = "";
        dtCJRQ = getIntent().getStringExtra("dtCJRQ");
        requestDietData();
    }

    private void bindViews(){
        ImageView backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        TextView dietHistoryButton = (TextView) findViewById(R.id.txtContent);
        resultText = (TextView) findViewById(R.id.txtSRRLYS);
        dietHistoryButton.setOnClickListener(clickListener);
        findViewById(R.id.txtWeek).setOnClickListener(clickListener);

        analysisButton = (Button) findViewById(R.id.btnTJYYFX);
        analysisButton.setOnClickListener(clickListener);

        punchCardButton = (ImageView) findViewById(R.id.imgSSDK);
        punchCardButton.setOnClickListener(clickListener);

        setupTabs();
    }

    /**
     * Adds titles and fragments to the member lists on every call, so it must run only once;
     * onCreate is its only caller.
     */
    private void setupTabs(){
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vPager);

        tabTitles.add("早餐");
        tabTitles.add("午餐");
        tabTitles.add("晚餐");

        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));

        tabLayout.setPadding(0, 0, 0, 2);//下方黑线

        breakfastFragment = new BreakfastFragment();
        fragments.add(breakfastFragment);
        lunchFragment = new LunchFragment();
        fragments.add(lunchFragment);
        supperFragment = new SupperFragment();
        fragments.add(supperFragment);

        viewPager.setAdapter(new BasePageAdapter(getSupportFragmentManager(), fragments, tabTitles));
        tabLayout.setupWithViewPager(viewPager);//不可少 将tablayout与viweoage绑定在一起
        // With three pages, a limit of 2 keeps every page in memory whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);//缓存剩下的项
    }

    /**
     * Only types 1, 3 and 5 are stored; any other value is ignored, and a second call with the
     * same type replaces the earlier handler.
     */
    public void setHandler(Handler handler, int iType){
        switch (iType){
            case 1: handlerType1 = handler; break;
            case 3: handlerType3 = handler; break;
            case 5: handlerType5 = handler; break;
        }
    }

    private void requestDietData(){
        // The dialog is removed in both the success and the failure callback.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        String param = "method=3811&guid=" + getGUID() + "&dtCJRQ=" + dtCJRQ;
        SFAccessQueue.getInstance().setOnJsonCall(this, param, "3811", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            @Override
            public void onFailure(int iCode, String sErr) {
                DialogUtil.removeDialog(VipDietActivity.this);
                // A failed request leaves the analysis button disabled, so an older selectedItems
                // cannot be sent.
                analysisButton.setEnabled(false);
                toast(sErr);
            }

            protected void handleResponse(JSONObject jsonObject) {
                DialogUtil.removeDialog(VipDietActivity.this);
                response = jsonObject;
                // When Result is false, no handler is notified and the button is disabled, as
                // selectedItems was reset to empty.
                if (response.optBoolean("Result")) {
                    resultText.setText(response.optString("TJRL"));
                    // optJSONArray gives null when a key is absent or not an array; appendItems
                    // skips such groups.
                    dietGroup1Items = response.optJSONArray("SSCB1");
                    dietGroup2Items = response.optJSONArray("SSCB2");
                    dietGroup3Items = response.optJSONArray("SSCB3");
                    dietGroup4Items = response.optJSONArray("SSCB4");
                    dietGroup5Items = response.optJSONArray("SSCB5");
                    // The group id passed is the digit of the SSCB key, so each entry records
                    // which of the five groups it came from.
                    appendItems(dietGroup1Items, "1");
                    appendItems(dietGroup2Items, "2");
                    appendItems(dietGroup3Items, "3");
                    appendItems(dietGroup4Items, "4");
                    appendItems(dietGroup5Items, "5");

                    // Drops the final ';'; the guard is needed because substring on an empty
                    // string would be given an end index of -1.
                    if (!TextUtils.isEmpty(selectedItems)) {
                        selectedItems = selectedItems.substring(0, selectedItems.length() - 1);
                    }
                    // All three handlers get messages with the same response object and date.
                    notifyHandler(handlerType1);
                    notifyHandler(handlerType3);
                    notifyHandler(handlerType5);
                    analysisButton.setEnabled(true);
                } else {
                    analysisButton.setEnabled(false);
                }
            }
        });
    }

    private void appendItems(JSONArray jsonArray, String groupId) {
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                this.selectedItems += groupId + "," + item.optString("CPID") + "," + item.optString("SSSL") + ";";
            }
        }
    }

    /**
     * A new Message is obtained for each handler, since one Message instance cannot be queued
     * twice; what is always 1, obj holds the reply and the bundle carries dtCJRQ.
     */
    private void notifyHandler(Handler handler) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("dtCJRQ", dtCJRQ);
            msg.obj = response;
            msg.setData(bundle);
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
