/*
 * Signs a user in and runs the forgotten-password flow. Login takes two server calls: method 1000
 * returns a loginid and an authcode, then authenticate hashes the password with that authcode and
 * sends method 1101. On success it stores the profile, the guid and an absolute expiry time in the
 * "WXGAhealth" preferences that the splash and advert screens check. The password reset runs
 * through two dialogs. The first requests a verification code (method 1000, then 1103) and starts
 * a 60-second CodeCountDownTimer; the second sends the new password with method 1104. The fields
 * loginId, mobileNumber and dynamicCode carry values from the first dialog into the second.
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
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.notify.NotifyClient;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Authorize;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class LoginActivity extends BaseActivity {
    private ShareUtil shareUtil;
    private EditText userNameEdit;
    private EditText pwdEdit;
    private Button loginButton;

    private String loginId; // 客户登录标识
    private String mobileNumber; // 客户注册的手机号码
    private String dynamicCode; // 手机获取的动态验证码
    private EditText mobileEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private EditText newPwdEdit;
    private Button resetPwdButton;
    private Button submitButton;
    /**
     * Set once a code request succeeds. It is cancelled on destroy and when the first dialog's
     * close icon is tapped.
     */
    private CodeCountDownTimer codeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(LoginActivity.this, findViewById(R.id.relTitleLay), false);
        }

        shareUtil = new ShareUtil(this, "WXGAhealth");
        userNameEdit = (EditText) findViewById(R.id.etUserName);
        // Both login fields share pwdWatcher, so an edit to either one re-evaluates the login
        // button.
        userNameEdit.addTextChangedListener(pwdWatcher);
        pwdEdit = (EditText) findViewById(R.id.etPWD);
        pwdEdit.addTextChangedListener(pwdWatcher);
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(buttonClickListener);

        ((TextView) findViewById(R.id.txtFindPWD)).setOnClickListener(buttonClickListener);
        findViewById(R.id.txtReg).setOnClickListener(buttonClickListener);
    }

    @Override
    protected void onDestroy() {
        if (codeTimer != null) codeTimer.cancel();
        super.onDestroy();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnLogin) {
                login();
            } else if (view.getId() == R.id.txtFindPWD) {
                showFindPwdDialog();
            } else if (view.getId() == R.id.txtReg) {
                gotoActivity(RegActivity.class);
            }
        }
    };

    TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The login button is enabled only while both the user name and the password contain
            // at least one character.
            int nameLength = userNameEdit.getText().toString().length();
            int pwdLength = pwdEdit.getText().length();
            if (nameLength > 0 && pwdLength > 0) loginButton.setEnabled(true);
            else loginButton.setEnabled(false);
        }
    };

    TextWatcher mobileCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reset stays disabled until the number passes SFCheckUtil.CheckMobile and the code is
            // exactly 6 characters. This watcher is attached only to the code field, so editing
            // the number alone does not re-run the check.
            boolean isMobileNo = SFCheckUtil.CheckMobile(mobileEdit.getText().toString());
            int length = codeEdit.getText().length();
            if (isMobileNo && length == 6) {
                resetPwdButton.setEnabled(true);
            } else {
                resetPwdButton.setEnabled(false);
            }
        }
    };

    TextWatcher newPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Accepts 6 to 16 untrimmed characters: 5 keeps submit disabled, 16 enables it, and 17
            // disables it again. The submit handler repeats the range check on the trimmed text.
            if (!TextUtils.isEmpty(newPwdEdit.getText().toString()) &&
                    newPwdEdit.getText().toString().length() > 5 &&
                    newPwdEdit.getText().toString().length() < 17) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Needs exactly 11 characters. While the number field is disabled during the
            // countdown, this watcher never re-enables the button and leaves that to
            // CodeCountDownTimer.onFinish.
            if (TextUtils.isEmpty(mobileEdit.getText().toString().trim()) || mobileEdit.getText().toString().length() != 11) {
                getCodeButton.setEnabled(false);
            } else {
                if (mobileEdit.isEnabled()) getCodeButton.setEnabled(true);
            }
        }
    };

    private void login() {
        final String userName = userNameEdit.getText().toString();
        final String password = pwdEdit.getText().toString();
        // Empty fields stop here with a toast, before any dialog or network call.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            toast(R.string.empty_username);
            return;
        }

        // The progress dialog stays up across both network calls. It is removed in either failure
        // handler or in saveLoginResult.
        DialogUtil.showProgressDialog(LoginActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));

        // 先获取loginID
        String url1 = "method=1000" + "&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
        SFAccessQueue.getInstance().setOnJsonCall(this, url1, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleLoginInfo((JSONObject) data);
            }

            public void handleLoginInfo(JSONObject jo) {
                // The second request is made only when Result is true.
                if (jo.optBoolean("Result")) {
                    authenticate(jo, userName, password);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogUtil.removeDialog(LoginActivity.this);
                toast(message);
            }
        });
    }

    private void authenticate(JSONObject jo, String userName, String password) {
        // 登录
        String yzm = jo.optString("authcode");
        String loginid = jo.optString("loginid");
        // The typed password is never sent. It is hashed with SHA and its dashes are removed. That
        // value is prefixed with the server authcode and Authorize.YZSN, hashed again, and
        // stripped of dashes, so the sent value changes whenever the authcode does.
        String UserPWD = SFEncryptionUtil.SHA(password);
        String UP = SFEncryptionUtil.SHA(yzm + Authorize.YZSN + UserPWD.replace("-", "")).replace("-", "");
        // The user name and device model are URL-encoded, and the device id is sent only as its
        // SHA hash.
        String url2 = "method=1101" + "&sLoginID=" + loginid + "&iVer=2" + "&sSBXH="
                + Uri.encode(SFMobileUtil.getDeiviceModel()) + "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(this))
                + "&sUserName=" + Uri.encode(userName) + "&sPassword=" + UP + "&format=" + Constant.ReturnFormat;
        SFAccessQueue.getInstance().setOnJsonCall(this, url2, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                saveLoginResult((JSONObject) data);
            }

            public void saveLoginResult(JSONObject jo) {
                try {
                    shareUtil.setStringValue("guid", jo.optString("guid"));
                    shareUtil.setStringValue("name", jo.optString("name"));
                    shareUtil.setStringValue("nickName", jo.optString("nickname"));
                    shareUtil.setIntValue("khbh", jo.optInt("customerid"));
                    shareUtil.setIntValue("khxb", jo.optInt("sex"));
                    // A missing birthdate is stored as 1985-05-05 rather than left empty.
                    shareUtil.setStringValue("birthDay", jo.optString("birthdate", "1985-05-05"));
                    shareUtil.setStringValue("mobile", jo.optString("mobileno"));
                    shareUtil.setStringValue("photo", jo.optString("photo"));
                    Calendar now = Calendar.getInstance();
                    // exptime arrives as seconds from now and is stored as an absolute time in
                    // milliseconds. For example, 7200 received at 10:00 stores the millisecond
                    // time of 12:00, which AdvActivity and LoadingAty compare against the clock.
                    int expires = jo.optInt("exptime"); // 过期时间
                    now.add(Calendar.SECOND, expires);
                    shareUtil.setLongValue("exptime", now.getTimeInMillis());

                    // Clearing the fields fires pwdWatcher, which disables the login button again.
                    userNameEdit.setText("");
                    pwdEdit.setText("");

                    // getString throws JSONException when guid is absent, which leads to the catch
                    // below. The preference values written above stay stored in that case.
                    NotifyClient.bindBDNotify(getApplicationContext(), jo.getString("guid"));

                    DialogUtil.removeDialog(LoginActivity.this);
                    gotoActivity(MainActivity.class);
                    finish();
                } catch (JSONException e) {
                    DialogUtil.removeDialog(LoginActivity.this);
                    toast(R.string.Deal_Error);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogUtil.removeDialog(LoginActivity.this);
                toast(message);
            }
        });
    }

    private void showFindPwdDialog() {
        // Builds and shows the first reset dialog on each tap of the find-password link. The view
        // is new each time, so the fields are reassigned and refilled from the mobileNumber and
        // dynamicCode kept from an earlier pass.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_findpwd1, null);
        ((TextView) view.findViewById(R.id.txtFind1Title)).setText(R.string.findPWD);
        ((ImageView) view.findViewById(R.id.imgFind1Close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeTimer != null) codeTimer.cancel();
                DialogUtil.removeDialog(LoginActivity.this); // 移除对话框
            }
        });
        mobileEdit = (EditText) view.findViewById(R.id.etMobile);
        // setText runs before the watcher is attached, so restoring the saved number does not
        // trigger mobileWatcher.
        mobileEdit.setText(mobileNumber);
        mobileEdit.addTextChangedListener(mobileWatcher);
        codeEdit = (EditText) view.findViewById(R.id.etYZM);
        codeEdit.setText(dynamicCode);
        codeEdit.addTextChangedListener(mobileCodeWatcher);
        getCodeButton = (Button) view.findViewById(R.id.btnGetYZM);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
                    toast(R.string.Message_Mobile);
                } else {
                    // An empty field and a number rejected by CheckMobile both show the same
                    // Message_Mobile toast.
                    boolean isMobileNo = SFCheckUtil.CheckMobile(mobileEdit.getText().toString());
                    if (isMobileNo) {
                        String url1 = "method=1000" + "&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
                        SFAccessQueue.getInstance().setOnJsonCall(LoginActivity.this, url1, "", true, true, new ISFDataListener() {
                            @Override
                            public void onSuccess(Object data) {
                                handleLoginIdResponse((JSONObject) data);
                            }

                            public void handleLoginIdResponse(JSONObject jo) {
                                try {
                                    // loginId is kept in a field because the method 1104 call in
                                    // the second dialog sends this same value.
                                    loginId = jo.getString("loginid");
                                    String url = "method=1103" + "&sLoginID=" + loginId
                                            + "&sUserName=" + mobileEdit.getText().toString() + "&format=json";
                                    SFAccessQueue.getInstance().setOnJsonCall(LoginActivity.this, url, "", true, true, new ISFDataListener() {
                                        @Override
                                        public void onSuccess(Object data) {
                                            handleCodeSentResponse((JSONObject) data);
                                        }

                                        public void handleCodeSentResponse(JSONObject jo) {
                                            // Once the code is sent, the number field and the send
                                            // button lock until the timer finishes, so the number
                                            // cannot change under the code already requested.
                                            mobileEdit.setEnabled(false);
                                            getCodeButton.setEnabled(false);
                                            // 60000 ms in 1000 ms steps gives about 60 ticks, each
                                            // showing the whole seconds left.
                                            codeTimer = new LoginActivity.CodeCountDownTimer(60000, 1000);
                                            codeTimer.start();
                                        }

                                        @Override
                                        public void onFailure(int code, String message) {
                                            toast(message);
                                        }
                                    });
                                } catch (JSONException e) {
                                    toast(R.string.Deal_Error);
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                toast(message);
                            }
                        });
                    } else {
                        toast(R.string.Message_Mobile);
                    }
                }
            }
        });
        // With a number saved from an earlier pass, the send button starts enabled; otherwise it
        // waits for mobileWatcher to see 11 characters.
        getCodeButton.setEnabled(!TextUtils.isEmpty(mobileNumber));
        resetPwdButton = (Button) view.findViewById(R.id.btnComand);
        resetPwdButton.setText(R.string.resetPWD);
        resetPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code and number are copied into fields because the reset dialog has no
                // inputs for them and sends these saved values with method 1104.
                dynamicCode = codeEdit.getText().toString();
                mobileNumber = mobileEdit.getText().toString();
                showResetPwdDialog();
            }
        });
        DialogUtil.showDialog(view);
        SFMobileUtil.openKeyboard(LoginActivity.this);
    }

    private void showResetPwdDialog() {
        View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_findpwd2, null);
        ((TextView) view.findViewById(R.id.txtFind2Title)).setText(R.string.resetPWD);
        ((ImageView) view.findViewById(R.id.imgFind2Close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(LoginActivity.this); // 移除对话框
            }
        });
        newPwdEdit = (EditText) view.findViewById(R.id.etPWD2);
        newPwdEdit.addTextChangedListener(newPwdWatcher);

        // The second dialog uses the btnComand id for its submit button, relabelled Submit.
        submitButton = (Button) view.findViewById(R.id.btnComand);
        submitButton.setText(R.string.Submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed length must be 6 to 16. For example, "  abc  " trims to 3 and shows
                // Passwordtip1. The untrimmed text is what is encoded and sent.
                if (newPwdEdit.getText().toString().trim().length() >= 6 && newPwdEdit.getText().toString().trim().length() < 17) {
                    String url = "method=1104" + "&sLoginID=" + loginId + "&sUserName=" + mobileNumber
                            + "&sDynamicPassword=" + dynamicCode + "&sNewPassword=" + Uri.encode(newPwdEdit.getText().toString())
                            + "&format=" + Constant.ReturnFormat;
                    SFAccessQueue.getInstance().setOnJsonCall(LoginActivity.this, url, "", true, true, new ISFDataListener() {
                        @Override
                        public void onSuccess(Object data) {
                            handleResetResponse((JSONObject) data);
                        }

                        public void handleResetResponse(JSONObject jo) {
                            // On success the dialog is removed and a toast confirms the reset,
                            // while the activity stays on the login screen.
                            DialogUtil.removeDialog(LoginActivity.this);
                            toast(R.string.Reset_password);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            toast(message);
                        }
                    });
                } else {
                    toast(R.string.Passwordtip1);
                }
            }
        });
        DialogUtil.showDialog(view);
        SFMobileUtil.openKeyboard(LoginActivity.this);
    }

    // 定义定时器
    private class CodeCountDownTimer extends CountDownTimer {
        CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // l is the milliseconds left, so 59400 shows as 59 after the label; integer division
            // drops the fraction.
            getCodeButton.setText(getString(R.string.Send_YZM) + String.valueOf(l / 1000));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label returns to plain text and both controls are
            // re-enabled so a new code can be requested.
            getCodeButton.setText(R.string.Send_YZM);
            mobileEdit.setEnabled(true);// 解禁手机号码编辑框
            getCodeButton.setEnabled(true);  // 发送验证码按钮
        }
    }
}
