/*
 * Shows the user's alarms as a grouped list and opens an editor screen to add or change one.
 * onCreate wires the title bar and the list, then loadAlarms requests the alarm array, sorts each
 * entry into a once, repeating or monthly list, and rebuilds the shared groups list that the
 * adapter reads. Tapping the add button or an alarm starts AlarmAddActivity with request code 0.
 * When that screen returns extras with IsRefresh set to 1, the list is fetched again.
 */
package wxga.lanroren.cn.me.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.AlarmTypeAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.AlarmGroup;
import wxga.lanroren.cn.model.AlarmItem;
import wxga.lanroren.cn.util.StatusBarUtil;

public class AlarmSettingActivity extends BaseActivity{
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place on each load, so
     * the adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<AlarmGroup> groups;
    private AlarmTypeAdapter adapter;
    private final int pageIndex = 0;
    /**
     * Field initializers run when the activity is constructed, so this listener already exists
     * when onCreate attaches it. Both the add branch and the item-click path use request code 0,
     * which onActivityResult checks.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) {
                Intent intent = new Intent(AlarmSettingActivity.this, AlarmAddActivity.class);
                startActivityForResult(intent, 0);
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmsetting);
        // The transparent title bar is applied to the title layout only when getSysType returns a
        // nonzero value.
        if (StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        }
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);

        ((TextView)findViewById(R.id.txtTitle)).setText(R.string.Notificationsetting);
        ImageView imgOpe=(ImageView)findViewById(R.id.imgOpe);
        imgOpe.setOnClickListener(clickListener);
        imgOpe.setBackgroundResource(R.drawable.bg_selector_add);
        ListView mListView = (ListView) findViewById(R.id.lvNotifi);
        groups = new ArrayList<AlarmGroup>();
        // The adapter receives the same groups list filled later by loadAlarms, along with the
        // item listener it uses for alarm taps.
        adapter = new AlarmTypeAdapter(AlarmSettingActivity.this, groups, itemClickListener);
        mListView.setAdapter(adapter);
        // When the adapter reports no rows, for example after the server returns an empty array,
        // the ListView shows txtlstempty instead.
        mListView.setEmptyView((TextView) findViewById(R.id.txtlstempty));

        loadAlarms();

    }

    /**
     * Declared after onCreate but initialised at construction, so it is non-null when passed to
     * the adapter in onCreate.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The id argument is used as the group index and position as the index inside that
            // group's alarm list. With groups [once, repeating], id 1 and position 0 pick the
            // first repeating alarm.
            AlarmItem item = groups.get((int) id).getNotifis().get(position);
            Intent intent = new Intent(AlarmSettingActivity.this,
                    AlarmAddActivity.class);
            // TXID and TXLX are ints in AlarmItem but are sent as strings. The content, cycle and
            // time go along so the editor can show the alarm's current values.
            intent.putExtra("TXID", String.valueOf(item.getTXID()));
            intent.putExtra("TXLX", String.valueOf(item.getTXLX()));
            intent.putExtra("TXNR", item.getTXNR());
            intent.putExtra("TXZQ", item.getTXZQ());
            intent.putExtra("TXSJ", item.getTXSJ());
            startActivityForResult(intent, 0);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled, and a null data Intent leaves the list unchanged.
        if (requestCode == 0) {
            if (data != null) {
                Bundle b = data.getExtras();
                // Any IsRefresh value other than 1 skips the reload, including a missing key,
                // which defaults to 0.
                int IsRefresh = b.getInt("IsRefresh", 0);
                if (IsRefresh == 1) {
                    loadAlarms();
                }
            }
        }
    }


    private void loadAlarms() {

        // The progress dialog stays open until onSuccess or onFailure removes it.
        DialogUtil.showProgressDialog(AlarmSettingActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        StringBuilder sb = new StringBuilder();
        // The request is a query string of the method code plus the user's GUID from BaseActivity.
        sb.append("method=2131");
        sb.append("&guid=" + getGUID());

        SFAccessQueue.getInstance().setOnJsonCall(
                this,
                sb.toString(),
                "",
                true,
                true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object jToken) {
                        handleSuccess((JSONObject) jToken);
                    }

                    protected void handleSuccess(JSONObject jobj) {
                        DialogUtil.removeDialog(AlarmSettingActivity.this);
                        try
                        {
                            // getJSONArray throws if Value is missing or not an array, which lands
                            // in the catch and shows Load_Error.
                            JSONArray arr = jobj.getJSONArray("Value");
                            if (null != arr && arr.length() > 0) {
                                List<AlarmItem> monthlyAlarms = new ArrayList<AlarmItem>();
                                List<AlarmItem> repeatingAlarms = new ArrayList<AlarmItem>();
                                List<AlarmItem> onceAlarms = new ArrayList<AlarmItem>();
                                // groups is cleared here only once the new array is known to be
                                // non-empty. An empty or null array clears it in the else branch
                                // instead.
                                groups.clear();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    // Entries whose TXBZ equals 3 are dropped and appear in no
                                    // group.
                                    if (obj.getInt("TXBZ") == 3) {
                                        continue;
                                    }
                                    AlarmItem alarm = new AlarmItem();
                                    alarm.setTXID(obj.getInt("TXID"));
                                    alarm.setTXLX(obj.getInt("TXLX"));
                                    alarm.setTXNR(obj.getString("TXNR"));
                                    alarm.setTXZQ(obj.getString("TXZQ"));
                                    alarm.setTXSJ(obj.getString("TXSJ"));
                                    alarm.setGXSJ(obj.getString("GXSJ"));
                                    // O is tested before M, so a TXZQ containing both letters
                                    // counts as a once alarm. A TXZQ with neither letter goes to
                                    // the repeating list.
                                    if (alarm.getTXZQ().indexOf("O") != -1) {
                                        onceAlarms.add(alarm);
                                    } else if (alarm.getTXZQ().indexOf("M") != -1) {
                                        monthlyAlarms.add(alarm);
                                    } else {
                                        repeatingAlarms.add(alarm);
                                    }
                                }

                                // Groups are appended in a fixed order: once, repeating, monthly.
                                // An empty category gets no group. With only monthly alarms,
                                // groups holds one entry at index 0, and that is the index the
                                // click handler's id refers to.
                                if (onceAlarms.size() > 0) {
                                    AlarmGroup onceGroup = new AlarmGroup();
                                    onceGroup.setGroupName(getResources()
                                            .getText(R.string.Notification_Display_Type1)
                                            .toString());
                                    onceGroup.setNotifis(onceAlarms);
                                    groups.add(onceGroup);
                                }

                                if (repeatingAlarms.size() > 0) {
                                    AlarmGroup repeatingGroup = new AlarmGroup();
                                    repeatingGroup.setGroupName(getResources()
                                            .getText(R.string.Notification_Display_Type2)
                                            .toString());
                                    repeatingGroup.setNotifis(repeatingAlarms);
                                    groups.add(repeatingGroup);
                                }

                                if (monthlyAlarms.size() > 0) {
                                    AlarmGroup monthlyGroup = new AlarmGroup();
                                    monthlyGroup.setGroupName(getResources()
                                            .getText(R.string.Notification_Display_Type3)
                                            .toString());
                                    monthlyGroup.setNotifis(monthlyAlarms);
                                    groups.add(monthlyGroup);
                                }
                            } else {
                                groups.clear();
                            }
                            // Called on both the filled and the empty path, so the list and its
                            // empty view refresh.
                            adapter.notifyDataSetChanged();
                        }
                        catch (JSONException e) {
                            toast(R.string.Load_Error);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          String failResult) {
                        // The dialog is removed before the server's failure text is toasted.
                        DialogUtil.removeDialog(AlarmSettingActivity.this);
                        toast(failResult);
                    }
                });
    }

}
