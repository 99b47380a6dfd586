/*
 * Adds a new alarm reminder or shows an existing one. In add mode the user enters content, picks a
 * type, a repeat pattern and a start date and time; saving sends these to the server through
 * SFAccessQueue and then registers a local alarm with AlarmSet. When the launching intent carries
 * TXID, onResume fills the form from the extras, disables the inputs, hides the save icon and
 * shows a delete button. That button removes the alarm on the server first and then locally. The
 * repeat pattern lives in the repeatMode string: initRepeatData parses it into per-day flag maps,
 * the grids edit those maps in place, and subRepeatMode rebuilds the string before a save.
 * Finished saves and deletes return RESULT_OK with IsRefresh 1, and the back icon returns
 * IsRefresh 0.
 */
package wxga.lanroren.cn.me.alarm;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.RepeatTypeAdapter;
import wxga.lanroren.cn.adapter.TXLBAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.AlarmSet;
import wxga.lanroren.cn.util.StatusBarUtil;

public class AlarmAddActivity extends BaseActivity {

    private TextView titleView;
    private EditText contentEdit;
    private TextView dateText, timeText;
    private GridView typeGrid, weekGrid;
    /**
     * One map per notification type: Key is the numeric type value as text, Value the display
     * name, and Check is "1" on the single selected entry and "0" elsewhere; TXLBAdapter is built
     * on this same list.
     */
    private List<HashMap<String, String>> typeItems;
    private RadioGroup repeatGroup;
    private RadioButton oneRadio, weekRadio, monthRadio;
    private Button deleteButton;
    private ImageView okButton;
    private RepeatTypeAdapter repeatAdapter;
    private TXLBAdapter typeAdapter;
    /**
     * Repeat pattern code: "O" for rb_one, "D" for all seven days, "W" followed by seven 0/1 flags
     * starting with Sunday, or "M" followed by 31 flags for days 01 to 31. While the radios change
     * it holds only the bare letter, and subRepeatMode adds the flags before a save.
     */
    private String repeatMode = "O";
    /**
     * alarmId comes from the TXID extra and is set only in view mode; alarmType is the selected
     * type value, changed by the type grid.
     */
    private int alarmId, alarmType;
    /**
     * Set to true once a TXID extra is seen; it decides which save request is built and which id
     * is given to AlarmSet.
     */
    private Boolean isEdit = false;
    /**
     * Backing list of the day grid's adapter. Its contents are swapped between weekDays and
     * monthDays, but it holds the same map objects, so toggling a cell also updates the source
     * list and the choice survives a switch of radio.
     */
    private List<HashMap<String, String>> repeatDays;
    private List<HashMap<String, String>> weekDays, monthDays;
    /**
     * Sunday first, matching flag positions 1 to 7 after the "W" in repeatMode.
     */
    private String[] weekNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * The content as received in the TXNR extra, not the edited text; the delete path hashes it
     * together with alarmId to find the local alarm.
     */
    private String alarmContent;
    /**
     * Most recently inflated picker layout; each show method replaces it before the click handler
     * passes it to DialogUtil.showFragment.
     */
    private View pickerView;

    /**
     * Rebuilds weekDays and monthDays from the current repeatMode, so it must run before a radio
     * is checked. For "W0111110", weekday i reads the character at i+1, giving Sunday "0" and
     * Monday "1". "D" marks all seven days. A month code reads character i for day i, so it needs
     * 32 characters. Any other code leaves every flag at "0".
     */
    private void initRepeatData() {
        weekDays = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 7; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("Key", weekNames[i]);
            if (repeatMode != null && repeatMode.indexOf("W") != -1) {
                item.put("Value", String.valueOf(repeatMode.charAt(i + 1)));
            } else if (repeatMode != null && repeatMode.indexOf("D") != -1) {
                item.put("Value", "1");
            } else {
                item.put("Value", "0");
            }
            weekDays.add(item);
        }
        monthDays = new ArrayList<HashMap<String, String>>();
        for (int i = 1; i <= 31; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            // Keys are the zero-padded labels "01" to "31"; only the Value flag changes later.
            item.put("Key", String.format("%02d", i));
            if (repeatMode != null && repeatMode.indexOf("M") != -1) {
                item.put("Value", String.valueOf(repeatMode.charAt(i)));
            } else {
                item.put("Value", "0");
            }
            monthDays.add(item);
        }
    }

    /**
     * Fills typeItems from two parallel resource arrays, display names and integer values, and
     * marks the entry whose value equals alarmType. It clears the list first, so the call on every
     * onResume does not append duplicates. The name array must be at least as long as the value
     * array.
     */
    private void initTypeData() {
        typeItems.clear();
        String[] typeNames = this.getResources().getStringArray(
                R.array.notification_type);
        int[] typeValues = this.getResources().getIntArray(
                R.array.notification_type_val);
        for (int i = 0; i < typeValues.length; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("Key", String.valueOf(typeValues[i]));
            item.put("Value", typeNames[i]);
            if (alarmType == typeValues[i]) {
                item.put("Check", "1");
            } else {
                item.put("Check", "0");
            }
            typeItems.add(item);
        }
    }

    /**
     * Only wires views and listeners and creates the empty lists; what they show depends on the
     * intent and is filled in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmadd);
        // A non-zero system type from StatusBarUtil turns on the transparent status bar over the
        // title layout.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        // 隐藏输入法
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageView backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Notification_Add);
        okButton = (ImageView) findViewById(R.id.imgOpe);
        okButton.setBackgroundResource(R.drawable.bg_selector_ok);
        okButton.setOnClickListener(clickListener);

        contentEdit = (EditText) findViewById(R.id.etTXNR);
        // One grid serves both week and month repeats; it starts hidden because the form opens on
        // rb_one.
        weekGrid = (SFGridView) findViewById(R.id.gvDay);
        repeatDays = new ArrayList<HashMap<String, String>>();
        repeatAdapter = new RepeatTypeAdapter(this, repeatDays);
        weekGrid.setAdapter(repeatAdapter);
        weekGrid.setVisibility(View.GONE);
        weekGrid.setOnItemClickListener(itemClickListener);
        // A transparent selector removes the grid's default press highlight.
        weekGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        typeGrid = (SFGridView) findViewById(R.id.gvType);
        typeItems = new ArrayList<HashMap<String, String>>();
        typeAdapter = new TXLBAdapter(this, typeItems);
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(itemClickListener);
        typeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        repeatGroup = (RadioGroup) findViewById(R.id.rdoRepeatType);
        oneRadio = (RadioButton) findViewById(R.id.rb_one);
        weekRadio = (RadioButton) findViewById(R.id.rb_week);
        monthRadio = (RadioButton) findViewById(R.id.rb_month);
        // Switching radios resets repeatMode to the bare letter and points the day grid at the
        // matching list, while the per-day flags stay in weekDays or monthDays. RadioGroup.check
        // also reaches this listener when the checked id changes, so the checks in onResume land
        // here too.
        repeatGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rb_one) {
                            repeatMode = "O";
                            weekGrid.setVisibility(View.GONE);
                        } else if (checkedId == R.id.rb_week) {
                            repeatMode = "W";
                            weekGrid.setVisibility(View.VISIBLE);
                            // The maps are copied by reference into the adapter's own list rather
                            // than replacing the list, because the adapter was built on
                            // repeatDays.
                            repeatDays.clear();
                            for (int i = 0; i < weekDays.size(); i++) {
                                repeatDays.add(weekDays.get(i));
                            }
                            repeatAdapter.notifyDataSetChanged();
                        } else {
                            repeatMode = "M";
                            weekGrid.setVisibility(View.VISIBLE);
                            repeatDays.clear();
                            for (int i = 0; i < monthDays.size(); i++) {
                                repeatDays.add(monthDays.get(i));
                            }
                            repeatAdapter.notifyDataSetChanged();
                        }
                    }
                });

        dateText = (TextView) findViewById(R.id.txtBeginDate);
        dateText.setOnClickListener(clickListener);
        timeText = (TextView) findViewById(R.id.txtBeginTime);
        timeText.setOnClickListener(clickListener);
        deleteButton = (Button) findViewById(R.id.btnDelNotifi);
    }

    /**
     * Chooses the mode from the intent on every resume. With TXID present, the extras TXID, TXLX,
     * TXNR, TXZQ and TXSJ are all read, and the two ids must be decimal strings or parsing throws.
     * Without TXID the form is reset to defaults. initTypeData runs in both cases, after alarmType
     * is known.
     */
    @Override
    protected void onResume() {
        Intent intent = this.getIntent();
        String datetime = "";
        if (intent.hasExtra("TXID")) {
            titleView.setText(R.string.Notification_View);
            isEdit = true;
            alarmId = Integer.parseInt(intent.getStringExtra("TXID"));
            alarmType = Integer.parseInt(intent.getStringExtra("TXLX"));
            alarmContent = intent.getStringExtra("TXNR");
            // Holds the stored full code here, which initRepeatData parses before any radio change
            // cuts it back to a letter.
            repeatMode = intent.getStringExtra("TXZQ");
            datetime = intent.getStringExtra("TXSJ");

            contentEdit.setText(alarmContent);
            // Must come before repeatGroup.check, whose listener copies weekDays or monthDays into
            // the grid.
            initRepeatData();
            if (repeatMode.equals("O")) {
                repeatGroup.check(R.id.rb_one);
            } else if (repeatMode.contains("W") || repeatMode.contains("D")) {
                repeatGroup.check(R.id.rb_week);
                weekGrid.setVisibility(View.VISIBLE);
            } else if (repeatMode.contains("M")) {
                repeatGroup.check(R.id.rb_month);
                weekGrid.setVisibility(View.VISIBLE);
            }

            // TXSJ is split by position: the first 11 characters are the date and a space, and
            // characters 11 to 15 are the HH:mm time, so the string needs at least 16 characters.
            dateText.setText(datetime.substring(0, 11).trim());
            timeText.setText(datetime.substring(11, 16).trim());
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(clickListener);
            repeatAdapter.notifyDataSetChanged();

            // View mode is read-only: the save icon is hidden and each input disabled, leaving
            // back and delete.
            okButton.setVisibility(View.INVISIBLE);
            typeGrid.setEnabled(false);
            contentEdit.setEnabled(false);
            repeatGroup.setEnabled(false);
            oneRadio.setEnabled(false);
            weekRadio.setEnabled(false);
            monthRadio.setEnabled(false);
            weekGrid.setEnabled(false);
            dateText.setEnabled(false);
            timeText.setEnabled(false);
        } else {
            titleView.setText(R.string.Notification_Add);
            initRepeatData();
            repeatGroup.check(R.id.rb_one);
            deleteButton.setVisibility(View.GONE);
            // Add mode preselects type value 6; initTypeData checks the entry with that value if
            // the resource array has one.
            alarmType = 6;
            Calendar c = Calendar.getInstance();
            // Today's date and the current time seed the two fields in the yyyy-MM-dd and HH:mm
            // layouts that the pickers and the save request later read.
            SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
            dateText.setText(dateFm.format(c.getTime()));
            SimpleDateFormat timesFm = new SimpleDateFormat("HH:mm");
            timeText.setText(timesFm.format(c.getTime()));
        }
        initTypeData();
        super.onResume();
    }

    /**
     * Routes clicks on back, the two picker fields, save and delete by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back also returns RESULT_OK, but with IsRefresh 0, where finished saves and deletes
            // send 1.
            if (v.getId() == R.id.imgBack) {
                Intent intent = new Intent(AlarmAddActivity.this,
                        AlarmSettingActivity.class);
                intent.putExtra("IsRefresh", 0);
                setResult(RESULT_OK, intent);
                finish();
            } else if (v.getId() == R.id.txtBeginDate) {
                // The show method builds a new pickerView first; showing before it would display
                // the previous picker, or null on the first click.
                showDatePicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.txtBeginTime) {
                showTimePicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.imgOpe) {
                // Checks run in order: empty content, then the date test against today, and only
                // then the request.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    toast(R.string.Notification_Content_Empty);
                } else if (SFDateUtil.dateCompare(dateText.getText().toString(),
                        SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),
                                "yyyy-MM-dd")) > 0) {
                    // Reached when SFDateUtil.dateCompare of the chosen date and today's date,
                    // both as yyyy-MM-dd, returns a positive value; the time field is not
                    // compared.
                    toast(R.string.Notification_Alarm_Error);
                } else {
                    // Expands repeatMode to its full code before it goes into the request and to
                    // AlarmSet.
                    subRepeatMode();
                    // The add request sends no iTXID and takes the new id from the response; the
                    // edit branch sends alarmId as iTXID and reuses it locally.
                    if (!isEdit) {
                        DialogUtil.showProgressDialog(AlarmAddActivity.this,
                                R.anim.progress_circular, getResources()
                                        .getString(R.string.Saving));
                        // The content is URL-encoded; other values are joined as typed. The time
                        // here is "HH:mm" without seconds, while AlarmSet below gets ":00" appended.
                        SFAccessQueue
                                .getInstance()
                                .setOnJsonCall(
                                        AlarmAddActivity.this,
                                        "method=2132&guid=" + getGUID()
                                                + "&iTXLX=" + alarmType
                                                + "&iTXBZ=1&sTXNR="
                                                + Uri.encode(contentEdit.getText().toString())
                                                + "&sTXZQ=" + repeatMode
                                                + "&dtTXSJ="
                                                + dateText.getText().toString().trim()
                                                + " "
                                                + timeText.getText().toString().trim(),
                                        "", true, true, new ISFDataListener() {

                                            @Override
                                            public void onSuccess(Object obj) {
                                                // The result is cast to JSONObject, so this listener
                                                // relies on the queue delivering parsed JSON.
                                                handleResponse(
                                                        (JSONObject) obj);
                                            }

                                            @Override
                                            public void onFailure(
                                                    int errorNo,
                                                    String strMsg) {
                                                // The progress dialog is removed on both outcomes
                                                // before any toast.
                                                DialogUtil
                                                        .removeDialog(AlarmAddActivity.this);
                                                toast(strMsg);
                                            }

                                            public void handleResponse(
                                                    JSONObject json) {
                                                DialogUtil
                                                        .removeDialog(AlarmAddActivity.this);
                                                try {
                                                    // The response's integer "Value" becomes the id of
                                                    // the local alarm. A missing or non-integer Value
                                                    // throws JSONException, which is caught below with
                                                    // the save-error toast while the screen stays open.
                                                    AlarmSet.SetAlarm(
                                                            AlarmAddActivity.this,
                                                            json.getInt("Value"),
                                                            alarmType,
                                                            contentEdit.getText()
                                                                    .toString(),
                                                            repeatMode,
                                                            dateText.getText()
                                                                    .toString()
                                                                    .trim()
                                                                    + " "
                                                                    + timeText
                                                                            .getText()
                                                                            .toString()
                                                                            .trim()
                                                                    + ":00");
                                                    // The screen finishes with IsRefresh 1 only after
                                                    // the local alarm is set.
                                                    Intent intent = new Intent(
                                                            AlarmAddActivity.this,
                                                            AlarmSettingActivity.class);
                                                    intent.putExtra("IsRefresh",
                                                            1);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    toast(R.string.Save_Error);
                                                }
                                            }
                                        });
                    } else {
                        // Same request as the add branch plus iTXID=alarmId.
                        DialogUtil.showProgressDialog(AlarmAddActivity.this,
                                R.anim.progress_circular, getResources()
                                        .getString(R.string.Saving));
                        SFAccessQueue
                                .getInstance()
                                .setOnJsonCall(
                                        AlarmAddActivity.this,
                                        "method=2132&guid=" + getGUID()
                                                + "&iTXID=" + alarmId
                                                + "&iTXLX=" + alarmType
                                                + "&iTXBZ=1&sTXNR="
                                                + Uri.encode(contentEdit.getText().toString())
                                                + "&sTXZQ=" + repeatMode
                                                + "&dtTXSJ="
                                                + dateText.getText().toString().trim()
                                                + " "
                                                + timeText.getText().toString().trim(),
                                        "", true, true, new ISFDataListener() {

                                            @Override
                                            public void onSuccess(Object obj) {
                                                handleResponse(
                                                        (JSONObject) obj);
                                            }

                                            @Override
                                            public void onFailure(
                                                    int errorNo,
                                                    String strMsg) {
                                                DialogUtil
                                                        .removeDialog(AlarmAddActivity.this);
                                                // Unlike the add branch, the failure text is
                                                // prefixed with the save-error string.
                                                toast(getResources().getString(
                                                        R.string.Save_Error)
                                                        + ":" + strMsg);
                                            }

                                            public void handleResponse(
                                                    JSONObject json) {
                                                DialogUtil
                                                        .removeDialog(AlarmAddActivity.this);
                                                try {
                                                    // The existing alarmId is reused as the local alarm
                                                    // id.
                                                    AlarmSet.SetAlarm(
                                                            AlarmAddActivity.this,
                                                            alarmId,
                                                            alarmType,
                                                            contentEdit.getText()
                                                                    .toString(),
                                                            repeatMode,
                                                            dateText.getText()
                                                                    .toString()
                                                                    .trim()
                                                                    + " "
                                                                    + timeText
                                                                            .getText()
                                                                            .toString()
                                                                            .trim()
                                                                    + ":00");
                                                    Intent intent = new Intent(
                                                            AlarmAddActivity.this,
                                                            AlarmSettingActivity.class);
                                                    intent.putExtra("IsRefresh",
                                                            1);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                } catch (Exception e) {
                                                    toast(R.string.Save_Error);
                                                }
                                            }
                                        });
                    }
                }
            } else if (v.getId() == R.id.btnDelNotifi) {
                // Deletion first asks for confirmation; only the positive button sends the
                // request.
                DialogUtil
                        .showAlertDialog(
                                AlarmAddActivity.this,
                                R.mipmap.ic_launcher,
                                getResources().getString(R.string.app_name),
                                getResources().getString(
                                        R.string.Delete_Confirm),
                                new AlertDialogFragment.DialogOnClickListener() {

                                    @Override
                                    public void onPositiveClick() {
                                        DialogUtil
                                                .showProgressDialog(
                                                        AlarmAddActivity.this,
                                                        R.anim.progress_circular,
                                                        getResources()
                                                                .getString(
                                                                        R.string.Deleting));
                                        // The delete request carries only the id and iTXBZ=3,
                                        // whereas saves send iTXBZ=1 with every field.
                                        SFAccessQueue
                                                .getInstance()
                                                .setOnJsonCall(
                                                        AlarmAddActivity.this,
                                                        "method=2132&guid="
                                                                + getGUID()
                                                                + "&iTXID="
                                                                + alarmId
                                                                + "&iTXBZ=3",
                                                        "", true, true,
                                                        new ISFDataListener() {

                                                            @Override
                                                            public void onSuccess(
                                                                    Object obj) {
                                                                handleResponse((JSONObject) obj);
                                                            }

                                                            @Override
                                                            public void onFailure(
                                                                    int errorNo,
                                                                    String strMsg) {
                                                                DialogUtil
                                                                        .removeDialog(AlarmAddActivity.this);
                                                                toast(getResources()
                                                                        .getString(
                                                                                R.string.Delete_Error)
                                                                        + ":"
                                                                        + strMsg);
                                                            }

                                                            public void handleResponse(
                                                                    JSONObject json) {
                                                                DialogUtil
                                                                        .removeDialog(AlarmAddActivity.this);
                                                                try {
                                                                    // The local alarm is found by
                                                                    // SFStringUtil.GetHashCode of alarmId joined to
                                                                    // alarmContent as text; for example, id 12 with
                                                                    // content "Meet" hashes "12Meet".
                                                                    AlarmSet.RemoveAlarm(
                                                                            AlarmAddActivity.this,
                                                                            SFStringUtil
                                                                                    .GetHashCode(alarmId
                                                                                            + alarmContent));
                                                                    Intent intent = new Intent(
                                                                            AlarmAddActivity.this,
                                                                            AlarmSettingActivity.class);
                                                                    intent.putExtra(
                                                                            "IsRefresh",
                                                                            1);
                                                                    setResult(
                                                                            RESULT_OK,
                                                                            intent);
                                                                    finish();
                                                                } catch (Exception e) {
                                                                    toast(R.string.Delete_Error);
                                                                }
                                                            }
                                                        });
                                    }

                                    // Cancelling does nothing and leaves the screen as it was.
                                    @Override
                                    public void onNegativeClick() {
                                    }

                                });
            }
        }
    };

    /**
     * Shared by both grids, which are told apart by the clicked row's layout id (lineRepeatType or
     * lineTXLB), not by the parent.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (view.getId() == R.id.lineRepeatType) {
                // Toggles the flag: "1" becomes "0" and anything else becomes "1". The map is
                // shared with weekDays or monthDays, so the change is kept there too.
                if (repeatDays.get(position).get("Value").equals("1")) {
                    repeatDays.get(position).put("Value", "0");
                } else {
                    repeatDays.get(position).put("Value", "1");
                }
                repeatAdapter.notifyDataSetInvalidated();
            } else if (view.getId() == R.id.lineTXLB) {
                // Single choice: every Check is cleared before the clicked entry is set, and its
                // Key becomes alarmType.
                for (int i = 0; i < typeItems.size(); i++) {
                    typeItems.get(i).put("Check", "0");
                }
                alarmType = Integer
                        .parseInt(typeItems.get(position).get("Key"));
                typeItems.get(position).put("Check", "1");
                typeAdapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Expands repeatMode in place. "W" with all seven days set becomes "D"; otherwise the seven
     * flags are appended, so Monday to Friday gives "W0111110". "M" gets 31 flags appended, and
     * "O" is left as is. The letter is first taken again from the checked radio, so a value
     * expanded by an earlier save is rebuilt.
     */
    private void subRepeatMode() {
        // Starts true and is cleared by the first "0" in weekDays, so only a full week collapses
        // to "D".
        boolean isDaily = true;
        if (weekRadio.isChecked()) {
            repeatMode = "W";
        } else if (monthRadio.isChecked()) {
            repeatMode = "M";
        }
        if (repeatMode.equals("W")) {
            for (int i = 0; i < weekDays.size(); i++) {
                if (weekDays.get(i).get("Value").equals("0")) {
                    isDaily = false;
                    break;
                }
            }
            if (isDaily) {
                repeatMode = "D";
            } else {
                // Appends from repeatDays, which holds weekDays' maps while the week radio is
                // checked, giving seven flags.
                for (int i = 0; i < repeatDays.size(); i++) {
                    repeatMode += repeatDays.get(i).get("Value");
                }
            }
        } else if (repeatMode.equals("M")) {
            // Appends 31 flags in day order, which initRepeatData reads back starting at character
            // 1.
            for (int i = 0; i < repeatDays.size(); i++) {
                repeatMode += repeatDays.get(i).get("Value");
            }
        }
    }

    /**
     * Seeds year, month and day wheels from the date field, split on "-" as yyyy-MM-dd, or from
     * today when the field is empty. It then inflates a fresh layout into pickerView and hands the
     * wheels, the OK and Cancel buttons and dateText to WheelUtil, with the current year minus 10
     * among the settings.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        // 年
        int curYear = 0, curMonth = 0, curDate = 0;
        if (TextUtils.isEmpty(dateText.getText())) {
            curYear = c.get(Calendar.YEAR);
            // 月
            curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
            // 日
            curDate = c.get(Calendar.DATE);
        } else {
            // Expects the yyyy-MM-dd layout that onResume writes; the month here is 1-based, like
            // the one computed above.
            String[] dates = dateText.getText().toString().split("-");
            curYear = Integer.parseInt(dates[0]);
            curMonth = Integer.parseInt(dates[1]);
            curDate = Integer.parseInt(dates[2]);
        }

        // Inflated with no parent, so it is not attached to the window here.
        pickerView = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.wheel_date, null);

        WheelView wvYear = (WheelView) pickerView
                .findViewById(R.id.wheelDateYear);
        WheelView wvMonth = (WheelView) pickerView
                .findViewById(R.id.wheelDateMonth);
        WheelView wvDays = (WheelView) pickerView
                .findViewById(R.id.wheelDateDay);
        wvDays.setValueTextColor(0xFF03a86d);
        wvMonth.setValueTextColor(0xFF03a86d);
        wvYear.setValueTextColor(0xFF03a86d);
        Button btnOk = (Button) pickerView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelDatePicker(AlarmAddActivity.this, dateText, 18,
                R.drawable.wheel_select_line, wvYear, wvMonth, wvDays, btnOk,
                btnCancel, curYear, curMonth, curDate,
                c.get(Calendar.YEAR) - 10, 20, false);
    }

    /**
     * Follows the same pattern as showDatePicker for hour and minute. The time field, split on ":"
     * as HH:mm, or the current time when the field is empty, seeds two wheels in a freshly
     * inflated pickerView that is handed to WheelUtil.initWheelTimePicker2 with timeText.
     */
    private void showTimePicker() {
        final Calendar c = Calendar.getInstance();
        // 时
        int curHour = 0, curMin = 0;
        if (TextUtils.isEmpty(timeText.getText())) {
            // 24-hour, as the field text (HH)
            curHour = c.get(Calendar.HOUR_OF_DAY);
            // 分
            curMin = c.get(Calendar.MINUTE);
        } else {
            // Trimmed before the split, so surrounding spaces never reach parseInt.
            String[] times = timeText.getText().toString().trim().split(":");
            curHour = Integer.parseInt(times[0]);
            curMin = Integer.parseInt(times[1]);
        }

        pickerView = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.wheel_time, null);
        WheelView wvHour = (WheelView) pickerView.findViewById(R.id.wheelHour);
        WheelView wvMin = (WheelView) pickerView.findViewById(R.id.wheelMinitue);
        wvHour.setValueTextColor(0xFF03a86d);
        wvMin.setValueTextColor(0xFF03a86d);
        Button btnOk = (Button) pickerView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelTimePicker2(AlarmAddActivity.this, timeText, 18,
                R.drawable.wheel_select_line, wvHour, wvMin, btnOk, btnCancel,
                curHour, curMin, false);
    }
}
