/*
 * Runs the first registration step: the user enters a mobile number, asks for an SMS code, then
 * enters the code and a password and registers. Each server action is two chained calls through
 * SFAccessQueue. The first is always method=1000, which returns a loginid. The second is
 * method=1105 to send the code or method=1106 to register. A successful registration writes the
 * returned profile into the "WXGAhealth" ShareUtil store, opens Regguide2Activity and finishes the
 * host. inputWatcher enables the two buttons only when the fields allow it, and SmsCountdownTimer
 * locks the phone field for 60 seconds after a code is sent.
 */
package wxga.lanroren.cn.sys;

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

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Authorize;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.ShareUtil;

/**
 * 注册界面Fragment
 */
public class RegFragment extends Fragment {

    /**
     * Host activity, cast once in onCreate; the click handlers use it for toasts, dialogs,
     * navigation and as the network context.
     */
    private BaseActivity activity;
    private ShareUtil shareUtil;
    private EditText phoneEdit, checkCodeEdit, passwordEdit;
    private Button getCodeButton, regButton;
    /**
     * Set by the code-request flow from its method=1000 response; the registration flow fetches
     * its own loginid instead of reading this field.
     */
    private String loginId;
    /**
     * Null until the first code is sent, and replaced by a new timer each time a code is sent.
     */
    private SmsCountdownTimer smsTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must extend BaseActivity, otherwise this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        // Regguide2Activity opens the same store name, so the photo it saves lands beside the
        // profile written here.
        shareUtil = new ShareUtil(activity, "WXGAhealth");
    }


    @Override
    public void onDestroy() {
        // Stops pending ticks, so onTick and onFinish never change the views of a destroyed
        // fragment.
        if (smsTimer != null) smsTimer.cancel();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg, container, false);
        phoneEdit = (EditText) view.findViewById(R.id.etPhone);
        // Phone, code and password carry inputWatcher, so button states are recomputed when
        // any of those three fields changes.
        phoneEdit.addTextChangedListener(inputWatcher);
        getCodeButton = (Button) view.findViewById(R.id.btnGetYZM);
        getCodeButton.setOnClickListener(clickListener);
        checkCodeEdit = (EditText) view.findViewById(R.id.etYZM);
        checkCodeEdit.addTextChangedListener(inputWatcher);
        passwordEdit = (EditText) view.findViewById(R.id.etPWD);
        passwordEdit.addTextChangedListener(inputWatcher);
        regButton = (Button) view.findViewById(R.id.btnReg);
        // Register stays disabled until inputWatcher sees a valid phone number plus a non-blank
        // code and password.
        regButton.setEnabled(false);
        regButton.setOnClickListener(clickListener);
        return view;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons and branches on the view id.
            if (v.getId() == R.id.btnGetYZM) {
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    activity.toast(R.string.Message_Mobile);
                } else {
                    // Both an empty number and a number that fails SFCheckUtil.CheckMobile show
                    // the same Message_Mobile toast, and no request is sent.
                    if (SFCheckUtil.CheckMobile(phoneEdit.getText().toString())) {
                        // Step one of two: the org serial from Authorize gets a loginid, which the
                        // method=1105 call below needs.
                        String sURL = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
                        SFAccessQueue.getInstance().setOnJsonCall(activity, sURL, "", true, true, new ISFDataListener() {
                            @Override
                            public void onSuccess(final Object oJsonObject) {
                                handleSuccess((JSONObject) oJsonObject);
                            }

                            public void handleSuccess(final JSONObject oJsonResult) {
                                try {
                                    loginId = oJsonResult.getString("loginid");
                                    // The phone number is URL-encoded, but loginId is inserted
                                    // exactly as the server returned it.
                                    String sURL2 = "method=1105&sLoginID=" + loginId + "&sMobileNo=" + encodeParam(phoneEdit.getText().toString());
                                    SFAccessQueue.getInstance().setOnJsonCall(activity, sURL2, "", true, true, new ISFDataListener() {
                                        @Override
                                        public void onSuccess(final Object oJsonObject) {
                                            handleSuccess((JSONObject) oJsonObject);
                                        }

                                        public void handleSuccess(final JSONObject oJsonResult2) {
                                            // Once the code is sent, the number and the button are
                                            // locked; the timer runs 60000 ms with 1000 ms ticks,
                                            // so about 60 label updates.
                                            DialogUtil.removeDialog(activity);
                                            phoneEdit.setEnabled(false);
                                            getCodeButton.setEnabled(false);
                                            smsTimer = new SmsCountdownTimer(60000, 1000);
                                            smsTimer.start();
                                        }

                                        @Override
                                        public void onFailure(final int iResponsecode, final String sResultMessage) {
                                            DialogUtil.removeDialog(activity);
                                            activity.toast(sResultMessage);
                                        }
                                    });
                                } catch (JSONException ex) {
                                    // If the first response has no "loginid" key, only this toast
                                    // is shown and no code request is made.
                                    activity.toast(R.string.Deal_Error);
                                }
                            }

                            @Override
                            public void onFailure(final int iResponsecode, final String sResultMessage) {
                                DialogUtil.removeDialog(activity);
                                activity.toast(sResultMessage);
                            }
                        });

                    } else
                        activity.toast(R.string.Message_Mobile);
                }
            } else if (v.getId() == R.id.btnReg) {
                // Accepts 6 to 16 characters: 5 is rejected, 16 passes, 17 is rejected. The check
                // runs before any request is sent.
                if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText().toString().length() >= 17) {
                    activity.toast(R.string.Passwordinfo);
                    return;
                }
                // The success and onFailure callbacks below remove this dialog.
                DialogUtil.showProgressDialog(activity, R.anim.progress_circular, getResources().getString(R.string.Saving));
                String sURL = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
                SFAccessQueue.getInstance().setOnJsonCall(activity, sURL, "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(final Object oJsonObject) {
                        handleSuccess((JSONObject) oJsonObject);
                    }

                    // Registration repeats method=1000 for a fresh loginid rather than reusing the
                    // one stored when the code was sent.
                    public void handleSuccess(final JSONObject oJsonResult) {
                        try {
                            // Uses the loginid from this new method=1000 call. The device id is
                            // SHA-hashed before sending, the model string is URL-encoded, and
                            // sName is always sent empty.
                            String strMethod = "method=1106&sLoginID=" + oJsonResult.getString("loginid")
                                    + "&sMobileNo=" + encodeParam(phoneEdit.getText().toString())
                                    + "&sCheckCode=" + encodeParam(checkCodeEdit.getText().toString())
                                    + "&sSBXH=" + encodeParam(SFMobileUtil.getDeiviceModel())
                                    + "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(activity))
                                    + "&sName=&sPassword=" + encodeParam(passwordEdit.getText().toString());
                            SFAccessQueue.getInstance().setOnJsonCall(activity, strMethod, "", true,
                                    true, new ISFDataListener() {
                                        @Override
                                        public void onSuccess(final Object oJsonObject) {
                                            handleSuccess((JSONObject) oJsonObject);
                                        }

                                        public void handleSuccess(final JSONObject oJsonResult) {
                                            // Removed before parsing, so the dialog closes even if
                                            // a key is missing.
                                            DialogUtil.removeDialog(activity);
                                            try {
                                                // getString and getInt throw on a missing key, which
                                                // jumps to the Save_Error catch; keys written before
                                                // that point stay stored, and navigation is skipped.
                                                shareUtil.setStringValue("guid", oJsonResult.getString("guid"));
                                                shareUtil.setStringValue("name", oJsonResult.getString("name"));
                                                shareUtil.setStringValue("nickName", oJsonResult.getString("nickname"));
                                                shareUtil.setIntValue("khbh", oJsonResult.getInt("customerid"));
                                                shareUtil.setIntValue("khxb", oJsonResult.getInt("sex"));
                                                // birthdate is optional here; when absent, a fixed
                                                // default string is stored instead.
                                                shareUtil.setStringValue("birthDay", oJsonResult.optString("birthdate", "1985-05-05"));
                                                shareUtil.setStringValue("mobile", oJsonResult.getString("mobileno"));
                                                shareUtil.setStringValue("photo", oJsonResult.getString("photo"));
                                                // The expiry is stored as an absolute time: now plus
                                                // exptime seconds, so exptime 3600 is stored as the
                                                // current millis plus 3,600,000.
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.add(Calendar.SECOND, oJsonResult.getInt("exptime"));
                                                shareUtil.setLongValue("exptime", calendar.getTimeInMillis());
                                                activity.toast(R.string.Register_Success);
                                                // Finishing after starting the next screen keeps
                                                // Back from returning to registration.
                                                activity.gotoActivity(Regguide2Activity.class);
                                                activity.finish();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                activity.toast(R.string.Save_Error);
                                            }
                                        }

                                        @Override
                                        public void onFailure(final int iResponsecode, final String sResultMessage) {
                                            DialogUtil.removeDialog(activity);
                                            // The server message is appended to the Save_Error
                                            // text after a colon.
                                            activity.toast(getResources().getString(R.string.Save_Error) + ":" + sResultMessage);
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.toast(R.string.Save_Error);
                        }
                    }

                    @Override
                    public void onFailure(final int iResponsecode, final String sResultMessage) {
                        DialogUtil.removeDialog(activity);
                        activity.toast(sResultMessage);
                    }
                });
            }
        }
    };
    /**
     * Each edit re-evaluates both buttons from all three fields, whichever field changed.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The phone number must be non-blank after trimming and exactly 11 characters long,
            // and the length is measured on the untrimmed text.
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim()) || phoneEdit.getText().toString().length() != 11) {
                getCodeButton.setEnabled(false);
                regButton.setEnabled(false);
            } else {
                // While the countdown runs, the phone field is disabled, so edits elsewhere cannot
                // re-enable the code button early.
                if (phoneEdit.isEnabled())
                    getCodeButton.setEnabled(true);
                // Register needs a non-blank code and password after trimming; the password length
                // is checked only on click.
                if (!TextUtils.isEmpty(checkCodeEdit.getText().toString().trim()) && !TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    regButton.setEnabled(true);
                } else {
                    regButton.setEnabled(false);
                }
            }
        }
    };

    /**
     * Encodes a value as UTF-8 for use in a query string, for example "a b+c" becomes "a+b%2Bc".
     * Java requires every platform to support UTF-8, so the checked exception is only rethrown
     * unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    //短信的等待计时器
    private class SmsCountdownTimer extends CountDownTimer {
        /**
         * Takes the total duration and the tick interval, both in milliseconds.
         */
        SmsCountdownTimer(long millisFutrue, long countDownInterval) {
            super(millisFutrue, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the plain label and unlocks both views directly, because changing the
            // enabled state does not fire inputWatcher.
            getCodeButton.setText(R.string.Send_YZM);
            phoneEdit.setEnabled(true);
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Appends whole seconds left, truncated: 42800 ms shows 42.
            getCodeButton.setText(activity.getResources().getString(R.string.Send_YZM) + String.valueOf(millisUntilFinished / 1000));
        }
    }

}
