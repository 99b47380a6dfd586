/*
 * Shows and stores push-notification preferences. Four switches write booleans to ShareUtil under
 * receive_switch, receive_bell, receive_virbration and disturb_switch, and two rows open a wheel
 * picker that saves do-not-disturb start and end times under disturb_start and disturb_end. The
 * receive switch shows or hides the other settings and, when turned on, reloads their switches
 * from storage. The do-not-disturb switch shows the time rows and seeds 23:00 and 08:00 when
 * nothing is stored. initViews must run before onCreate reads the stored values, because the
 * visibility calls and listeners use the fields it sets.
 */
package wxga.lanroren.cn.sys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 推送设置页面，提供开始结束时间
 */
public class NotifySetActivity extends BaseActivity {
    private Switch receiveSwitch, voiceSwitch, vibrateSwitch, notDisturbSwitch;
    private TextView startTimeText, endTimeText; //免打扰的起始时间和结束时间
    private LinearLayout timeLayout, notifyLayout;   //开始时间和结束时间的父控件，推送
    private View timePickerView;
    private ShareUtil shareUtil;

    /**
     * Each time row first builds timePickerView and then shows it, so showFragment always gets the
     * view that was just inflated.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                NotifySetActivity.this.finish();
            } else if (v.getId() == R.id.relStartTime) {
                showStartTimePicker();  //免打扰开始时间
                DialogUtil.showFragment(timePickerView);
            } else if (v.getId() == R.id.relEndTime) {
                showEndTimePicker();   //免打扰结束时间
                DialogUtil.showFragment(timePickerView);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifyset);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        // Uses the same preference name as LoginFragment, so both work on one store.
        shareUtil = new ShareUtil(this, "WXGAhealth");
        initViews();

        if (shareUtil.getBooleanValue("receive_switch", true)) {
            notifyLayout.setVisibility(View.VISIBLE);
        } else {
            notifyLayout.setVisibility(View.GONE);
        }
        // setChecked fires the listener only when the checked state actually changes. The
        // sub-switches are loaded from storage only if this call turns the switch on.
        receiveSwitch.setChecked(shareUtil.getBooleanValue("receive_switch", true));
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.Notify); //设置标题
        startTimeText = (TextView) findViewById(R.id.txtStartTime);       //免打扰开始时间
        endTimeText = (TextView) findViewById(R.id.txtEndTime);          //免打扰结束时间
        timeLayout = (LinearLayout) findViewById(R.id.llTime);      //时间布局
        notifyLayout = (LinearLayout) findViewById(R.id.llNotify);  //通知布局

        ((RelativeLayout) findViewById(R.id.relStartTime)).setOnClickListener(clickListener);
        ((RelativeLayout) findViewById(R.id.relEndTime)).setOnClickListener(clickListener);

        receiveSwitch = (Switch) findViewById(R.id.swtReceiveNotifications); //是否接受推送通知
        receiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on reloads voice, vibrate and do-not-disturb with defaults
                // true, true and false. Checking do-not-disturb in turn fills in the time texts
                // through its own listener.
                if (b) {
                    notifyLayout.setVisibility(View.VISIBLE);
                    shareUtil.setBooleanValue("receive_switch", true);
                    voiceSwitch.setChecked(shareUtil.getBooleanValue("receive_bell", true));
                    vibrateSwitch.setChecked(shareUtil.getBooleanValue("receive_virbration", true));
                    notDisturbSwitch.setChecked(shareUtil.getBooleanValue("disturb_switch", false));
                } else {
                    // Turning it off only hides the block and keeps the sub-settings stored.
                    notifyLayout.setVisibility(View.GONE);
                    shareUtil.setBooleanValue("receive_switch", false);
                }
            }
        });

        voiceSwitch = (Switch) findViewById(R.id.swtVoice);   //声音
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                shareUtil.setBooleanValue("receive_bell", b);
            }
        });
        vibrateSwitch = (Switch) findViewById(R.id.swtVibrate); //震动
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                shareUtil.setBooleanValue("receive_virbration", b);
            }
        });
        notDisturbSwitch = (Switch) findViewById(R.id.swtNotDisturb);  //免打扰
        notDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    shareUtil.setBooleanValue("disturb_switch", true);
                    // Shows stored times when present; otherwise it writes the defaults so later
                    // reads and the picker find a value.
                    if (shareUtil.hasValue("disturb_start")) {
                        startTimeText.setText(shareUtil.getStringValue("disturb_start", "23:00"));
                    } else {
                        startTimeText.setText("23:00");
                        shareUtil.setStringValue("disturb_start", "23:00");
                    }
                    if (shareUtil.hasValue("disturb_end")) {
                        endTimeText.setText(shareUtil.getStringValue("disturb_end", "08:00"));
                    } else {
                        endTimeText.setText("08:00");
                        shareUtil.setStringValue("disturb_end", "08:00");
                    }
                    timeLayout.setVisibility(View.VISIBLE);
                } else {
                    shareUtil.setBooleanValue("disturb_switch", false);
                    timeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 显示免打扰开始时间
     */
    private void showStartTimePicker() {
        showTimePicker(startTimeText, "disturb_start");
    }

    /**
     * 显示免打扰结束时间
     */
    private void showEndTimePicker() {
        showTimePicker(endTimeText, "disturb_end");
    }

    /**
     * Shared by both time rows; key is the preference that receives the chosen time.
     */
    private void showTimePicker(final TextView timeText, final String key) {
        Calendar calendar = Calendar.getInstance();
        int hour = 0, minute = 0;
        // An empty label seeds the wheels with the current time; otherwise the "HH:mm" text is
        // split on ":", so "23:00" gives hour 23 and minute 0.
        if (TextUtils.isEmpty(timeText.getText())) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else {
            String[] arr = timeText.getText().toString().trim().split(":");
            hour = Integer.parseInt(arr[0]);
            minute = Integer.parseInt(arr[1]);
        }
        // A new picker is inflated on every call and kept in the field that clickListener then
        // shows.
        timePickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_time, null);
        final WheelView hourWheel = (WheelView) timePickerView.findViewById(R.id.wheelHour);
        final WheelView minuteWheel = (WheelView) timePickerView.findViewById(R.id.wheelMinitue);
        hourWheel.setValueTextColor(0xFF03A86D);
        // Cyclic wheels wrap around, for example from the last hour back to the first.
        hourWheel.setCyclic(true);
        minuteWheel.setValueTextColor(0xFF03A86D);
        minuteWheel.setCyclic(true);

        final Button okButton = (Button) timePickerView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                // Joins the two wheel indices as "h:m", so items 8 and 5 give "8:5" before
                // SFDateUtil.dateTimeFormat formats it. The result is both shown and stored under
                // key.
                String time = SFDateUtil.dateTimeFormat(hourWheel.getCurrentItem() + ":" + minuteWheel.getCurrentItem());
                timeText.setText(time);
                shareUtil.setStringValue(key, time);
            }
        });
        Button cancelButton = (Button) timePickerView.findViewById(R.id.btnCancel);
        // Hands the wheels, the cancel button and the starting hour and minute to WheelUtil.
        WheelUtil.initWheelTimePicker2(getBaseContext(), 20, R.drawable.wheel_select_line, hourWheel, minuteWheel, cancelButton, hour, minute, false);
    }
}
