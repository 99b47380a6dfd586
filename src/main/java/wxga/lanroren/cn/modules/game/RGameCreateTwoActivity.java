/*
 * Collects the running group's name, intro, member limit and join switch, then submits a create
 * request. Depending on the flags passed from step one, a successful create opens
 * GameCreatActivity, submits a join of the new group to event bsId, or only reports success. The
 * name and intro are entered through input dialogs and the limit through a wheel dialog; each
 * writes straight into a TextView that the next button later validates. Each server call shows a
 * progress dialog that its callback removes. All exits except the back icon go through
 * finishWithResult, so step one receives RESULT_OK and IsRefresh.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;

/**
 * 类名：RGameCreateTwoActivity.java
 * 功能：创建跑团赛事第二步(输入信息以及额外设置)
 */

public class RGameCreateTwoActivity extends BaseActivity {

    // title
    private TextView titleText;

    // button
    private Button nextButton;
    /**
     * Set each time the wheel dialog is built; the OK listener reads the wheel that was built with
     * it.
     */
    private Button wheelCancelButton, wheelOkButton;

    // imageView
    private ImageView backImage, introImage;

    // switch
    private Switch modelSwitch;

    // relativeLayout
    private RelativeLayout runNameLayout, introLayout, userLimitsLayout, authLimitsLayout;

    // textView
    private TextView nameText, introText, peoplesText, dialogTitleText;

    // view
    private View wheelView, inputDialogView;

    // editText
    private EditText dialogEditText;

    // string
    private String groupIconId, requestUrl;

    /**
     * Used only in the join request as iBSID.
     */
    private int bsId = 0;
    /**
     * Wheel position from 0 to 10, where 0 is the entry for no limit.
     */
    private int userLimitIndex = 0;

    private boolean isCreateGame = false;
    private boolean isJoinGame = false;
    /**
     * Updated only on a change, so it stays false until the switch is toggled; it is sent as
     * bJRYZ.
     */
    private boolean joinAllowed = false;
    /**
     * Becomes true only after a successful join; step one passes it on as IsRefresh.
     */
    private boolean refreshNeeded = false;
    private boolean orgFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rgamecreatetwo);

        setImmerseLayout(findViewById(R.id.relTitleLay), false);

        // The image id uploaded in step one, sent as sICON.
        this.groupIconId = getIntent().getStringExtra("sMID");
        this.isCreateGame = getIntent().getBooleanExtra("bCreateGame", false);
        this.isJoinGame = getIntent().getBooleanExtra("bJoinGame", false);
        this.bsId = getIntent().getIntExtra("iBSID", 0);
        this.orgFlag = getIntent().getBooleanExtra("bOrgFlag", false);

        initViews();
    }

    // 初始化控件
    private void initViews() {

        backImage = (ImageView) findViewById(R.id.imgBack);
        introImage = (ImageView) findViewById(R.id.ivIntro);

        titleText = (TextView) findViewById(R.id.txtTitle);
        nextButton = (Button) findViewById(R.id.btnNext);

        modelSwitch = (Switch) findViewById(R.id.swtModel);

        runNameLayout = (RelativeLayout) findViewById(R.id.relRunName);
        introLayout = (RelativeLayout) findViewById(R.id.relIntro);
        userLimitsLayout = (RelativeLayout) findViewById(R.id.llUserLimits);
        authLimitsLayout = (RelativeLayout) findViewById(R.id.rlAuthenticationLimits);

        nameText = (TextView) findViewById(R.id.txtName);
        introText = (TextView) findViewById(R.id.txtIntro);
        peoplesText = (TextView) findViewById(R.id.txtPeoples);

        backImage.setOnClickListener(clickListener);
        runNameLayout.setOnClickListener(clickListener);
        introLayout.setOnClickListener(clickListener);
        userLimitsLayout.setOnClickListener(clickListener);
        authLimitsLayout.setOnClickListener(clickListener);

        titleText.setText(R.string.Creat_Run_Group_Games);
        nextButton.setOnClickListener(clickListener);

        modelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                joinAllowed = isChecked;
            }
        });
    }

    // 单击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.imgBack) {
                // Calls finish() without setting a result, and step one acts only on RESULT_OK, so
                // step one stays open.
                finish();
            } else if (v.getId() == R.id.btnNext) {
                // Checked in this order: name neither the placeholder nor empty, intro non-empty,
                // limit text changed from its placeholder; the first check that fails shows its
                // toast.
                if (!nameText.getText().equals("输入名字")
                        && (!TextUtils.isEmpty(nameText.getText()))) {
                    if (!TextUtils.isEmpty(introText.getText())) {
                        if (!peoplesText.getText().equals("设置跑团人数上限")) {
                            // 创建跑团
                            requestUrl = "method=3214" + "&guid=" + getGUID()
                                    + "&sGNAME=" + Uri.encode(nameText.getText().toString()) + "&iSLXZ="
                                    + userLimitIndex * 10 + "&bJRYZ="
                                    + joinAllowed + "&bOrgFlag=" + orgFlag + "&sICON=" + groupIconId
                                    + "&sGDESC=" + Uri.encode(introText.getText().toString());
                            // The limit is sent as the index times ten: index 3 gives iSLXZ=30,
                            // and no limit gives 0. The field texts go into the query URL-encoded.
                            createGroup(requestUrl);
                        } else {
                            toast("请设置团人数限制");
                        }

                    } else {
                        toast("请输入团简介");
                    }
                } else {
                    toast("请输入团名称");
                }

            } else if (v.getId() == R.id.relRunName) { // 跑团名
                // The name dialog starts empty, allows at most 30 characters and uses the
                // R.string.Intro title.
                showTextInputDialog(R.string.Intro, nameText, 30);
            } else if (v.getId() == R.id.relIntro) { // 跑团简介
                // The intro dialog is prefilled with the current text and allows at most 100
                // characters.
                showPrefilledTextDialog(R.string.Intro, introText, 100);
            } else if (v.getId() == R.id.llUserLimits) { // 跑团人数上限
                showUserLimitWheel(peoplesText);
            }
        }
    };

    // 2.提交--创建跑团
    private void createGroup(String url) {

        // Both callbacks remove this progress dialog.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources()
                .getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(
                RGameCreateTwoActivity.this, url, "", true, true, new ISFDataListener() {

                    @Override
                    public void onFailure(int arg0, String arg1) {
                        DialogUtil.removeDialog(RGameCreateTwoActivity.this);
                        toast(arg1);
                    }

                    @Override
                    public void onSuccess(Object arg0) {
                        JSONObject object = (JSONObject) arg0;
                        handleCreateResult(object);

                    }
                });
    }

    // 2.提交后-处理创建结果
    private void handleCreateResult(JSONObject object) {

        // The dialog is removed first, so every branch below, including a JSON error, clears it.
        DialogUtil.removeDialog(this);
        try {
            // A false Result ends here with no message and the screen stays open.
            if (object.getBoolean("Result")) {
                // isCreateGame is checked before isJoinGame, so the create branch runs when both
                // flags are true.
                if (isCreateGame) {
                    Intent intent = new Intent(RGameCreateTwoActivity.this,
                            GameCreatActivity.class);
                    intent.putExtra("isMyGame", false);
                    intent.putExtra("bGPBZ", true);
                    intent.putExtra("bOrgFlag", orgFlag);
                    // Value holds the new group's id, which the next screen receives as iGPID.
                    intent.putExtra("iGPID", object.getInt("Value"));
                    startActivity(intent);
                    // refreshNeeded is still false here, so step one gets IsRefresh false.
                    finishWithResult();
                } else if (isJoinGame) {
                    // 参赛
                    String joinUrl = "method=3108&guid=" + getGUID()
                            + "&iBSID=" + bsId
                            + "&iGPID=" + object.getInt("Value");
                    // The join request shows its own progress dialog, so the screen stays blocked
                    // until that request finishes.
                    submitJoin(joinUrl);
                } else {
                    toast("创建成功，快邀请成员加入吧");
                    finishWithResult();
                }
            }

        } catch (JSONException e) {
            // Reached when Result or Value is missing or of the wrong type.
            toast(R.string.Load_Error);
        }
    }

    // 3.参赛--提交
    private void submitJoin(String url) {

        // Removed again by either callback or by handleJoinResult.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources()
                .getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(
                RGameCreateTwoActivity.this, url, "", true, true, new ISFDataListener() {

                    @Override
                    public void onFailure(int arg0, String arg1) {
                        DialogUtil.removeDialog(RGameCreateTwoActivity.this);
                        toast(arg1);
                    }

                    @Override
                    public void onSuccess(Object arg0) {
                        JSONObject object = (JSONObject) arg0;
                        handleJoinResult(object);

                    }
                });
    }

    // 3.参赛--处理参赛结果
    private void handleJoinResult(JSONObject object) {

        // A false Result only closes the dialog and leaves this screen open.
        DialogUtil.removeDialog(RGameCreateTwoActivity.this);
        if (!object.optBoolean("Result", false)) {
            return;
        }
        toast("参赛成功");

        // Step one reads this through IsRefresh and forwards it to its own caller.
        refreshNeeded = true;

        finishWithResult();
    }

    // 设置团人数上限限制
    private void showUserLimitWheel(final TextView textView) {

        // Builds 11 entries: the no-limit text at index 0, then 10, 20 and so on up to 100, so
        // index n stands for n times ten.
        final List<String> userLimitList = new ArrayList<String>();
        userLimitList.add("无限制");
        // Only the multiples of ten between 10 and 100 are kept.
        for (int i = 10; i <= 100; i++) {
            if (i % 10 == 0) {
                userLimitList.add(String.valueOf(i));
            }
        }

        ArrayWheelAdapter<String> limitAdapter = new ArrayWheelAdapter<String>(
                userLimitList.toArray(new String[0]), userLimitList.size());

        wheelView = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.wheel_arraystring, null);

        final WheelView wheel = (WheelView) wheelView.findViewById(R.id.wheelString);
        wheel.setValueTextColor(Color.parseColor("#03a86d"));

        wheelOkButton = (Button) wheelView.findViewById(R.id.btnOK);
        wheelOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogUtil.removeDialog(v);
                // The selection is read only on OK; cancelling keeps the old index and text.
                userLimitIndex = wheel.getCurrentItem();
                // 刷新视图
                if (userLimitIndex != 0) {
                    // For example, index 3 shows the entry "30" followed by the person suffix.
                    String item = wheel.getAdapter().getItem(userLimitIndex);
                    textView.setText(item + "人");
                } else {
                    textView.setText("无限制");
                }
            }
        });

        wheelCancelButton = (Button) wheelView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), limitAdapter, 18,
                R.drawable.wheel_select_line, 0, wheel, wheelCancelButton);

        DialogUtil.showFragment(wheelView);
    }

    // 跑团名
    private void showTextInputDialog(int title, final TextView textView,
                                     int maxSize) {

        // Each call inflates a new view and overwrites inputDialogView and dialogEditText, which
        // the listeners read when they run.
        inputDialogView = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.dialog_input, null);

        dialogTitleText = (TextView) inputDialogView.findViewById(R.id.txtDialogTitle);

        dialogTitleText.setText(title);

        dialogEditText = (EditText) inputDialogView.findViewById(R.id.edtString);
        dialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});

        Button okButton = (Button) inputDialogView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Empty text is copied too, and the next button's check then rejects an empty
                // name.
                textView.setText(dialogEditText.getText());
                DialogUtil.removeDialog(inputDialogView.getContext());
            }
        });

        Button cancelButton = (Button) inputDialogView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogUtil.removeDialog(inputDialogView.getContext());
            }
        });
        DialogUtil.showDialog(inputDialogView);
        // The keyboard is opened after the dialog is shown.
        SFMobileUtil.openKeyboard(getBaseContext());
    }

    // 跑团简介
    private void showPrefilledTextDialog(int title, final TextView textView,
                                         int maxSize) {

        inputDialogView = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.dialog_input, null);

        dialogTitleText = (TextView) inputDialogView.findViewById(R.id.txtDialogTitle);

        dialogTitleText.setText(title);

        dialogEditText = (EditText) inputDialogView.findViewById(R.id.edtString);
        // Prefilling lets the user edit the existing intro instead of retyping it.
        dialogEditText.setText(textView.getText());
        dialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});

        Button okButton = (Button) inputDialogView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                textView.setText(dialogEditText.getText());
                // An empty intro shows introImage in place of the text and clears the text view
                // again.
                if (!TextUtils.isEmpty(textView.getText())) {
                    introImage.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    introImage.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    textView.setText("");
                }
                DialogUtil.removeDialog(inputDialogView.getContext());
            }
        });

        Button cancelButton = (Button) inputDialogView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(inputDialogView.getContext());
            }
        });
        DialogUtil.showDialog(inputDialogView);
        SFMobileUtil.openKeyboard(getBaseContext());
    }

    // 重写返回键方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key returns RESULT_OK through finishWithResult, so step one closes as well.
        // Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same pattern as step one: the launch intent is returned with IsRefresh and RESULT_OK, which
     * makes step one close too.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", refreshNeeded);
        setResult(RESULT_OK, intent);
        finish();
    }
}
