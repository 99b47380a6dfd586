/*
 * Runs the app's main screen, where a bottom radio group swaps among four fragments in one
 * container: each is created on first selection, and after that it is only hidden or shown.
 * Preferences in the "WXGAhealth" ShareUtil choose the starting tab and record each day's update
 * check. On every resume the activity reloads adverts into DataHelper and prefetches their media,
 * refreshes the bind flag from a server query, and syncs notifications. checkUpdate starts a flow
 * through updateCallback that shows an update dialog, then a download progress dialog, then hands
 * off to install. Walk and run figures are kept in public fields.
 */
package wxga.lanroren.cn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.update.SFUpdateCallback;
import cn.lanroren.base.update.SFUpdateManager;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.notify.NotifyClient;
import cn.lanroren.notify.msg.MsgListContract;
import cn.lanroren.notify.msg.MsgListPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.base.Authorize;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.util.ShareUtil;

public class MainActivity extends BaseActivity {

    private RadioGroup bottomGroup;
    private RadioButton firstRadio;
    private RadioButton sportsRadio;
    private Fragment firstFragment;
    private Fragment findFragment;
    private Fragment meFragment;
    private Fragment sportsFragment;
    private int defaultPage;
    /**
     * True only during the 2000 ms after a first back press, so that a second press inside that
     * window exits.
     */
    private Boolean exitConfirm = false;

    /**
     * Rebuilt each time firstFragment is created or found on resume, with firstFragment cast to
     * MsgListContract.View as its view.
     */
    private MsgListPresenter msgPresenter;
    private FragmentManager fragmentManager;

    private SFUpdateManager updateManager;
    private ProgressDialog progressDialog;
    ShareUtil shareUtil = null;
    /**
     * Built by checkUpdate from today's yyyyMMdd date plus "CheckNew". The callbacks write under
     * this key, so checkUpdate must have run before any of them fire.
     */
    private String checkUpdateKey;
    /**
     * Written by queryWxBind's response handler, which first resets it to false, so a stale true
     * never survives a new response.
     */
    public boolean iWXBind=false;
    /**
     * The walk (sW*) and run (sR*) fields are filled only through setSWalkInfo and setSRunInfo.
     */
    public String sWStep;
    public String sWCalorie;
    public String sWDistance;
    public String sRStep;
    public String sRPace;
    public String sRCalorie;
    public String sRDuration;

    /**
     * Every result that writes to preferences stores a value under checkUpdateKey. Once any such
     * value exists, checkUpdate skips the server for the rest of that day.
     */
    SFUpdateCallback updateCallback = new SFUpdateCallback() {
        @Override
        public void checkUpdateCompleted(Boolean hasupdate, final String versionName, final String updateMessage) {
            if (hasupdate) {
                // The dialog text is the server's update message, a blank line, then the fixed
                // prompt. The message and blank line are left out when the message is empty.
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(updateMessage)) {
                    builder.append(updateMessage).append("\n\n");
                }
                builder.append(getText(R.string.dialog_update_msg2).toString());
                DialogUtil.showAlertDialog(MainActivity.this,
                        R.mipmap.ic_launcher,
                        getText(R.string.dialog_update_msg).toString() + versionName,
                        builder.toString(),
                        true, true, true,
                        new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The bar runs from 0 to 100 and cannot be cancelled, so the
                                // dialog stays up until downloadCompleted dismisses it.
                                // downloadProgressChanged feeds it percentages.
                                progressDialog = new ProgressDialog(MainActivity.this, R.style.DefaultDialog_style);
                                progressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                progressDialog.setIndeterminate(false);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setMax(100);
                                progressDialog.setProgress(0);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                updateManager.downloadPackage();
                                // Accepting and declining both store "1" and the offered version
                                // name, so the prompt does not come back the same day either way.
                                shareUtil.setStringValue(checkUpdateKey, "1");
                                shareUtil.setStringValue("versionName",versionName);
                            }

                            @Override
                            public void onNegativeClick() {
                                shareUtil.setStringValue(checkUpdateKey,"1");
                                shareUtil.setStringValue("versionName",versionName);
                            }
                        });
            } else {
                // "0" still marks today as checked, so no further request is made until the date
                // changes.
                shareUtil.setStringValue(checkUpdateKey, "0");
            }
        }

        @Override
        public void checkUpdateError() {
        }

        @Override
        public void downloadProgressChanged(int percent) {
            // The guard covers progress that arrives before the dialog exists or after it has been
            // dismissed.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.setProgress(percent);
        }

        @Override
        public void downloadCompleted(Boolean result, CharSequence reason) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (result) {
                // The download succeeded, so updateManager takes over the install of the fetched
                // package.
                updateManager.update();
            } else {
                DialogUtil.showAlertDialog(MainActivity.this,
                        R.mipmap.ic_launcher,
                        (String) getText(R.string.dialog_error_title),
                        (String) getText(R.string.dialog_downfailed_msg),
                        true, true, true,
                        new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                updateManager.downloadPackage();
                            }

                            @Override
                            public void onNegativeClick() {
                                DialogUtil.removeDialog(MainActivity.this);
                            }
                        });
            }
        }

        @Override
        public void downloadCanceled() {
        }

        @Override
        public void noInternet() {
            // Only a toast is shown, and no preference is written, so the check can run again
            // later the same day.
            toast(R.string.Net_message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This must be set before any preference access, including the update callbacks and the
        // delayed notify-binding task.
        shareUtil = new ShareUtil(this, "WXGAhealth");

        // A stored value of 1, or no stored value (default 1), opens the first tab; any other
        // number opens the sports tab.
        defaultPage = shareUtil.getIntValue("defaultPage", 1);
        firstRadio = (RadioButton) this.findViewById(R.id.rb_First);
        sportsRadio = (RadioButton) this.findViewById(R.id.rb_Sports);




        // Fires once after 2 * 60 * 1000 = 120000 ms. Login state and the existing binding are
        // checked at that moment, not when the task is posted, and the binding uses the stored
        // "guid".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLogin() && !NotifyClient.hasBind(MainActivity.this)) {
                    NotifyClient.bindBDNotify(getApplicationContext(), shareUtil.getStringValue("guid",""));
                }
            }
        }, 2 * 60 * 1000);




        // This must be assigned before initBottomTabs, because the setChecked call below fires the
        // listener, which uses fragmentManager at once.
        fragmentManager = getSupportFragmentManager();
        initBottomTabs();

        // On a fresh start, checking a radio triggers the listener, which adds the starting
        // fragment. On restore, the fragment manager has already recreated the fragments, so they
        // are found by the same tags the listener used. That lets later tab changes show them
        // instead of adding duplicates.
        if (savedInstanceState == null) {
            if (defaultPage == 1) {
                RadioButton radio = (RadioButton) this.findViewById(R.id.rb_First);
                radio.setChecked(true);
            } else {
                RadioButton radio = (RadioButton) this.findViewById(R.id.rb_Sports);
                radio.setChecked(true);
            }
        } else {
            firstFragment = fragmentManager.findFragmentByTag("mFirstFragment");
            findFragment = fragmentManager.findFragmentByTag("mFindFragment");
            meFragment = fragmentManager.findFragmentByTag("mMeFragment");
            sportsFragment = fragmentManager.findFragmentByTag("mSportsFragment");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a restore, firstFragment comes back through the tag lookup, so the presenter is
        // re-created here against it.
        if (firstFragment != null)
            msgPresenter = new MsgListPresenter(this, (MsgListContract.View) firstFragment);
        // The adverts, bind status and message sync are refreshed on every resume, not just the
        // first.
        loadAdverts();

        queryWxBind();

        NotifyClient.syncMessage(this);
        Log.i("TAG", "MainActivity onResume:");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initBottomTabs() {
        bottomGroup = (RadioGroup) findViewById(R.id.bottomRg);
        bottomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // All existing fragments are hidden first, then the checked tab's fragment is
                // shown or lazily added. One committed transaction covers it all, so exactly one
                // tab is visible. An unmatched id leaves every tab hidden.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (firstFragment != null) {
                    transaction.hide(firstFragment);
                }
                if (findFragment != null) {
                    transaction.hide(findFragment);
                }
                if (meFragment != null) {
                    transaction.hide(meFragment);
                }
                if (sportsFragment != null) {
                    transaction.hide(sportsFragment);
                }
                if (checkedId == R.id.rb_First) {
                    if (firstFragment == null) {
                        firstFragment = new FirstFragment();
                        transaction.add(R.id.fragment_layout, firstFragment, "mFirstFragment");
                        // The presenter is created alongside the fragment, so the first tab has
                        // one even before any resume.
                        msgPresenter = new MsgListPresenter(MainActivity.this, (MsgListContract.View) firstFragment);
                    } else {
                        transaction.show(firstFragment);
                    }
                } else if (checkedId == R.id.rb_Find) {
                    if (findFragment == null) {
                        findFragment = new FindFragment();
                        transaction.add(R.id.fragment_layout, findFragment, "mFindFragment");
                    } else {
                        transaction.show(findFragment);
                    }
                } else if (checkedId == R.id.rb_Me) {
                    if (meFragment == null) {
                        meFragment = new MeFragment();
                        transaction.add(R.id.fragment_layout, meFragment, "mMeFragment");
                    } else {
                        transaction.show(meFragment);
                    }
                } else if (checkedId == R.id.rb_Sports) {
                    if (sportsFragment == null) {
                        sportsFragment = new SportsFragment();
                        transaction.add(R.id.fragment_layout, sportsFragment, "mSportsFragment");
                    } else {
                        transaction.show(sportsFragment);
                    }
                }
                transaction.commit();
            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; other keys go to the default handling. Back exits only
        // when pressed twice within 2000 ms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {


                // A second press within the window reports the process kill to analytics, finishes
                // the activity and ends the process.
                if (exitConfirm) {
                    MobclickAgent.onKillProcess(getApplicationContext());
                    this.finish();
                    System.exit(0);
                } else {
                    exitConfirm = true;
                    toast(R.string.Info_Exit_Confirm);
                    // Clears the flag after 2000 ms, so a later single press only shows the toast
                    // again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitConfirm = false;
                        }
                    }, 2000);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void checkUpdate() {
        // If a value already exists under today's key, today's check has been recorded and nothing
        // happens. With no connection nothing is written either, so a later call can try again.
        checkUpdateKey = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMdd") + "CheckNew";
        if (!shareUtil.hasValue(checkUpdateKey)) {
            if (SFMobileUtil.isConn(this)) {
                updateManager = new SFUpdateManager(this, updateCallback, "WXGAhealth.apk", "cn.lanroren.base");
                updateManager.checkUpdate(Constant.APPID);
            }
        }
    }

    /**
     * Requests method 1203 for the organisation in Authorize.FWSN with iADLX=3, then stores and
     * prefetches each returned advert. Failures are ignored.
     */
    private void loadAdverts() {
        String FWSN = Authorize.FWSN;
        String Arguments;

        Arguments = "method=1203";
        Arguments += "&sOrgSN=" + FWSN;
        Arguments += "&iADLX=3";
        SFAccessQueue.getInstance().setOnJsonCall(this, Arguments, "UpdateKey", true, false, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                parseAdverts((JSONObject) data);
            }

            @Override
            public void onFailure(int code, String message) {
            }

            public void parseAdverts(JSONObject data) {
                try {
                    // Items are processed only when "Result" is true. getInt and getString throw
                    // JSONException when a field is missing, which stops the loop; adverts already
                    // synced stay stored. "ACT" uses optString, so a missing action becomes an
                    // empty string rather than an error.
                    if (data.getBoolean("Result")) {
                        JSONArray adverts = data.getJSONArray("Value");
                        if (adverts != null && adverts.length() > 0) {
                            for (int j = 0; j < adverts.length(); j++) {
                                Hashtable<String, String> hash = new Hashtable<>();
                                final JSONObject item = adverts.getJSONObject(j);
                                hash.put("ADID", String.valueOf(item.getInt("ADID")));
                                hash.put("ADLX", String.valueOf(item.getInt("ADLX")));
                                hash.put("KSSJ", item.getString("KSSJ"));
                                hash.put("JSSJ", item.getString("JSSJ"));
                                hash.put("XSQZ", String.valueOf(item.getInt("XSQZ")));
                                hash.put("MID", item.getString("MID"));
                                hash.put("ACT", item.optString("ACT"));
                                DataHelper.syncAdvert(MainActivity.this, hash);

                                // Each advert gets its own thread, which blocks on Glide's
                                // downloadOnly(...).get() to cache the media at original size. Any
                                // failure is swallowed.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Glide.with(getApplicationContext()).load(Constant.Media_URL + "?id=" + item.getString("MID")).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                        } catch (InterruptedException | ExecutionException | JSONException e) {
                                        }
                                    }
                                }).start();


                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Asks method 1205 for the current GUID's bindings and sets iWXBind from the returned list.
     */
    private void queryWxBind() {
        String strInfoUrl = "method=1205";
        strInfoUrl += "&guid=" + getGUID();

        SFAccessQueue.getInstance().setOnJsonCall(this, strInfoUrl, "", true,true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                parseWxBind((JSONObject) data);
            }

            public void parseWxBind(JSONObject data) {
                try {
                    // optJSONArray gives null when "Value" is absent or not an array. The loop
                    // condition then stops at once, and iWXBind stays false.
                    JSONArray board = data.optJSONArray("Value");

                    iWXBind=false;
                    for (int i = 0; board != null && i < board.length(); i++) {
                        // Any one element equal to this fixed string is enough to set the flag;
                        // later elements cannot clear it.
                        if(board.getString(i).equals("微信")){
                            iWXBind=true;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Dismisses any dialog shown through DialogUtil, then shows the server's message
                // as a toast.
                DialogUtil.removeDialog(MainActivity.this);
                toast(message);
            }
        });
    }

    /**
     * Stores the strings exactly as given, without parsing or validating them.
     */
    public void setSWalkInfo (String sStep,String sCalorie,String sDistance){
        sWStep = sStep;
        sWCalorie = sCalorie;
        sWDistance = sDistance;
    }
    /**
     * Same as the walk setter, for the four run values.
     */
    public void setSRunInfo (String sStep,String sPace,String sCalorie,String sDuration){
        sRStep = sStep;
        sRPace = sPace;
        sRCalorie = sCalorie;
        sRDuration = sDuration;
    }

}
