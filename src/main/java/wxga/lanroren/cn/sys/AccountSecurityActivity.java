/*
 * Builds the account-security screen, which shows and edits the bound mobile, ID number, password
 * and third-party login binding. Each time the screen resumes, loadBindStates fetches the bindings
 * and refreshes the rows and wxBound. Taps on the rows go through the shared clickListener, which
 * opens one of three dialogs or runs the OAuth bind/unbind flow. Every server call goes through
 * SFAccessQueue with a GUID-tagged query string, and its listener updates the widgets. The phone
 * dialog shares the fields mobileEdit, codeEdit, getCodeButton and bindButton with inputWatcher
 * and SmsCountDownTimer, so those fields always point at the most recently opened phone dialog.
 */
package wxga.lanroren.cn.sys;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.IdCardUtil;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 帐号管理
 */

public class AccountSecurityActivity extends BaseActivity {
    /**
     * Text of the bound mobile; an empty value is read as "no phone bound" both here and when
     * choosing the phone dialog's title and button text.
     */
    private TextView mobileText;
    private TextView phoneBindState;
    private TextView wxBindState;
    /**
     * Holds the bound ID number; when it is non-empty, the ID dialog opens locked with this value
     * filled in.
     */
    private TextView idCardText;
    private TextView idCardBindState;
    /**
     * Assigned each time the phone dialog is built; the click listener, inputWatcher and
     * SmsCountDownTimer all read it.
     */
    private Button getCodeButton;
    private EditText mobileEdit;
    private EditText codeEdit;
    private Button bindButton;
    /**
     * Set by showChangePasswordDialog and read only by that dialog's submit handler.
     */
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private RelativeLayout wxBindLayout;
    /**
     * Chooses between the unbind and bind prompts on the WEIXIN row; loadBindStates, a successful
     * unbind and a successful OAuth bind each rewrite it.
     */
    private boolean wxBound = false;//是否已绑定微信
    /**
     * Null until a code is first requested, and replaced on each later request; onDestroy and a
     * successful phone bind cancel it so its ticks stop touching the dialog widgets.
     */
    private SmsCountDownTimer countDownTimer;
    /**
     * Obtained in initViews and used only to start WEIXIN OAuth with authListener.
     */
    private UMShareAPI shareApi = null;
    private ShareUtil shareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before initViews, which reads the stored "khbh" value from it.
        shareUtil = new ShareUtil(this, "WXGAhealth");
        setContentView(R.layout.activity_accountsecurity);
        // Makes the bar transparent over the title layout only when getSysType returns a non-zero
        // type.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not only on create, so the rows are refreshed after returning
        // from other screens or the OAuth flow.
        loadBindStates();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so onTick/onFinish cannot run against widgets of a
        // destroyed activity.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    //初始化控件，默认监听
    private void initViews() {
        ImageView backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        TextView titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Account_Security);
        mobileText = (TextView) findViewById(R.id.txtMoblie);
        TextView khbhText = (TextView) findViewById(R.id.txtKHBH);
        // If no "khbh" is stored, the default 0 is shown, giving "ID：0".
        khbhText.setText("ID：" + String.valueOf(shareUtil.getIntValue("khbh", 0)));
        phoneBindState = (TextView) findViewById(R.id.txtBindState);
        wxBindState = (TextView) findViewById(R.id.txtWXBindState);
        RelativeLayout phoneBindLayout = (RelativeLayout) findViewById(R.id.relPhoneBind);
        phoneBindLayout.setOnClickListener(clickListener);
        RelativeLayout passwordEditLayout = (RelativeLayout) findViewById(R.id.relEditPassWord);
        passwordEditLayout.setOnClickListener(clickListener);
        RelativeLayout sfzhBindLayout = (RelativeLayout) findViewById(R.id.relSFZHBind);
        sfzhBindLayout.setOnClickListener(clickListener);
        wxBindLayout = (RelativeLayout) findViewById(R.id.relWXBind);
        wxBindLayout.setOnClickListener(clickListener);
        idCardText = (TextView) findViewById(R.id.txtSFZH);
        idCardBindState = (TextView) findViewById(R.id.txtSFZHBindState);
        shareApi = UMShareAPI.get(this);
    }

    //加载绑定状态
    private void loadBindStates() {
        // The progress dialog shown here is removed in both the success and failure callbacks.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // Joins two requests with "\r\n" into one call; the reply is a JSONArray whose element 0
        // answers the first request and element 1 the second.
        String sfUrl = "method=2071&guid=" + getGUID() + "\r\n" + "method=1205&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, sfUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONArray) obj);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogUtil.removeDialog(AccountSecurityActivity.this);
                toast(errorMsg);
            }

            public void handleResponse(JSONArray jsonArray) {
                DialogUtil.removeDialog(AccountSecurityActivity.this);
                try {
                    // Element 0 carries "sms" and "pid"; when its "Result" is false, only its
                    // "Message" is toasted and the phone and ID rows stay as they were.
                    if (jsonArray.optJSONObject(0).getBoolean("Result")) {
                        mobileText.setText(jsonArray.optJSONObject(0).optString("sms"));
                        // The state label is decided from the text just set, so an empty "sms"
                        // shows Nobind and any number shows the update label.
                        if (!TextUtils.isEmpty(mobileText.getText())) {
                            phoneBindState.setText(R.string.update_phone);
                        } else {
                            phoneBindState.setText(R.string.Nobind);
                        }
                        // An empty "pid" leaves the ID row untouched, so a previously displayed
                        // value is not cleared here.
                        if (!TextUtils.isEmpty(jsonArray.optJSONObject(0).optString("pid"))) {
                            idCardBindState.setText("");
                            idCardText.setText(jsonArray.optJSONObject(0).optString("pid"));
                        }
                    } else {
                        toast(jsonArray.optJSONObject(0).getString("Message"));
                    }
                    // Element 1 is processed even if element 0 reported failure; a JSONException
                    // in the first block skips it, though.
                    if (jsonArray.optJSONObject(1).getBoolean("Result")) {
                        JSONArray yzmcArray = jsonArray.optJSONObject(1).optJSONArray("Value");
                        // Reset before scanning so that an unbinding made elsewhere is picked up;
                        // the flag becomes true only if some entry of "Value" equals "微信".
                        wxBound = false;
                        wxBindState.setText(R.string.Nobind);
                        // A missing "Value" array leaves the row at Nobind; duplicate "微信" entries
                        // just set the same state again.
                        for (int i = 0; yzmcArray != null && i < yzmcArray.length(); i++) {
                            if (yzmcArray.getString(i).equals("微信")) {
                                wxBindState.setText(R.string.WX_Bind);
                                wxBound = true;
                            }
                        }
                    } else {
                        toast(jsonArray.optJSONObject(1).getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    //点击监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves the activity rows and the views inside all three dialogs, and
            // dispatches on the clicked view's id.
            if (view.getId() == R.id.imgBack)//返回
            {
                finish();
            } else if (view.getId() == R.id.relPhoneBind)//绑定手机
            {
                showPhoneBindDialog();
            } else if (view.getId() == R.id.relEditPassWord)//修改密码
            {
                showChangePasswordDialog();
            } else if (view.getId() == R.id.relSFZHBind)//绑定身份证号
            {
                showIdCardBindDialog();
            } else if (view.getId() == R.id.btnGetYZM) {
                //发送验证码
                if (SFCheckUtil.CheckMobile(String.valueOf(mobileEdit.getText()))) {
                    // Sent only after SFCheckUtil.CheckMobile accepts the typed number; a rejected
                    // number only shows the Message_Mobile toast.
                    String sfUrl = "method=2004&guid=" + getGUID() + "&sNewMobileNo=" + mobileEdit.getText().toString();
                    SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), sfUrl, "", true, true, new ISFDataListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((JSONObject) obj);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            toast(getResources().getString(R.string.Obtain_Error) + ":" + errorMsg);
                        }

                        public void handleResponse(JSONObject jsonObject) {
                            // Locks the button and the number field so the number cannot change
                            // while the code is pending; SmsCountDownTimer.onFinish unlocks both.
                            getCodeButton.setEnabled(false);
                            mobileEdit.setEnabled(false);
                            // A 60-second countdown with 1-second ticks drives the button label.
                            countDownTimer = new SmsCountDownTimer(60000, 1000);
                            countDownTimer.start();
                        }
                    });
                } else {
                    toast(R.string.Message_Mobile);
                }
            } else if (view.getId() == R.id.imgPhoneBindClose || view.getId() == R.id.imgChgPWDClose || view.getId() == R.id.imgClose)//关闭
            {
                // One branch closes whichever of the three dialogs owns the clicked close icon.
                DialogUtil.removeDialog(AccountSecurityActivity.this);
            } else if (view.getId() == R.id.relWXBind)//绑定微信
            {
                // Uses the cached wxBound rather than a fresh server check to pick the prompt.
                if (wxBound)//解绑
                {
                    DialogUtil.showAlertDialog(AccountSecurityActivity.this, R.mipmap.ic_launcher, "提醒", "您的账号已绑定微信，是否解绑?", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            DialogUtil.removeDialog(AccountSecurityActivity.this);
                            DialogUtil.showProgressDialog(AccountSecurityActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
                            // The alert is removed first, then a progress dialog covers the unbind
                            // request.
                            String sfUrl = "method=1206&guid=" + getGUID() + "&sYZMC=微信";
                            SFAccessQueue.getInstance().setOnJsonCall(AccountSecurityActivity.this, sfUrl, "", true, true, new ISFDataListener() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((JSONObject) obj);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    DialogUtil.removeDialog(AccountSecurityActivity.this);
                                    toast(errorMsg);
                                }

                                public void handleResponse(JSONObject jsonObject) {
                                    DialogUtil.removeDialog(AccountSecurityActivity.this);
                                    // On success the row and flag are updated locally, without
                                    // calling loadBindStates again.
                                    wxBindState.setText(R.string.Nobind);
                                    wxBound = false;
                                }
                            });
                        }

                        @Override
                        public void onNegativeClick() {
                            DialogUtil.removeDialog(AccountSecurityActivity.this);
                        }
                    });
                } else//绑定
                {
                    DialogUtil.showAlertDialog(AccountSecurityActivity.this, R.mipmap.ic_launcher, "提醒", "您的账号尚未绑定微信，是否要绑定?", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            DialogUtil.removeDialog(AccountSecurityActivity.this);
                            // Starts OAuth for SHARE_MEDIA.WEIXIN; the outcome arrives in
                            // authListener, not here.
                            shareApi.doOauthVerify(AccountSecurityActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        }

                        @Override
                        public void onNegativeClick() {
                            DialogUtil.removeDialog(AccountSecurityActivity.this);
                        }
                    });
                }
            }
        }
    };

    //获取微信的openid
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The values returned by OAuth are forwarded to the server as openid, access_token,
            // scope and refresh_token; a null map only produces a toast.
            if (data != null) {
                DialogUtil.showProgressDialog(AccountSecurityActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
                String sfUrl = "method=2002&guid=" + getGUID() + "&iYZLB=8&openid=" + data.get("openid") + "&access_token=" + data.get("access_token") + "&scope=" + data.get("scope") + "&refresh_token=" + data.get("refresh_token");
                SFAccessQueue.getInstance().setOnJsonCall(AccountSecurityActivity.this, sfUrl, "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResponse((JSONObject) obj);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        DialogUtil.removeDialog(AccountSecurityActivity.this);
                        toast(errorMsg);
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        DialogUtil.removeDialog(AccountSecurityActivity.this);
                        // Marks the account as bound, so the next tap on the row offers to unbind.
                        wxBindState.setText(R.string.WX_Bind);
                        wxBound = true;
                    }
                });
            } else {
                toast("没有获取到微信返回的信息");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization errors and cancellations only show a toast; wxBound and the row stay
            // unchanged.
            Toast.makeText(AccountSecurityActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(AccountSecurityActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    //显示绑定手机弹窗
    private void showPhoneBindDialog() {
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_phonebind, null);
        TextView titleText = (TextView) textEntryView.findViewById(R.id.txtPhoneBindTitle);
        ImageView imgClose = (ImageView) textEntryView.findViewById(R.id.imgPhoneBindClose);
        imgClose.setOnClickListener(clickListener);
        bindButton = (Button) textEntryView.findViewById(R.id.btnBind);
        // Starts disabled; inputWatcher enables it once the mobile field has 11 characters and the
        // code field has non-blank text.
        bindButton.setEnabled(false);
        // An empty mobileText selects the "bind" wording; otherwise the dialog is labelled as
        // updating the existing number.
        if (TextUtils.isEmpty(mobileText.getText())) {
            bindButton.setText(R.string.Bind);
            titleText.setText(R.string.Phonebind);
        } else {
            bindButton.setText(R.string.update_phone);
            titleText.setText(R.string.PhoneUpdatebind);
        }
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number and code from the dialog fields at click time, not from when
                // the code was requested.
                String sfUrl = "method=2005&guid=" + getGUID() + "&sNewMobileNo=" + mobileEdit.getText().toString() +
                        "&sCheckCode=" + codeEdit.getText().toString();
                SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), sfUrl, "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResponse((JSONObject) obj);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        toast(getResources().getString(R.string.Bind_Error) + ":" + errorMsg);
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        // Stores the new number under "mobile" in shareUtil as well as showing it
                        // on screen.
                        shareUtil.setStringValue("mobile", mobileEdit.getText().toString());
                        mobileText.setText(mobileEdit.getText());
                        phoneBindState.setText(R.string.update_phone);
                        // Stops the countdown, if a code was asked for on this screen, so it no
                        // longer updates the widgets of the dialog being closed.
                        if (countDownTimer != null) countDownTimer.cancel();
                        DialogUtil.removeDialog(AccountSecurityActivity.this);
                    }
                });
            }
        });
        // The watcher is attached to both fields, so editing either one re-evaluates both buttons.
        mobileEdit = (EditText) textEntryView.findViewById(R.id.etMobile);
        mobileEdit.addTextChangedListener(inputWatcher);
        getCodeButton = (Button) textEntryView.findViewById(R.id.btnGetYZM);
        getCodeButton.setOnClickListener(clickListener);
        codeEdit = (EditText) textEntryView.findViewById(R.id.etYZM);
        codeEdit.addTextChangedListener(inputWatcher);
        // The dialog is shown only after all four shared fields are assigned, because inputWatcher
        // reads all of them on the first keystroke.
        DialogUtil.showDialog(textEntryView);
        SFMobileUtil.openKeyboard(this);
    }

    //验证码倒计时效果
    private class SmsCountDownTimer extends CountDownTimer {
        SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Appends whole remaining seconds to the label; for example, millisUntilFinished 42300
            // gives 42300 / 1000 = 42.
            getCodeButton.setText(getBaseContext().getResources().getString(R.string.Send_YZM) + String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the plain label and unlocks the button and field that were locked when the
            // code was sent.
            getCodeButton.setText(R.string.Send_YZM);
            getCodeButton.setEnabled(true);
            mobileEdit.setEnabled(true);
        }
    }

    //输入框监听
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The length test uses the untrimmed text, so exactly 11 characters are needed; 10 or
            // 12 characters fall into the else branch and disable both buttons.
            if (!TextUtils.isEmpty(mobileEdit.getText().toString().trim()) && mobileEdit.getText().toString().length() == 11) {
                // Re-enables the code button only when its text is exactly five characters long;
                // while the countdown runs, onTick appends the seconds, so the label is longer
                // than the plain one set by onFinish.
                if (getCodeButton.getText().toString().length() == 5) {
                    getCodeButton.setEnabled(true);
                }
                // With a valid-length number but a blank code, bindButton keeps its current state
                // rather than being disabled.
                if (!TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    bindButton.setEnabled(true);
                }
            } else {
                bindButton.setEnabled(false);
                getCodeButton.setEnabled(false);
            }
        }
    };

    //显示绑定身份证号弹窗
    private void showIdCardBindDialog() {
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_pidbind, null);
        ImageView img_close = (ImageView) textEntryView.findViewById(R.id.imgClose);
        img_close.setOnClickListener(clickListener);
        final Button build_btn = (Button) textEntryView.findViewById(R.id.btnBindPid);
        final EditText edt_pid = (EditText) textEntryView.findViewById(R.id.edtPid);
        build_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field only shows a toast; no request is made.
                if (TextUtils.isEmpty(edt_pid.getText())) {
                    toast("请输入身份证号");
                } else {
                    IdCardUtil idcard = new IdCardUtil(edt_pid.getText().toString());
                    // A return value of 0 from isCorrect means the number passed the check; any
                    // other value shows the message from getErrMsg.
                    if (idcard.isCorrect() == 0) {
                        String sfurl = "method=2072&guid=" + getGUID() + "&pid=" + edt_pid.getText().toString();
                        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), sfurl, "", true, true, new ISFDataListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                handleResponse((JSONObject) obj);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                toast(getResources().getString(R.string.Bind_Error) + ":" + errorMsg);
                            }

                            public void handleResponse(JSONObject jsonObject) {
                                // Copies the accepted number to the screen row, so the next time
                                // the dialog opens it is locked.
                                idCardText.setText(edt_pid.getText());
                                idCardBindState.setText("");
                                DialogUtil.removeDialog(AccountSecurityActivity.this);
                            }
                        });
                    } else {
                        toast(idcard.getErrMsg());
                    }
                }
            }
        });
        // Once a number is shown, the dialog opens read-only with that number and a disabled
        // button, so a bound ID cannot be resubmitted here.
        if (!TextUtils.isEmpty(idCardText.getText())) {
            edt_pid.setEnabled(false);
            edt_pid.setText(idCardText.getText());
            build_btn.setEnabled(false);
        } else {
            // The keyboard is opened only when the field is editable.
            SFMobileUtil.openKeyboard(this);
        }
        DialogUtil.showDialog(textEntryView);
    }

    //显示修改密码弹窗
    private void showChangePasswordDialog() {
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_changepwd, null);
        ImageView img_close = (ImageView) textEntryView.findViewById(R.id.imgChgPWDClose);
        img_close.setOnClickListener(clickListener);
        oldPasswordEdit = (EditText) textEntryView.findViewById(R.id.edtoldpassword);
        newPasswordEdit = (EditText) textEntryView.findViewById(R.id.edtnewpassword);
        Button build_btn = (Button) textEntryView.findViewById(R.id.btnChgPWD);
        build_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: old password present, new password present, then the new
                // password's length.
                if (TextUtils.isEmpty(oldPasswordEdit.getText().toString())) {
                    toast(R.string.Passwordtip3);
                } else if (TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
                    toast(R.string.Passwordtip4);
                } else if (newPasswordEdit.getText().toString().length() < 6 || newPasswordEdit.getText().toString().length() > 16) {
                    toast(R.string.Passwordtip1);
                } else {
                    // Both passwords are passed through Uri.encode before they go into the query
                    // string.
                    String sfurl = "method=2001" + "&guid=" + getGUID() + "&sOldPassword=" + Uri.encode(oldPasswordEdit.getText().toString())
                            + "&sNewPassword=" + Uri.encode(newPasswordEdit.getText().toString());
                    SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), sfurl, "", true, true, new ISFDataListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((JSONObject) obj);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            // Unlike the phone and ID dialogs, a failed password change also
                            // closes the dialog before showing the error.
                            DialogUtil.removeDialog(AccountSecurityActivity.this);
                            toast(getResources().getString(R.string.Edit_Error) + ":" + errorMsg);
                        }

                        public void handleResponse(JSONObject jsonObject) {
                            DialogUtil.removeDialog(AccountSecurityActivity.this);
                            toast(R.string.Edit_Success);
                        }
                    });
                }
            }
        });
        DialogUtil.showDialog(textEntryView);
        SFMobileUtil.openKeyboard(this);
    }
}
