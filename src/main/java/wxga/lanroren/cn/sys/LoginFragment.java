/*
 * Drives sign-in and a two-dialog password reset. Login first calls method 1000 for an authcode
 * and login id, then sends a hashed password with method 1101; on success it stores the returned
 * profile through ShareUtil, binds notifications to the returned guid and opens MainActivity. The
 * first reset dialog takes a mobile number and a six-digit code, requested through method 1000
 * then 1103 with a 60-second resend timer. The second dialog takes a new password and submits
 * method 1104. The fields findPwdMobile, findPwdYzm and loginId carry values from the first dialog
 * to the second.
 */
package wxga.lanroren.cn.sys;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 登录页面的Fragment，有登录和忘记密码对话框
 */
public class LoginFragment extends Fragment {
    /**
     * Cast from the host in onCreate and used as the context for every request, dialog and toast,
     * so the host activity must be a BaseActivity.
     */
    private BaseActivity baseActivity;
    /**
     * pwdResetEdit is reassigned each time the reset dialog is inflated.
     */
    private EditText userNameEdit, pwdEdit, pwdResetEdit;
    /**
     * Reassigned on every showFindPwdDialog call, so the watchers and the timer always act on the
     * views of the most recently built dialog.
     */
    private EditText mobileEdit, yzmEdit;  //找回密码手机号，验证码
    private Button loginButton;
    private Button getYzmButton;  //验证码按钮
    /**
     * Both arrows are reassigned whenever their dialog is rebuilt; the watchers enable or disable
     * whichever one is current.
     */
    private ImageView findPwdNextImage, resetPwdNextImage;

    /**
     * Filled when the find-password next arrow is tapped. They prefill the first dialog when it is
     * reopened and become the sUserName and sDynamicPassword of the reset request.
     */
    private String findPwdMobile, findPwdYzm;
    /**
     * Set from the method 1000 reply during the code request and reused by the reset request;
     * sendLoginRequest declares its own local loginId and leaves this field untouched.
     */
    private String loginId;
    /**
     * Cancelled when the dialog closes and in onDestroy, so onTick and onFinish stop touching the
     * dialog views.
     */
    private ResendCountDownTimer resendTimer;
    private ShareUtil shareUtil;

    /**
     * One listener is shared by the login button and the find-password link and dispatches on the
     * view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnLogin) {
                doLogin();
            } else if (v.getId() == R.id.txtFindPWD) {
                showFindPwdDialog();
            }
        }
    };

    /**
     * Attached to both the user name and password fields, and it checks both fields each time.
     */
    TextWatcher loginWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Both fields must be non-empty: a user name of "alice" with an empty password keeps
            // the button disabled.
            if (userNameEdit.getText().toString().length() > 0 && pwdEdit.getText().length() > 0) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    };

    /**
     * Attached only to the code field, yet it re-checks the mobile number as well. The next arrow
     * turns on only when CheckMobile passes and the code is exactly 6 characters, so "12345" keeps
     * it off.
     */
    TextWatcher mobileYzmWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (SFCheckUtil.CheckMobile(mobileEdit.getText().toString()) && yzmEdit.getText().length() == 6) {
                findPwdNextImage.setEnabled(true);
            } else {
                findPwdNextImage.setEnabled(false);
            }
        }
    };

    TextWatcher pwdResetWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Accepts 6 to 16 characters inclusive: a length of 16 passes the "< 17" test and 17
            // fails it.
            if (!TextUtils.isEmpty(pwdResetEdit.getText().toString()) && pwdResetEdit.getText().toString().length() > 5 && pwdResetEdit.getText().toString().length() < 17) {
                resetPwdNextImage.setEnabled(true);
            } else {
                resetPwdNextImage.setEnabled(false);
            }
        }
    };

    TextWatcher mobileInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Requires exactly 11 characters with some non-blank content. The inner isEnabled
            // check keeps the button off while the countdown has the field locked; the else branch
            // can still turn it off at any time.
            if (!TextUtils.isEmpty(mobileEdit.getText().toString().trim()) && mobileEdit.getText().toString().length() == 11) {
                if (mobileEdit.isEnabled()) {
                    getYzmButton.setEnabled(true);
                }
            } else {
                getYzmButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (BaseActivity) getActivity();
        // Opens the same preference name that NotifySetActivity uses, so the profile written here
        // and the notification settings share one store.
        shareUtil = new ShareUtil(baseActivity, "WXGAhealth");
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so its callbacks do not fire after the fragment is destroyed.
        if (resendTimer != null) resendTimer.cancel();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        userNameEdit = (EditText) rootView.findViewById(R.id.etUserName);
        // Until either field changes, the login button keeps the enabled state it gets from the
        // layout.
        userNameEdit.addTextChangedListener(loginWatcher);
        pwdEdit = (EditText) rootView.findViewById(R.id.etPWD);
        pwdEdit.addTextChangedListener(loginWatcher);
        loginButton = (Button) rootView.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(clickListener);

        ((TextView) rootView.findViewById(R.id.txtFindPWD)).setOnClickListener(clickListener);
        return rootView;
    }

    /***
     * 登录，获取用户信息
     */
    private void doLogin() {
        // Step one of login. Its success handler passes the reply on to sendLoginRequest, which
        // does step two.
        final String account = userNameEdit.getText().toString();
        final String password = pwdEdit.getText().toString();

        // If either field is empty, this only shows the empty_username toast and sends no request.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            // The progress dialog stays up across both requests. It is removed by the failure
            // handlers here and in sendLoginRequest, or after a successful login.
            DialogUtil.showProgressDialog(baseActivity, R.anim.progress_circular, baseActivity.getResources().getString(R.string.Loading));
            // Method 1000 with the org serial returns the authcode and loginid that the password
            // hash and the next request need.
            String url = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
            SFAccessQueue.getInstance().setOnJsonCall(baseActivity, url, "", true, true, new ISFDataListener() {
                @Override
                public void onSuccess(Object data) {
                    handleResponse((JSONObject) data);
                }

                public void handleResponse(JSONObject jo) {
                    // optBoolean returns false for a missing key, so only an explicit true
                    // continues to the second request.
                    boolean result = jo.optBoolean("Result");
                    if (result) {
                        sendLoginRequest(jo, account, password);
                    }
                }

                @Override
                public void onFailure(int status, String error) {
                    DialogUtil.removeDialog(baseActivity);
                    baseActivity.toast(error);
                }
            });
        } else {
            baseActivity.toast(R.string.empty_username);
        }
    }

    /**
     * 密码加密算法，发送登录请求
     *
     * @param jo
     * @param userName
     * @param password
     */
    private void sendLoginRequest(JSONObject jo, final String userName, String password) {
        // optString returns an empty string for a missing key, so a reply without authcode or
        // loginid still builds a request.
        final String authCode = jo.optString("authcode");
        final String loginId = jo.optString("loginid");
        final String passwordSHA = SFEncryptionUtil.SHA(password);
        // sPassword is SHA(authcode + YZSN + SHA(password)), with "-" characters removed from both
        // hashes. For example, an authcode "ab" gives the input "ab" + YZSN + the inner hash with
        // its dashes stripped.
        String sSBZZ = authCode + Authorize.YZSN + passwordSHA.replace("-", "");
        sSBZZ = SFEncryptionUtil.SHA(sSBZZ).replace("-", "");

        // The device model and user name are URI-encoded, and the device id is sent only as its
        // SHA hash; iVer is fixed at 2.
        String url = "method=1101&sLoginID=" + loginId + "&iVer=2&sSBXH=" + Uri.encode(SFMobileUtil.getDeiviceModel())+ "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(baseActivity))
                + "&sUserName=" + Uri.encode(userName) + "&sPassword=" + sSBZZ + "&format=" + Constant.ReturnFormat;
        SFAccessQueue.getInstance().setOnJsonCall(baseActivity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            public void handleResponse(JSONObject jo) {
                try {
                    // optString and optInt fill missing keys with "" and 0; birthDay alone falls
                    // back to "1985-05-05".
                    shareUtil.setStringValue("guid", jo.optString("guid"));
                    shareUtil.setStringValue("name", jo.optString("name"));
                    shareUtil.setStringValue("nickName", jo.optString("nickname"));
                    shareUtil.setIntValue("khbh", jo.optInt("customerid"));
                    shareUtil.setIntValue("khxb", jo.optInt("sex"));
                    shareUtil.setStringValue("birthDay", jo.optString("birthdate", "1985-05-05"));
                    shareUtil.setStringValue("mobile", jo.optString("mobileno"));
                    shareUtil.setStringValue("photo", jo.optString("photo"));
                    // Stores the expiry as an absolute epoch time in milliseconds: now plus
                    // exptime seconds. An exptime of 3600 gives one hour from now, and a missing
                    // value gives the current time.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.SECOND, jo.optInt("exptime"));
                    shareUtil.setLongValue("exptime", c.getTimeInMillis());

                    // Clearing the fields also fires loginWatcher, which disables the login
                    // button.
                    userNameEdit.setText("");
                    pwdEdit.setText("");

                    // getString throws if guid is missing, which jumps to the catch block after
                    // the profile has already been written and the fields cleared.
                    NotifyClient.bindBDNotify(baseActivity.getApplicationContext(), jo.getString("guid"));
                    DialogUtil.removeDialog(baseActivity);
                    // The dialog is removed before the switch, and finish() takes the login screen
                    // off the back stack.
                    baseActivity.gotoActivity(MainActivity.class);
                    baseActivity.finish();
                } catch (JSONException e) {
                    DialogUtil.removeDialog(baseActivity);
                    baseActivity.toast(R.string.Deal_Error);
                }

            }

            @Override
            public void onFailure(int status, String error) {
                DialogUtil.removeDialog(baseActivity);
                baseActivity.toast(error);
            }
        });
    }

    /****
     * 找回密码的对话框
     */
    private void showFindPwdDialog() {
        // Builds a fresh view on every call, including when the reset dialog's back arrow returns
        // here.
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.dialog_findpwd1, null);
        //设置找回密码的标题
        TextView titleText = (TextView) view.findViewById(R.id.txtFind1Title);
        titleText.setText(R.string.findPWD);
        //关闭对话框按钮关闭
        ImageView closeImageView = ((ImageView) view.findViewById(R.id.imgFind1Close));
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops onFinish from re-enabling views of a dismissed dialog.
                if (resendTimer != null) resendTimer.cancel();
                DialogUtil.removeDialog(baseActivity);
            }
        });
        //设置输入手机号和验证码的UI
        mobileEdit = (EditText) view.findViewById(R.id.etMobile);
        // Prefills run before the watchers are attached, so they fire no watcher; the enabled
        // states are set by hand further down.
        mobileEdit.setText(findPwdMobile);
        mobileEdit.addTextChangedListener(mobileInputWatcher);
        yzmEdit = (EditText) view.findViewById(R.id.etYZM);
        yzmEdit.setText(findPwdYzm);
        yzmEdit.addTextChangedListener(mobileYzmWatcher);
        //获取验证码按钮
        getYzmButton = (Button) view.findViewById(R.id.btnGetYZM);
        getYzmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field and a number that fails CheckMobile both show the same
                // Message_Mobile toast.
                if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
                    baseActivity.toast(R.string.Message_Mobile);
                } else if (SFCheckUtil.CheckMobile(mobileEdit.getText().toString())) {
                    //发送验证码并倒计时
                    String url = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
                    SFAccessQueue.getInstance().setOnJsonCall(baseActivity, url, "", true, true, new ISFDataListener() {
                        @Override
                        public void onSuccess(Object data) {
                            handleResponse((JSONObject) data);
                        }

                        public void handleResponse(JSONObject jo) {
                            try {
                                // getString throws when loginid is absent, which shows Deal_Error
                                // and skips the 1103 request.
                                loginId = jo.getString("loginid");
                                final String url = "method=1103&sLoginID=" + loginId + "&sUserName=" + mobileEdit.getText().toString() + "&format=json";
                                SFAccessQueue.getInstance().setOnJsonCall(baseActivity, url, "", true, true, new ISFDataListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        handleResponse((JSONObject) data);
                                    }

                                    public void handleResponse(JSONObject jo) {
                                        // Locks the number and the button for 60 seconds, ticking
                                        // every second, so the code stays tied to the number it
                                        // was sent to.
                                        mobileEdit.setEnabled(false);
                                        getYzmButton.setEnabled(false);
                                        resendTimer = new ResendCountDownTimer(60000, 1000);
                                        resendTimer.start();
                                    }

                                    @Override
                                    public void onFailure(int status, String error) {
                                        baseActivity.toast(error);
                                    }
                                });
                            } catch (JSONException e) {
                                baseActivity.toast(R.string.Deal_Error);
                            }
                        }
                        @Override
                        public void onFailure(int status, String error) {
                            baseActivity.toast(error);
                        }
                    });

                } else {
                    baseActivity.toast(R.string.Message_Mobile);
                }
            }
        });
        // Restores the button state from a previous pass because no watcher has run yet.
        getYzmButton.setEnabled(!TextUtils.isEmpty(findPwdMobile));

        ((TextView) view.findViewById(R.id.txtComand)).setText(R.string.resetPWD);
        //重置密码按钮
        findPwdNextImage = (ImageView) view.findViewById(R.id.imgRight);
        // Enabled whenever a code was saved earlier; the 6-digit rule is applied only once the
        // code field is edited.
        findPwdNextImage.setEnabled(!TextUtils.isEmpty(findPwdYzm));
        findPwdNextImage.setImageResource(R.drawable.icon_pagenext);
        findPwdNextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the inputs before switching so the reset request and a later return to
                // this dialog can use them.
                findPwdYzm = yzmEdit.getText().toString();
                findPwdMobile = mobileEdit.getText().toString();
                showResetPwdDialog();
            }
        });

        DialogUtil.showDialog(view);
        SFMobileUtil.openKeyboard(baseActivity);
    }

    /***
     * 重置密码的对话框
     */
    private void showResetPwdDialog() {
        //重置密码布局的对话框
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.dialog_findpwd2, null);
        //设置标题
        ((TextView) view.findViewById(R.id.txtFind2Title)).setText(R.string.resetPWD);
        //退出
        ((ImageView) view.findViewById(R.id.imgFind2Close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing keeps findPwdMobile and findPwdYzm, so the next find-password dialog
                // opens prefilled.
                DialogUtil.removeDialog(baseActivity);
            }
        });
        //设定输入密码的大小（6-16）和UI
        pwdResetEdit = (EditText) view.findViewById(R.id.etPWD2);
        pwdResetEdit.addTextChangedListener(pwdResetWatcher);
        //设置上一步的按钮
        ImageView imageView = (ImageView) view.findViewById(R.id.imgLeft);
        imageView.setImageResource(R.drawable.icon_pageprevious);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back rebuilds the first dialog, which reloads the saved number and code.
                DialogUtil.removeDialog(baseActivity);
                showFindPwdDialog();
            }
        });
        //设置提交按钮
        ((TextView) view.findViewById(R.id.txtComand)).setText(R.string.Submit);
        resetPwdNextImage = (ImageView) view.findViewById(R.id.imgRight);
        resetPwdNextImage.setImageResource(R.drawable.icon_pagenext);
        // Starts disabled and is enabled only by pwdResetWatcher once a valid length is typed.
        resetPwdNextImage.setEnabled(false);
        resetPwdNextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the trimmed length against 6 to 16; anything else shows Passwordtip1 and
                // sends nothing.
                if (pwdResetEdit.getText().toString().trim().length() >= 6 && pwdResetEdit.getText().toString().trim().length() < 17) {
                    // Uses the loginId from the code request and the saved number and code; only
                    // the new password is URI-encoded.
                    String url = "method=1104&sLoginID=" + loginId + "&sUserName=" + findPwdMobile + "&sDynamicPassword=" + findPwdYzm + "&sNewPassword=" + Uri.encode(pwdResetEdit.getText().toString()) + "&format=" + Constant.ReturnFormat;
                    SFAccessQueue.getInstance().setOnJsonCall(baseActivity, url, "", true, true, new ISFDataListener() {
                        @Override
                        public void onSuccess(Object data) {
                            handleResponse((JSONObject) data);
                        }

                        public void handleResponse(JSONObject jo) {
                            // Only success closes the dialog; a failure shows a toast and leaves
                            // it open for another try.
                            DialogUtil.removeDialog(baseActivity);
                            baseActivity.toast(R.string.Reset_password);
                        }

                        @Override
                        public void onFailure(int status, String error) {
                            baseActivity.toast(error);
                        }
                    });
                } else {
                    baseActivity.toast(R.string.Passwordtip1);
                }
            }
        });

        DialogUtil.showDialog(view);
        SFMobileUtil.openKeyboard(baseActivity);
    }

    /***
     * 再次发送验证码计时器
     */
    private class ResendCountDownTimer extends CountDownTimer {

        /**
         * Called with 60000 and 1000, which gives one tick per second for a minute.
         */
        ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Adds the whole seconds left to the label using integer division, so 59500 ms shows
            // 59.
            getYzmButton.setText(baseActivity.getString(R.string.Send_YZM) + String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the plain label and unlocks both the number field and the button.
            getYzmButton.setText(R.string.Send_YZM);
            mobileEdit.setEnabled(true);
            getYzmButton.setEnabled(true);
        }
    }
}
