/*
 * Collects the settings for a new game in one of two forms, chosen by the launch intent, and sends
 * them to the server as a single query string. onCreate reads the intent extras, then initViews
 * binds both forms, routes every tap through one shared click listener and fills in default dates.
 * Each tap opens a wheel picker or text dialog that writes its choice back into a TextView, and
 * for some pickers into an index field. submitGame reads those views and fields back, validates
 * them and hands the query to requestCreateGame, which closes the screen on success. The pickers
 * share the dialogView field and the selected date fields, and each one overwrites them before it
 * shows its dialog.
 */
package wxga.lanroren.cn.modules.game;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 创建比赛
 */
public class GameCreatActivity extends BaseActivity {

    //我的比赛创建模块
    private TextView startDateText;
    private TextView endDateText;
    private TextView originatorCollateralText;
    private TextView participantCollateralText;
    private TextView gameName;
    private TextView userLimit;
    private TextView intro;
    private TextView gameReward;
    private TextView sportType;
    private TextView people;

    //跑团赛创建模块
    private TextView altStartDate;
    private TextView altEndDate;
    private TextView altUserLimit;
    private TextView altIntro;
    private TextView altGameReward;
    private TextView altSportType;
    private TextView altPeople;
    private TextView altGameName;

    private TextView dialogTitle;
    private EditText inputField;


    private View dialogView;
    private View inputView;
    private Button okButton;
    private Button cancelButton;

    private Button createButton;
    private ImageView backButton;


    private boolean isMyGame;//true是我的比赛，false是跑团
    private int gpId;//iGPID参数
    /**
     * Read from the "bGPBZ" extra and sent unchanged as bGPBZ by both forms of the request.
     */
    private boolean isGpBz;
    private TextView titleView;

    private ScrollView runGameScroll;
    private ScrollView myGameScroll;

    private Switch modelSwitch;//我的比赛排名模式switch
    private Switch altModelSwitch;//跑团赛排名模式switch
    /**
     * Equals the picked wheel row plus one, so the first row is sent as iBSXM 1.
     */
    private int sportTypeIndex = 1;//我的比赛项目参数
    /**
     * Equals the picked wheel row; 0 is the "无限制" row.
     */
    private int userLimitIndex = 0;//我的比赛人数参数
    /**
     * 1 while the switch is off and 2 while it is on; sent as iBSLX.
     */
    private int gameType = 1;//我的比赛排名模式
    private int altUserLimitIndex = 0;//跑团赛表人数参数
    /**
     * Equals the picked wheel row plus 11, so the first run-group row is sent as 11.
     */
    private int altSportTypeIndex = 11;//跑团赛项目参数
    private int altGameType = 1;//跑团赛排名模式

    private RelativeLayout startDateLayout;
    private RelativeLayout endDateLayout;
    private RelativeLayout originatorCollateralLayout;
    private RelativeLayout participantCollateralLayout;
    private RelativeLayout introLayout;
    private RelativeLayout sportTypeLayout;
    private RelativeLayout gameRewardLayout;
    private RelativeLayout gameNameLayout;
    private RelativeLayout altStartDateLayout;
    private RelativeLayout altEndDateLayout;
    private RelativeLayout altGameNameLayout;
    private RelativeLayout altIntroLayout;
    private RelativeLayout altSportTypeLayout;
    private RelativeLayout altGameRewardLayout;
    private LinearLayout userLimitLayout;
    private LinearLayout altUserLimitLayout;
    /**
     * Replaced with the real current year each time a date picker opens, then passed to WheelUtil.
     */
    private int currentYear = 2014;
    /**
     * The three selected date fields hold the date parsed from the tapped text just before a date
     * picker opens; the month is 1-based. initDefaultDates also sets them to tomorrow.
     */
    private int selectedYear = 1900;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    /**
     * Assigned only in submitGame, just before the request is sent.
     */
    private String requestParams = null;
    /**
     * Read from the "bOrgFlag" extra and sent as bOrgFlag by both forms of the request.
     */
    private boolean isOrgFlag = false;

    /**
     * The extras must be read before initViews, because initViews uses isMyGame to decide which
     * form is visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamecreat);

        // The status bar is only restyled when getSysType returns a non-zero value.
        int sysType = StatusBarUtil.getSysType(this);
        if (sysType != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);//透明标题栏
            StatusBarUtil.statusBarLightMode(this);
        }
        // Without extras the screen opens the my-game form, with gpId 0 and both flags false.
        isMyGame = getIntent().getBooleanExtra("isMyGame", true);
        isOrgFlag = getIntent().getBooleanExtra("bOrgFlag", false);
        gpId = getIntent().getIntExtra("iGPID", 0);
        isGpBz = getIntent().getBooleanExtra("bGPBZ", false);
        initViews();
    }


    /**
     * Uses findViewById on the activity layout, so it must run after setContentView. Every
     * tappable row is given the same clickListener, which tells them apart by view id.
     */
    private void initViews() {
        startDateText = (TextView) findViewById(R.id.txtStartDate);
        endDateText = (TextView) findViewById(R.id.txtEndDate);
        gameName = (TextView) findViewById(R.id.txtBSMC);
        altGameName = (TextView) findViewById(R.id.txtBSMCs);
        originatorCollateralText = (TextView) findViewById(R.id.txtOriginatorCollateral);
        participantCollateralText = (TextView) findViewById(R.id.txtParticipantCollateral);
        userLimit = (TextView) findViewById(R.id.txtUserLimit);
        intro = (TextView) findViewById(R.id.txtIntro);
        gameReward = (TextView) findViewById(R.id.txtGameReward);
        sportType = (TextView) findViewById(R.id.txtBSXM);
        people = (TextView) findViewById(R.id.txtPeople);

        altStartDate = (TextView) findViewById(R.id.txtStartDates);
        altEndDate = (TextView) findViewById(R.id.txtEndDates);
        altUserLimit = (TextView) findViewById(R.id.txtUserLimits);
        altIntro = (TextView) findViewById(R.id.txtIntros);
        altGameReward = (TextView) findViewById(R.id.txtGameRewards);
        altSportType = (TextView) findViewById(R.id.txtBSXMs);
        altPeople = (TextView) findViewById(R.id.txtPeoples);

        // This binding comes from the activity layout; showInputDialog later replaces it with the
        // title view of each inflated input dialog.
        dialogTitle = (TextView) findViewById(R.id.txtDialogTitle);
        modelSwitch = (Switch) findViewById(R.id.swtModel);
        altGameNameLayout = (RelativeLayout) findViewById(R.id.relBSMCs);
        altGameNameLayout.setOnClickListener(clickListener);
        gameNameLayout = (RelativeLayout) findViewById(R.id.relBSMC);
        gameNameLayout.setOnClickListener(clickListener);
        userLimitLayout = (LinearLayout) findViewById(R.id.llUserLimit);
        userLimitLayout.setOnClickListener(clickListener);
        altUserLimitLayout = (LinearLayout) findViewById(R.id.llUserLimits);
        altUserLimitLayout.setOnClickListener(clickListener);
        startDateLayout = (RelativeLayout) findViewById(R.id.relStartDate);
        startDateLayout.setOnClickListener(clickListener);
        endDateLayout = (RelativeLayout) findViewById(R.id.relEndDate);
        endDateLayout.setOnClickListener(clickListener);
        originatorCollateralLayout = (RelativeLayout) findViewById(R.id.relOriginatorCollateral);
        originatorCollateralLayout.setOnClickListener(clickListener);
        participantCollateralLayout = (RelativeLayout) findViewById(R.id.relParticipantCollateral);
        participantCollateralLayout.setOnClickListener(clickListener);
        introLayout = (RelativeLayout) findViewById(R.id.relIntro);
        introLayout.setOnClickListener(clickListener);
        sportTypeLayout = (RelativeLayout) findViewById(R.id.relBSXM);
        sportTypeLayout.setOnClickListener(clickListener);
        gameRewardLayout = (RelativeLayout) findViewById(R.id.relGameReward);
        gameRewardLayout.setOnClickListener(clickListener);

        altStartDateLayout = (RelativeLayout) findViewById(R.id.relStartDates);
        altStartDateLayout.setOnClickListener(clickListener);
        altEndDateLayout = (RelativeLayout) findViewById(R.id.relEndDates);
        altEndDateLayout.setOnClickListener(clickListener);
        altIntroLayout = (RelativeLayout) findViewById(R.id.relIntros);
        altIntroLayout.setOnClickListener(clickListener);
        altSportTypeLayout = (RelativeLayout) findViewById(R.id.relBSXMs);
        altSportTypeLayout.setOnClickListener(clickListener);
        altGameRewardLayout = (RelativeLayout) findViewById(R.id.relGameRewards);
        altGameRewardLayout.setOnClickListener(clickListener);
        altModelSwitch = (Switch) findViewById(R.id.swtModels);

        createButton = (Button) findViewById(R.id.btnCreatGame);
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleView = (TextView) findViewById(R.id.txtTitle);
        runGameScroll = (ScrollView) findViewById(R.id.svRunGame);
        myGameScroll = (ScrollView) findViewById(R.id.svMyGame);
        backButton.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
        titleView.setText(R.string.Creat_Game);

        //界面更新
        if (!isMyGame) {//跑团赛
            // Only the run-group branch changes visibility. The my-game form keeps the visibility
            // set in the layout.
            myGameScroll.setVisibility(View.GONE);
            runGameScroll.setVisibility(View.VISIBLE);
        }
        //init
        initDefaultDates();

        // The switches only update the int fields that submitGame sends; no view changes.
        modelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) gameType = 2;
                else gameType = 1;
            }
        });
        altModelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) altGameType = 2;
                else altGameType = 1;
            }
        });
    }

    /**
     * Starts both forms on tomorrow and ends them six days after that, so the default span covers
     * seven days. Calendar.add rolls over month and year ends: if today is the last day of a
     * month, the start is the 1st of the next month and the end is the 7th.
     */
    private void initDefaultDates() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the 1-based month that the text and
        // the pickers use.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        startDateText.setText(SFDateUtil.DateTimeFormat(selectedYear + "-" + selectedMonth + "-" + selectedDay));
        altStartDate.setText(SFDateUtil.DateTimeFormat(selectedYear + "-" + selectedMonth + "-" + selectedDay));
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        // The date pickers later split these texts on "-" and parse three integers from them, so
        // what DateTimeFormat returns must keep that shape.
        endDateText.setText(SFDateUtil.DateTimeFormat(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH)));
        altEndDate.setText(SFDateUtil.DateTimeFormat(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * The parameter isMyGame shadows the field and picks both the list and the index field that
     * gets updated. The wheel starts on the row whose text equals the current label; if several
     * rows match, the last one wins, and if none match it starts on row 0.
     */
    private void showSportTypePicker(TextView txtSportType, boolean isMyGame) {
        //access data
        String[] dataStrs = null;
        if (isMyGame) {
            dataStrs = getResources().getStringArray(R.array.BSXM);//全项目
        } else {
            dataStrs = getResources().getStringArray(R.array.RBSXM);//跑团项目
        }
        ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter(dataStrs);
        int currentIndex = 0;
        for (int k = 0; k < dataStrs.length; k++) {
            if (txtSportType.getText().equals(dataStrs[k])) {
                currentIndex = k;
            }
        }
        //init wheel view
        dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        final WheelView wheelView = (WheelView) dialogView.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF03A86D);

        //确定
        okButton = (Button) dialogView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                // The stored index carries the form's offset (+1 or +11). The label text is read
                // back by taking the offset off again, so it is always the picked row.
                if (isMyGame) {
                    sportTypeIndex = wheelView.getCurrentItem() + 1;
                    String sportTypeStr = wheelView.getAdapter().getItem(sportTypeIndex - 1);
                    txtSportType.setText(sportTypeStr);
                } else {
                    altSportTypeIndex = wheelView.getCurrentItem() + 11;
                    String sportTypeStr = wheelView.getAdapter().getItem(altSportTypeIndex - 11);
                    txtSportType.setText(sportTypeStr);
                }
            }
        });
        //取消
        cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);

        WheelUtil.initWheelArrayStr(getBaseContext(), wheelAdapter, 18, R.drawable.wheel_select_line, currentIndex, wheelView, cancelButton);
        DialogUtil.showFragment(dialogView);
    }

    /**
     * Parses the shown date into the shared selected fields before the picker is built from them.
     * The text must split on "-" into three numeric parts, otherwise parseInt throws.
     * showDatePicker replaces dialogView, so the dialog can only be shown after that call.
     */
    private void showStartDatePicker(TextView edtDate) {
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        String[] showStartDates = edtDate.getText().toString().split("-");
        selectedYear = Integer.parseInt(showStartDates[0]);
        selectedMonth = Integer.parseInt(showStartDates[1]);
        selectedDay = Integer.parseInt(showStartDates[2]);
        showDatePicker(edtDate, false);
        DialogUtil.showFragment(dialogView);
    }

    /**
     * Builds the date wheels into a new dialogView but does not show them; the caller must call
     * DialogUtil.showFragment next. The target TextView and both buttons are handed to WheelUtil
     * together with the selected date and the current year, so the picked date is written back by
     * WheelUtil. Both callers pass time as false.
     */
    private void showDatePicker(final TextView txtDate, boolean time) {
        //init date view
        dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);

        final WheelView wheelYears = (WheelView) dialogView.findViewById(R.id.wheelDateYear);
        final WheelView wheelMonths = (WheelView) dialogView.findViewById(R.id.wheelDateMonth);
        final WheelView wheelDays = (WheelView) dialogView.findViewById(R.id.wheelDateDay);

        wheelDays.setValueTextColor(0xFF03A86D);
        wheelMonths.setValueTextColor(0xFF03A86D);
        wheelYears.setValueTextColor(0xFF03A86D);

        final Button okButton = (Button) dialogView.findViewById(R.id.btnOK);
        final Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelDatePicker(getBaseContext(), txtDate, 18, R.drawable.wheel_select_line, wheelYears, wheelMonths, wheelDays, okButton, cancelButton,
                selectedYear, selectedMonth, selectedDay, currentYear, 1, time);
    }

    /**
     * Works the same way as showStartDatePicker, only on the end date text, and reuses the same
     * selected date fields.
     */
    private void showEndDatePicker(TextView edtDate) {
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        String[] showEndDates = edtDate.getText().toString().split("-");
        selectedYear = Integer.parseInt(showEndDates[0]);
        selectedMonth = Integer.parseInt(showEndDates[1]);
        selectedDay = Integer.parseInt(showEndDates[2]);
        showDatePicker(edtDate, false);
        DialogUtil.showFragment(dialogView);
    }

    /**
     * Preselects the row whose text matches the current label, the last match winning and row 0 as
     * the fallback. submitGame parses this label as an integer, so the array entries must be
     * numeric text.
     */
    private void showOriginatorCollateralPicker() {
        //access data
        String[] dataStrs = getResources().getStringArray(R.array.OriginatorCollateral);

        ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter(dataStrs);
        int currentIndex = 0;
        for (int k = 0; k < dataStrs.length; k++) {
            if (originatorCollateralText.getText().equals(dataStrs[k])) {
                currentIndex = k;
            }
        }
        showArrayWheelPicker(originatorCollateralText, wheelAdapter, currentIndex);
        DialogUtil.showFragment(dialogView);
    }

    /**
     * Unlike the sport and user-limit pickers, this one gives WheelUtil the target TextView and
     * both buttons. The pick is written straight to the text, and no index field changes. Callers
     * must show dialogView afterwards.
     */
    private void showArrayWheelPicker(TextView txtID, ArrayWheelAdapter wheelAdapter, int currentIndex) {

        //init wheel view
        dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);

        final WheelView wheelString = (WheelView) dialogView.findViewById(R.id.wheelString);
        wheelString.setValueTextColor(0xFF03A86D);

        final Button okButton = (Button) dialogView.findViewById(R.id.btnOK);
        final Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);

        WheelUtil.initWheelArrayStr(getBaseContext(), wheelAdapter, txtID, 18, R.drawable.wheel_select_line, currentIndex, wheelString, okButton, cancelButton);
    }

    /**
     * Same flow as the originator picker, applied to the participant collateral label, which
     * submitGame also parses as an integer.
     */
    private void showParticipantCollateralPicker() {
        //access data
        String[] dataStrs = getResources().getStringArray(R.array.ParticipantCollateral);

        ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter(dataStrs);
        int currentIndex = 0;
        for (int k = 0; k < dataStrs.length; k++) {
            if (participantCollateralText.getText().equals(dataStrs[k])) {
                currentIndex = k;
            }
        }
        showArrayWheelPicker(participantCollateralText, wheelAdapter, currentIndex);
        DialogUtil.showFragment(dialogView);
    }

    /**
     * The wheel lists "无限制", then 10 to 100 in steps of 10, and in the my-game form also 200 and
     * 300. That makes 11 rows for a run group and 13 for my game. The current label is turned back
     * into its row so that the wheel reopens on it.
     */
    private void showUserLimitPicker(TextView txtUserLimit, TextView txtPeople, boolean isMyGame) {
        //access data
        int currentIndex = 0;
        if (!TextUtils.isEmpty(txtUserLimit.getText())) {
            String curUserLimit = txtUserLimit.getText().toString();
            if (curUserLimit.equals("无限制")) {//start 0 (10) 100 200 300
                curUserLimit = String.valueOf(0);
            }
            int userlimit = Integer.parseInt(curUserLimit);
            // Traced: "无限制" becomes 0, and (0-10)/10+1 = 0; 30 gives 20/10+1 = 3; 100 gives
            // 90/10+1 = 10; 200 gives 9+2 = 11; 300 gives 12. A label that is not a number and not
            // "无限制" makes parseInt throw.
            currentIndex = userlimit > 100 ? 9 + userlimit / 100 : (userlimit - 10) / 10 + 1;
        }
        List<String> data = new ArrayList<String>();
        data.add("无限制");
        for (int k = 10; k <= 100; k += 10) {
            data.add(String.valueOf(k));
        }
        if (isMyGame) {
            data.add("200");
            data.add("300");
        }

        ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter(data.toArray(new String[]{}), data.size());
        //init wheel view
        dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        final WheelView wheelView = (WheelView) dialogView.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF03A86D);

        //确定
        okButton = (Button) dialogView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 shows "无限制" and clears the people suffix; any other row shows its number
                // followed by the People string. Only the stored index field differs between the
                // two forms.
                DialogUtil.removeDialog(v);
                if (isMyGame) {
                    userLimitIndex = wheelView.getCurrentItem();
                    if (userLimitIndex != 0) {
                        String userLimitStr = wheelView.getAdapter().getItem(userLimitIndex);
                        txtUserLimit.setText(userLimitStr);
                        txtPeople.setText(R.string.People);
                    } else {
                        txtUserLimit.setText("无限制");
                        txtPeople.setText("");
                    }

                } else {
                    altUserLimitIndex = wheelView.getCurrentItem();
                    if (altUserLimitIndex != 0) {
                        String userLimitStr = wheelView.getAdapter().getItem(altUserLimitIndex);
                        txtUserLimit.setText(userLimitStr);
                        txtPeople.setText(R.string.People);
                    } else {
                        txtUserLimit.setText("无限制");
                        txtPeople.setText("");
                    }

                }
            }
        });
        //取消
        cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);

        WheelUtil.initWheelArrayStr(getBaseContext(), wheelAdapter, 18, R.drawable.wheel_select_line, currentIndex, wheelView, cancelButton);

        DialogUtil.showFragment(dialogView);
    }

    /**
     * impType is a string resource id used as the title, and inputLen caps the input length
     * through a LengthFilter: 30 for names and 100 for intro and reward. This code does not copy
     * the target's current text into the edit field.
     */
    private void showInputDialog(int impType, final TextView content, int inputLen) {
        inputView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);

        dialogTitle = (TextView) inputView.findViewById(R.id.txtDialogTitle);
        dialogTitle.setText(impType);
        inputField = (EditText) inputView.findViewById(R.id.edtString);
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputLen)});

        Button okBtn = (Button) inputView.findViewById(R.id.btnOK);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the inputField field at click time. That field is reassigned each time a
                // dialog opens, so it points at the field of the dialog opened most recently.
                // Empty input is copied as well.
                content.setText(inputField.getText());
                DialogUtil.removeDialog(inputView.getContext());
            }
        });
        Button cancelBtn = (Button) inputView.findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(inputView.getContext());
            }
        });
        DialogUtil.showDialog(inputView);
        // The keyboard is opened after the dialog has been shown.
        SFMobileUtil.openKeyboard(getBaseContext());

    }

    /**
     * Checks run in a fixed order, and the first one that fails shows a toast and stops: the name
     * is empty or still the placeholder, the end date is empty, the start-date test with isAfter,
     * the start more than 30 days from now, and finally daysBetween(start, end). The request is
     * only built when daysBetween is non-negative; any other result shows the end-before-start
     * toast.
     */
    private void submitGame() {
        if (isMyGame) {
            if (TextUtils.isEmpty(gameName.getText()) || gameName.getText().toString().equals("请输入比赛名称")) {
                toast("比赛名称不能为空");
            } else if (TextUtils.isEmpty(endDateText.getText())) {
                toast("结束日期不能为空！");
            } else if (SFDateUtil.isAfter(startDateText.getText().toString(), "yyyy-MM-dd")) {
                toast("开始日期应晚于当前日期！");
            } else if (SFDateUtil.daysBetweenNow(startDateText.getText().toString()) > 30) {
                toast("开始日期应在30天之内！");
            } else if (SFDateUtil.daysBetween(startDateText.getText().toString(), endDateText.getText().toString()) >= 0) {

                // Both collateral labels must be integer text, or parseInt throws here. With 10
                // and 5 the confirm message asks about spending 15 points.
                int sum = Integer.parseInt(originatorCollateralText.getText().toString()) + Integer.parseInt(participantCollateralText.getText().toString());

                // In the my-game form nothing is sent until the user confirms; the negative button
                // does nothing.
                DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "创建比赛需支出"+sum+"积分，是否确定创建比赛？", new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        String jsNote = "";
                        // The reward placeholder is sent as an empty sJSSM. The name and the
                        // reward are passed through Uri.encode, while the date texts are added as
                        // they are.
                        if (!gameReward.getText().toString().equals("说明比赛奖励方案")) {
                            jsNote = gameReward.getText().toString();
                        }

                        // iRSXZ is the wheel row times ten up to row 10, then 200 and 300 for rows
                        // 11 and 12, so row 0 ("无限制") sends 0 and row 3
                        // sends 30. The reward placeholder text is sent as an empty sJSSM. Only
                        // this branch sends iBSJF and iCJJF.
                        requestParams = "method=3106&guid=" + getGUID() + "&bOrgFlag="+isOrgFlag+"&bGPBZ="+isGpBz+"&sBSMC="
                                + Uri.encode(gameName.getText().toString()) + "&iBSLX=" + gameType + "&iBSJF="
                                + Integer.valueOf(originatorCollateralText.getText().toString()) + "&iCJJF=" + Integer.valueOf(participantCollateralText.getText().toString()) + "&dtKSRQ="
                                + startDateText.getText().toString() + "&dtJSRQ="
                                + endDateText.getText().toString() + "&sJSSM=" + Uri.encode(jsNote)
                                + "&iRSXZ=" + (userLimitIndex > 10 ? (userLimitIndex - 9) * 100 : userLimitIndex * 10) + "&iBSXM=" + sportTypeIndex;
                        requestCreateGame("3106", requestParams);

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
            } else {
                toast("结束日期应晚于开始日期！");
            }

        } else {
            // The run-group form repeats the my-game checks but has no confirmation step, and it
            // adds iGPID from the launch extras.
            if (TextUtils.isEmpty(altGameName.getText()) || altGameName.getText().toString().equals("请输入比赛名称")) {
                toast("比赛名称不能为空");
            } else if (TextUtils.isEmpty(altEndDate.getText())) {
                toast("结束日期不能为空！");
            } else if (SFDateUtil.isAfter(altStartDate.getText().toString(), "yyyy-MM-dd")) {
                toast("开始日期应晚于当前日期！");
            } else if (SFDateUtil.daysBetweenNow(altStartDate.getText().toString()) > 30) {
                toast("开始日期应在30天之内！");
            } else if (SFDateUtil.daysBetween(altStartDate.getText().toString(), altEndDate.getText().toString()) >= 0) {//跑团参数
                String jsNote = "";
                if (!altGameReward.getText().toString().equals("说明比赛奖励方案")) {
                    jsNote = altGameReward.getText().toString();
                }
                // Run-group rows only go up to 10, so altUserLimitIndex*10 covers 0 ("无限制") to
                // 100; row 4 sends 40.
                requestParams = "method=3106&guid=" + getGUID() + "&bOrgFlag="+isOrgFlag+"&bGPBZ="+isGpBz+"&iGPID="+gpId+"&sBSMC="
                        + Uri.encode(altGameName.getText().toString()) + "&iBSLX=" + altGameType + "&dtKSRQ="
                        + altStartDate.getText().toString() + "&dtJSRQ="
                        + altEndDate.getText().toString() + "&sJSSM=" + Uri.encode(jsNote)
                        + "&iRSXZ=" + altUserLimitIndex * 10 + "&iBSXM=" + altSportTypeIndex;
                requestCreateGame("3106", requestParams);
            } else {
                toast("结束日期应晚于开始日期！");
            }
        }
    }


    /**
     * A field initializer, so it already exists when initViews registers it from onCreate. Each id
     * opens the picker or dialog of its own form with that form's views; ids that do not match any
     * branch are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.relBSXM) {
                showSportTypePicker(sportType, true);
            } else if (view.getId() == R.id.relStartDate) {
                showStartDatePicker(startDateText);
            } else if (view.getId() == R.id.relEndDate) {
                showEndDatePicker(endDateText);
            } else if (view.getId() == R.id.relOriginatorCollateral) {
                showOriginatorCollateralPicker();
            } else if (view.getId() == R.id.relParticipantCollateral) {
                showParticipantCollateralPicker();
            } else if (view.getId() == R.id.llUserLimit) {
                showUserLimitPicker(userLimit, people, true);
            } else if (view.getId() == R.id.relIntro) {
                showInputDialog(R.string.Intro, intro, 100);
            } else if (view.getId() == R.id.relGameReward) {
                showInputDialog(R.string.Game_Reward, gameReward, 100);
            } else if (view.getId() == R.id.relBSMC) {
                showInputDialog(R.string.Game_Names, gameName, 30);
            } else if (view.getId() == R.id.relBSXMs) {
                showSportTypePicker(altSportType, false);
            } else if (view.getId() == R.id.relStartDates) {
                showStartDatePicker(altStartDate);
            } else if (view.getId() == R.id.relEndDates) {
                showEndDatePicker(altEndDate);
            } else if (view.getId() == R.id.llUserLimits) {
                showUserLimitPicker(altUserLimit, altPeople, false);
            } else if (view.getId() == R.id.relIntros) {
                showInputDialog(R.string.Intro, altIntro, 100);
            } else if (view.getId() == R.id.relGameRewards) {
                showInputDialog(R.string.Game_Reward, altGameReward, 100);
            } else if (view.getId() == R.id.relBSMCs) {
                showInputDialog(R.string.Game_Names, altGameName, 30);
            }
            else if (view.getId() == R.id.btnCreatGame) {
                submitGame();
            }

        }
    };


    /**
     * Shows a progress dialog and sends uris through SFAccessQueue. Both callbacks close the
     * dialog first. On success the response is cast to JSONObject but not read, a success toast is
     * shown and the activity finishes. On failure the error text is shown as a toast and the form
     * stays open so it can be sent again.
     */
    private void requestCreateGame(String dmethod, String uris) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, uris, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleSuccess((JSONObject) data);
            }

            public void handleSuccess(JSONObject data) {
                DialogUtil.removeDialog(GameCreatActivity.this);
                toast("创建成功");
                finish();
            }

            @Override
            public void onFailure(int code, String err) {
                DialogUtil.removeDialog(GameCreatActivity.this);
                toast(err);
            }
        });
    }

}
