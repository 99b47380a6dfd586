/*
 * Builds the account screen shown inside a BaseActivity. Each row is bound to one shared click
 * listener that opens a feature screen, and the header shows profile values cached in a ShareUtil
 * store. The avatar is loaded with Glide, and only after it arrives are point and friend counts
 * fetched in one batched SFAccessQueue request. An update check stores its result under a per-day
 * key, which refreshVersionView turns into either the installed version or a new-version badge. A
 * popup stores the preferred start page, logout clears the stored account values and returns to
 * login, and a WX authorization listener binds the account on the server before opening a mini
 * program.
 */
package wxga.lanroren.cn;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.update.SFUpdateCallback;
import cn.lanroren.base.update.SFUpdateManager;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.notify.NotifyClient;
import cn.lanroren.notify.data.db.entity.MessageDB;
import cn.lanroren.notify.msg.MsgListActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.me.ConversationActivity;
import wxga.lanroren.cn.me.PersonalInfoActivity;
import wxga.lanroren.cn.me.alarm.AlarmSettingActivity;
import wxga.lanroren.cn.me.mydevice.DeviceMyActivity;
import wxga.lanroren.cn.me.point.PointsDetailActivity;
import wxga.lanroren.cn.me.relation.RelationActivity;
import wxga.lanroren.cn.sys.AboutActivity;
import wxga.lanroren.cn.sys.AccountSecurityActivity;
import wxga.lanroren.cn.sys.LoginActivity;
import wxga.lanroren.cn.sys.NotifySetActivity;
import wxga.lanroren.cn.sys.SysSetActivity;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * Fragment hosted by a BaseActivity; onCreate must run first because every later callback reads
 * the activity and shareUtil fields it sets.
 */
public class MeFragment extends Fragment {
    /**
     * Cast of getActivity() to BaseActivity, so the host must extend BaseActivity or onCreate
     * throws ClassCastException.
     */
    private BaseActivity activity;
    /**
     * Replaced with a new instance on every check; download callbacks call update() and
     * downloadPackage() on whichever instance was created last.
     */
    private SFUpdateManager updateManager;
    /**
     * Created only when the user accepts an update; it is null until then, which the update
     * callbacks check before touching it.
     */
    private ProgressDialog progressDialog;
    private ShareUtil shareUtil;

    /**
     * 1 means the health page and any other value means the sports page, read from the
     * "defaultPage" key with 1 as the default.
     */
    private int defaultPage;

    /**
     * False until the first update result arrives; that first result is recorded silently, and
     * only later results open the update dialog.
     */
    private boolean updateChecked = false;
    /**
     * Time of the newest stored notify message, compared with the "MessageTimeDate" value to
     * decide whether the new-message dot shows.
     */
    private String messageTime;
    /**
     * Today's date formatted as yyyyMMdd followed by "CheckNew", rebuilt in onResume, so the
     * stored update flag is read from a new key each day.
     */
    private String checkNewKey;

    private TextView nameText;
    private TextView idText;
    private TextView integralText;
    private TextView friendCountText;
    private TextView defaultPageText;
    private TextView versionText;
    private TextView newVersionText;

    private SFCircleImageView photoImage;
    private RelativeLayout defaultPageLayout;
    private RelativeLayout accountSecurityLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout inviteFriendsLayout;
    private RelativeLayout notifyLayout;
    private RelativeLayout checkNewLayout;

    private LinearLayout exitLayout;
    private LinearLayout myDataLayout;
    private LinearLayout friendLayout;
    private LinearLayout myPointsLayout;
    //默认页面选择弹出窗口
    private SFPopupWindow defaultPagePopup;
    /**
     * Inflated once in onCreateView and reused by every SFPopupWindow created for the start-page
     * choice.
     */
    private View popupView;
    private Button healthButton;
    private Button btnSports;
    private Button btnCancel;

    private ImageView newVersionImage;
    private ImageView newMessageImage;
    private IWXAPI wxApi;

    private boolean wxBindPending=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because the listeners and callbacks below call BaseActivity methods such as
        // toast, getGUID and gotoActivityWithAuth.
        activity = (BaseActivity) getActivity();

        // Every preference read and written in this fragment goes through this store under the
        // "WXGAhealth" name.
        shareUtil = new ShareUtil(activity, "WXGAhealth");
        defaultPage = shareUtil.getIntValue("defaultPage", 1);
    }

    @Override
    //创建Fragment的View
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_me, container, false);

        // The status bar colour is changed only when StatusBarUtil reports a nonzero system type.
        if (StatusBarUtil.getSysType(activity) != 0) {
            StatusBarUtil.setStatusBarColor(activity, R.color.tranSparent, mainView);
        }

        // Set here, before any authorization result can reach authListener.
        umShareApi = UMShareAPI.get(activity);

        defaultPageLayout = (RelativeLayout) mainView.findViewById(R.id.rlDefaultPage);
        defaultPageLayout.setOnClickListener(mainClickListener);

        accountSecurityLayout = (RelativeLayout) mainView.findViewById(R.id.rlAccountSecurity);
        accountSecurityLayout.setOnClickListener(mainClickListener);

        messageLayout = (RelativeLayout) mainView.findViewById(R.id.rlMessage);
        messageLayout.setOnClickListener(mainClickListener);
        mainView.findViewById(R.id.rlConversation).setOnClickListener(mainClickListener);
        mainView.findViewById(R.id.rlMyDevice).setOnClickListener(mainClickListener);
        mainView.findViewById(R.id.rlAlarm).setOnClickListener(mainClickListener);
        mainView.findViewById(R.id.rlSysSet).setOnClickListener(mainClickListener);

        inviteFriendsLayout = (RelativeLayout) mainView.findViewById(R.id.rlInviteFriends);
        inviteFriendsLayout.setOnClickListener(mainClickListener);

        //新版本检查功能
        checkNewLayout = (RelativeLayout) mainView.findViewById(R.id.rlChkNew);
        checkNewLayout.setOnClickListener(mainClickListener);

        notifyLayout = (RelativeLayout) mainView.findViewById(R.id.rlNotify);
        notifyLayout.setOnClickListener(mainClickListener);

        exitLayout = (LinearLayout) mainView.findViewById(R.id.llExit);
        exitLayout.setOnClickListener(mainClickListener);

        myPointsLayout = (LinearLayout) mainView.findViewById(R.id.llMyPoints);
        myPointsLayout.setOnClickListener(mainClickListener);

        friendLayout = (LinearLayout) mainView.findViewById(R.id.llFriend);
        friendLayout.setOnClickListener(mainClickListener);

        myDataLayout = (LinearLayout) mainView.findViewById(R.id.llMyData);
        myDataLayout.setOnClickListener(mainClickListener);

        nameText = (TextView) mainView.findViewById(R.id.txtKHXM);
        idText = (TextView) mainView.findViewById(R.id.txtKHBH);
        integralText = (TextView) mainView.findViewById(R.id.tvIntegral);
        friendCountText = (TextView) mainView.findViewById(R.id.tvMyFriend);
        defaultPageText = (TextView) mainView.findViewById(R.id.tvDefaultPage);
        versionText = (TextView) mainView.findViewById(R.id.tvVersion);
        newVersionText = (TextView) mainView.findViewById(R.id.tvNewVersion);
        newVersionImage = (ImageView) mainView.findViewById(R.id.imgNewVersion);
        newMessageImage = (ImageView) mainView.findViewById(R.id.imgNewMessage);
        photoImage = (SFCircleImageView) mainView.findViewById(R.id.imgPhoto);
        photoImage.setOnClickListener(mainClickListener);

        // Inflated without a parent because it becomes the content of a popup window rather than
        // part of this fragment's layout.
        popupView = LayoutInflater.from(activity).inflate(R.layout.popupmenu_defaultpage, null);
        healthButton = (Button) popupView.findViewById(R.id.btnHealth);
        btnSports = (Button) popupView.findViewById(R.id.btnSports);
        btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
        healthButton.setOnClickListener(defaultPageClickListener);
        btnSports.setOnClickListener(defaultPageClickListener);
        btnCancel.setOnClickListener(defaultPageClickListener);

        // The same visibility rule is applied again in onResume, so the exit row follows login
        // state after returning from other screens.
        if (activity.isLogin()) {
            exitLayout.setVisibility(View.VISIBLE);
        } else {
            exitLayout.setVisibility(View.GONE);
        }

        // Uses the value read in onCreate. For example, a stored 2 (or any value other than 1)
        // shows the sports label.
        if (defaultPage == 1) {
            defaultPageText.setText(activity.getResources().getString(R.string.Default_Page) + " - 健康");
        } else {
            defaultPageText.setText(activity.getResources().getString(R.string.Default_Page) + " - 运动");
        }
        // Both conditions must hold for the startup check to run. If the helper returns false,
        // onRequestPermissionsResult can start the same check once the permission result arrives.
        if (PermissionsUtil.requestActivityPermission(activity, 8))
            if (SFMobileUtil.isConn(activity)) {
                updateManager = new SFUpdateManager(activity, updateCallback, "WXGAhealth.apk", "wxga.lanroren.cn");
                updateManager.checkUpdate(Constant.APPID);
            }

        // Reads the newest stored messages. Only the first entry's time is compared below, so an
        // empty list leaves the dot as laid out.
        ArrayList<MessageDB> messageDBS = NotifyClient.getMessage(activity, 0, 3);

        if (!messageDBS.isEmpty()) {
            messageTime = messageDBS.get(0).getTime();
            // The dot shows only when the stored time is non-empty and differs from the newest
            // message time. With nothing stored yet, no dot is shown even if messages exist.
            if (!messageTime.equals(shareUtil.getStringValue("MessageTimeDate", ""))) {
                if (!shareUtil.getStringValue("MessageTimeDate", "").isEmpty()) {
                    newMessageImage.setVisibility(View.VISIBLE);
                }
            }
        }

        return mainView;
    }

    @Override
    //fragment被隐藏或显示时
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs each time the fragment becomes visible again, because a hidden fragment does not
        // get onCreateView again.
        if (!hidden) {
            // Cleared first so the dot reflects only the comparison below and not an earlier
            // state.
            newMessageImage.setVisibility(View.INVISIBLE);

            ArrayList<MessageDB> messageDBS = NotifyClient.getMessage(activity, 0, 3);

            if (!messageDBS.isEmpty()) {
                messageTime = messageDBS.get(0).getTime();
                if (!messageTime.equals(shareUtil.getStringValue("MessageTimeDate", ""))) {
                    if (!shareUtil.getStringValue("MessageTimeDate", "").isEmpty()) {
                        newMessageImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        Log.i("TAG", "M onHiddenChanged:" + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activity.isLogin()) {
            exitLayout.setVisibility(View.VISIBLE);
        } else {
            exitLayout.setVisibility(View.GONE);
        }

        // After logout "khbh" is reset to 0, so the label reads "ID:0" until a new login stores a
        // number.
        idText.setText("ID:" + String.valueOf(shareUtil.getIntValue("khbh", 0)));
        // Shows the nickname when one is stored and falls back to the real name. If both are empty
        // the label is blank.
        if (TextUtils.isEmpty(shareUtil.getStringValue("nickName", ""))) {
            nameText.setText(shareUtil.getStringValue("name", ""));
        } else {
            nameText.setText(shareUtil.getStringValue("nickName", ""));
        }

        // The photo id stored at login is appended as a query parameter. After logout it is empty,
        // leaving only "?id=".
        String photoUrl = Constant.Photo_URL + "?id=" + shareUtil.getStringValue("photo", "");

        // Using the application context ties the request to the application rather than to this
        // fragment's lifecycle. The placeholder and error images are both photo1.
        Glide.with(activity.getApplicationContext())
                .load(photoUrl)
                .placeholder(R.drawable.photo1)
                .error(R.drawable.photo1)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        showPhoto((GlideDrawable) resource, glideAnimation);
                    }

                    public void showPhoto(GlideDrawable resource,
                                          GlideAnimation<? super GlideDrawable> glideAnimation) {
                        photoImage.setImageDrawable(resource);
                        // The counts request is started from this image callback, so they refresh
                        // only once the avatar resource is delivered.
                        loadStatistics();
                    }
                });
        // Recomputed on each resume so a new day switches to a fresh key. That key defaults to "0"
        // in refreshVersionView until a check writes it.
        checkNewKey = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMdd") + "CheckNew";
        versionText.setText("V" + SFMobileUtil.getVersionName(activity));
        // "2.0.0" appears only when no newer version name has been stored by the update callback.
        newVersionText.setText("V" + shareUtil.getStringValue("versionName", "2.0.0"));
        // Must follow the checkNewKey assignment because it reads the flag under that key.
        refreshVersionView();
        Log.i("TAG", "M onResume");
    }

    /**
     * Sends two server calls in one request and fills the points and friend-count labels from the
     * two entries of the returned array.
     */
    private void loadStatistics() {
        StringBuilder requestUrl = new StringBuilder();
        // The two calls are separated by "\r\n". applyStatistics reads entry 0 for the first call
        // and entry 1 for the second, so the order here must match.
        requestUrl.append("method=").append("3162");
        requestUrl.append("&guid=").append(activity.getGUID()).append("\r\n");
        requestUrl.append("method=").append("3131");
        requestUrl.append("&guid=").append(activity.getGUID());
        requestUrl.append("&iType=1");

        // The success value is cast straight to JSONArray, so the queue must deliver an array for
        // this batched request.
        SFAccessQueue.getInstance().setOnJsonCall(activity, requestUrl.toString(), "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object respString) {
                applyStatistics((JSONArray) respString);
            }

            public void applyStatistics(JSONArray jsoArr) {
                try {
                    // Each entry is checked on its own: a false Result toasts that entry's Message
                    // while the other entry is still applied. The points label falls back to "0"
                    // when Value is absent.
                    if (jsoArr.getJSONObject(0).getBoolean("Result")) {
                        integralText.setText(jsoArr.getJSONObject(0).optString("Value", "0"));
                    } else {
                        activity.toast(jsoArr.getJSONObject(0).getString("Message"));
                    }
                    if (jsoArr.getJSONObject(1).getBoolean("Result")) {
                        friendCountText.setText(String.valueOf(jsoArr.getJSONObject(1).optInt("RowCount", 0)));
                    } else {
                        activity.toast(jsoArr.getJSONObject(1).getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {

            }
        });
    }

    /**
     * Handles the three buttons of the start-page popup. The popup is created in mainClickListener
     * before these buttons can be clicked, so defaultPagePopup is set here.
     */
    private View.OnClickListener defaultPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnCancel) {
                defaultPagePopup.dismiss();
            } else if (v.getId() == R.id.btnHealth) {
                // Only the stored value and the label change here; the toast tells the user the
                // choice applies at the next login.
                shareUtil.setIntValue("defaultPage", 1);

                defaultPageText.setText(activity.getResources().getString(R.string.Default_Page) + " - 健康");
                activity.toast("更改成功，将会在下次登录展示");

                defaultPagePopup.dismiss();
            } else if (v.getId() == R.id.btnSports) {
                shareUtil.setIntValue("defaultPage", 2);

                defaultPageText.setText(activity.getResources().getString(R.string.Default_Page) + " - 运动");
                activity.toast("更改成功，将会在下次登录展示");

                defaultPagePopup.dismiss();
            }
        }
    };

    /**
     * One listener for every row, dispatched by view id. Ids that match no branch do nothing.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rlDefaultPage) {
                // A new popup is built on each click around the shared popupView and anchored to
                // the bottom of the window's decor view.
                defaultPagePopup = new SFPopupWindow(activity, popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        popupView.findViewById(R.id.pop_layout).getTop());
                defaultPagePopup.showAtLocation(activity.getWindow().getDecorView(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (v.getId() == R.id.rlAccountSecurity) {
                activity.gotoActivityWithAuth(AccountSecurityActivity.class, null);
            } else if (v.getId() == R.id.llExit) {
                //退出登录
                StringBuilder req = new StringBuilder();
                // Logout call to the server; local data is cleared only in onSuccess, so a failed
                // call leaves the user logged in and shows the server message.
                req.append("method=").append("2009");
                req.append("&guid=").append(activity.getGUID());
                SFAccessQueue.getInstance().setOnJsonCall(activity, req.toString(), "", true, true, new ISFDataListener() {

                    @Override
                    public void onSuccess(Object respObj) {
                        onLogoutSuccess((JSONObject) respObj);
                    }

                    public void onLogoutSuccess(JSONObject respObject) {
                        try {
                            // Each stored account value is reset before navigation, so later reads
                            // such as onResume's get the empty defaults.
                            shareUtil.setStringValue("guid", "");
                            shareUtil.setStringValue("name", "");
                            shareUtil.setStringValue("nickName", "");
                            shareUtil.setStringValue("photo", "");
                            shareUtil.setIntValue("khbh", 0);
                            // The birthday is reset to a fixed date instead of being emptied.
                            shareUtil.setStringValue("birthDay", "1985-05-05");
                            shareUtil.setStringValue("mobile", "");
                            // Removes the "EverydayStep" entry along with the account values.
                            shareUtil.clearShareAtKey("EverydayStep");
                            //解除推送绑定
                            NotifyClient.unBindBDNotify(activity.getBaseContext());
                            //清除会话消息
                            DataHelper.deleteConversation(activity, null);
                            // LoginActivity is started before the host finishes. If any earlier
                            // step throws, the catch skips navigation and the user stays on this
                            // screen.
                            activity.gotoActivity(LoginActivity.class);

                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        activity.toast(msg);
                    }

                });
            } else if (v.getId() == R.id.llMyData) {
                activity.gotoActivityWithAuth(PersonalInfoActivity.class, null);
            } else if (v.getId() == R.id.rlMessage) {
                // The dot is hidden as the list opens; onHiddenChanged re-evaluates it when this
                // fragment shows again.
                newMessageImage.setVisibility(View.INVISIBLE);

                activity.gotoActivityWithAuth(MsgListActivity.class, null);
            } else if (v.getId() == R.id.rlConversation) {
                activity.gotoActivityWithAuth(ConversationActivity.class, null);
            } else if (v.getId() == R.id.rlMyDevice) {
                activity.gotoActivityWithAuth(DeviceMyActivity.class, null);
            } else if (v.getId() == R.id.rlAlarm) {
                activity.gotoActivityWithAuth(AlarmSettingActivity.class, null);
            } else if (v.getId() == R.id.rlSysSet) {
                activity.gotoActivityWithAuth(SysSetActivity.class, null);
            } else if (v.getId() == R.id.rlInviteFriends) {
                activity.gotoActivityWithAuth(RelationActivity.class, null);
            } else if (v.getId() == R.id.rlNotify) {
                activity.gotoActivityWithAuth(NotifySetActivity.class, null);
            } else if (v.getId() == R.id.imgPhoto) {
                activity.gotoActivityWithAuth(PersonalInfoActivity.class, null);
            } else if (v.getId() == R.id.llFriend) {
                activity.gotoActivityWithAuth(RelationActivity.class, null);
            } else if (v.getId() == R.id.llMyPoints) {
                activity.gotoActivityWithAuth(PointsDetailActivity.class, null);
            }else if (v.getId() == R.id.rlChkNew) {
                // versionText is GONE only when today's update flag is "1". In that state the row
                // re-runs the check, whose later result opens the update dialog; otherwise it
                // opens the About screen.
                if (versionText.getVisibility() == View.GONE) {
                    // From Android M permissions are granted at runtime, so the helper must
                    // approve first. Earlier versions skip it and check whenever a network
                    // connection exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PermissionsUtil.requestActivityPermission(activity, 8))
                            if (SFMobileUtil.isConn(activity)) {
                                updateManager = new SFUpdateManager(activity, updateCallback, "WXGAhealth.apk", "wxga.lanroren.cn");
                                updateManager.checkUpdate(Constant.APPID);
                            }
                    }
                    else {
                        if (SFMobileUtil.isConn(activity)) {
                            updateManager = new SFUpdateManager(activity, updateCallback, "WXGAhealth.apk", "wxga.lanroren.cn");
                            updateManager.checkUpdate(Constant.APPID);
                        }
                    }
                } else {
                    activity.gotoActivityWithAuth(AboutActivity.class, null);
                }
            }
        }
    };

    /**
     * Receives update-check and download events from SFUpdateManager and keeps the stored version
     * flag and the progress dialog in step with them.
     */
    SFUpdateCallback updateCallback = new SFUpdateCallback() {
        @Override
        public void noInternet() {

            activity.toast(R.string.Net_message);
        }

        // Progress reaches the dialog only while it is showing, so it is ignored before the user
        // accepts an update.
        @Override
        public void downloadProgressChanged(int progress) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void checkUpdateError() {
        }

        // The dialog is closed on success and failure alike. Success hands over to update(), and
        // failure offers a retry that calls downloadPackage again.
        @Override
        public void downloadCompleted(Boolean success, CharSequence result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                updateManager.update();
            } else {
                DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher,
                        (String) getText(R.string.dialog_error_title),
                        (String) getText(R.string.dialog_downfailed_msg),
                        true, true, true, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                updateManager.downloadPackage();
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
            }
        }

        @Override
        public void downloadCanceled() {
        }

        // The first positive result only stores the flag and version name; later positive results,
        // such as from the check-new row, ask the user. A negative result stores "0", restoring
        // the plain version label.
        @Override
        public void checkUpdateCompleted(Boolean haveUpdate, String newVerName, String description) {
            if (haveUpdate) {
                //判断是否是手机启动检查的新版本
                if (updateChecked) {
                    // The server description, when present, is placed above the fixed update
                    // prompt with a blank line between them.
                    StringBuilder msg = new StringBuilder();
                    if (!TextUtils.isEmpty(description)) {
                        msg.append(description).append("\n\n");
                    }
                    msg.append(getText(R.string.dialog_update_msg2).toString());
                    DialogUtil.showAlertDialog(activity,
                            R.mipmap.ic_launcher,
                            getText(R.string.dialog_update_msg) + newVerName,
                            msg.toString(),
                            true, true, true,
                            new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    // Progress is set on a 0 to 100 scale to match
                                    // downloadProgressChanged, and the dialog cannot be cancelled
                                    // while downloading.
                                    progressDialog = new ProgressDialog(activity, R.style.DefaultDialog_style);
                                    progressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                    progressDialog.setIndeterminate(false);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    progressDialog.setMax(100);
                                    progressDialog.setProgress(0);
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    // Started after the dialog is shown so the first progress
                                    // events find it showing.
                                    updateManager.downloadPackage();

                                    // Both answers store the same flag and version name, so the
                                    // badge appears whether the user downloads now or declines.
                                    shareUtil.setStringValue(checkNewKey, "1");
                                    shareUtil.setStringValue("versionName", newVerName);
                                    refreshVersionView();
                                }

                                @Override
                                public void onNegativeClick() {
                                    // Declining stores the same state as accepting and then opens
                                    // the About screen instead of downloading.
                                    shareUtil.setStringValue(checkNewKey, "1");
                                    shareUtil.setStringValue("versionName", newVerName);
                                    refreshVersionView();

                                    activity.gotoActivityWithAuth(AboutActivity.class, null);
                                }
                            }
                    );
                } else {
                    // Set before storing so the next positive result from this callback shows the
                    // dialog.
                    updateChecked = true;

                    shareUtil.setStringValue(checkNewKey, "1");
                    shareUtil.setStringValue("versionName", newVerName);
                    refreshVersionView();
                }
            } else {
                // Only the flag is cleared; the stored version name stays, but refreshVersionView
                // hides newVersionText when the flag is "0".
                shareUtil.setStringValue(checkNewKey, "0");
                refreshVersionView();
            }
        }
    };

    /**
     * Starts the same update check as onCreateView once PermissionsUtil accepts the result and a
     * connection exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionsUtil.requestPermissionsResult(activity, requestCode, permissions, grantResults, "")) {
            //有使用权限后，再去检查升级数据。
            if (SFMobileUtil.isConn(activity)) {
                updateManager = new SFUpdateManager(activity, updateCallback, "WXGAhealth.apk", "wxga.lanroren.cn");
                updateManager.checkUpdate(Constant.APPID);
            }
        }
    }

    /**
     * Switches between the installed version label and the new-version text and icon using today's
     * flag. A missing key counts as "0".
     */
    private void refreshVersionView() {
        // For example, a stored "1" hides versionText, which also changes what the check-new row
        // does on its next click.
        if (shareUtil.getStringValue(checkNewKey, "0").equals("1")) {
            newVersionImage.setVisibility(View.VISIBLE);
            newVersionText.setVisibility(View.VISIBLE);
            versionText.setVisibility(View.GONE);
            newVersionText.setText("V" + shareUtil.getStringValue("versionName", "2.0.0"));
        } else {
            newVersionImage.setVisibility(View.GONE);
            newVersionText.setVisibility(View.GONE);
            versionText.setVisibility(View.VISIBLE);
        }
    }

    // 微信授权
    private UMShareAPI umShareApi = null;
    /**
     * Handles the result of a WX authorization. On success it sends the returned openid and access
     * token to the server to bind the account.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // A null map toasts an error and sends nothing. Otherwise a loading dialog stays up
            // until either branch of the request removes it.
            if (map != null) {//返回用户相关信息

                DialogUtil.showProgressDialog(activity, R.anim.progress_circular, activity.getResources().getString(R.string.Loading));
                StringBuilder sb = new StringBuilder();
                sb.append("method=").append("2002");
                sb.append("&guid=").append(activity.getGUID());
                sb.append("&iYZLB=").append("8");
                sb.append("&openid=").append(map.get("openid"));
                sb.append("&access_token=").append(map.get("access_token"));

                SFAccessQueue.getInstance()
                        .setOnJsonCall(activity, sb.toString(), "", true, true, new ISFDataListener() {
                            @Override
                            public void onSuccess(Object respObj) {
                                onBindSuccess((JSONObject) respObj);
                            }

                            // Removes the loading dialog, opens the mini program, then sets
                            // iWXBind on the host. The cast requires the host to be a
                            // MainActivity.
                            public void onBindSuccess(JSONObject respString) {
                                //取消加载框
                                DialogUtil.removeDialog(activity);
                                //绑定成功后，拉取小程序
                                launchMiniProgram();

                                ((MainActivity)activity).iWXBind=true;
                            }

                            // The loading dialog is removed here as well, so a failed bind does
                            // not leave it on screen.
                            @Override
                            public void onFailure(int code, String msg) {
                                //取消加载框
                                DialogUtil.removeDialog(activity);
                                activity.toast(msg);
                            }
                        });
            } else {
                activity.toast("没有获取到微信返回的信息");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            activity.toast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            activity.toast("授权取消");
        }
    };
    /**
     * 拉取小程序
     */
    private void launchMiniProgram() {

        // A new API object is created and registered on every call before the install check.
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        // Without the WX client installed, only a hint toast is shown and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            activity.toast(R.string.Walk_WX_TiShi);//检测是否安装微信客户端
            return;
        }
        // The mini program id and type fields are filled before sendReq, and the empty path is
        // sent as is.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req);
    }
}
