/*
 * Settings screen that sends each menu row to another activity, checks for and downloads app
 * updates, logs the user out and shares an invitation link. The preferences store in shareUtil
 * holds the shared state. onResume builds a per-day key, the update callbacks write a "1" or "0"
 * flag and the offered version under it, and refreshUpdateState reads them back to show or hide
 * the new-version badge. On Android M and above, the update check and the invite share both go
 * through PermissionsUtil first. pendingCheckUpdate records which of the two to resume when
 * onRequestPermissionsResult arrives.
 */
package wxga.lanroren.cn.sys;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.update.SFUpdateCallback;
import cn.lanroren.base.update.SFUpdateManager;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.notify.NotifyClient;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Calendar;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class SysSetActivity extends BaseActivity {

    //region 变量声明

    SFUpdateManager updateManager;
    /**
     * Created only when the user accepts an offered update, so it is null until then; the
     * callbacks test it for null before touching it.
     */
    ProgressDialog progressDialog;
    private ShareUtil shareUtil;
    /**
     * An eight-digit day stamp followed by "CheckNew". The update flag is therefore kept per
     * calendar day, and on a new day the lookup falls back to the default "0".
     */
    private String checkKey;
    private TextView checkNewView, newFlagView, versionView;
    /**
     * True when the update check asked for permission, false when invite sharing did;
     * onRequestPermissionsResult branches on it to decide which action to run.
     */
    private boolean pendingCheckUpdate = false;

    /**
     * One listener serves every clickable row plus the back and exit buttons, telling them apart
     * by view id; initViews registers it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                SysSetActivity.this.finish();
            } else if (v.getId() == R.id.relNotify) {
                gotoActivity(NotifySetActivity.class);
            } else if (v.getId() == R.id.relAccountSecurity) {
                gotoActivityWithAuth(AccountSecurityActivity.class, null);
            } else if (v.getId() == R.id.relAbout) {
                gotoActivity(AboutActivity.class);
            } else if (v.getId() == R.id.relFeedBack) {
                gotoActivityWithAuth(FeedBackActivity.class, null);
            } else if (v.getId() == R.id.relStableOperation) {
                gotoActivity(StableOperationActivity.class);
            } else if (v.getId() == R.id.relChkNew) {//检查更新
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Set before the request, so that a permission result arriving later resumes
                    // the update check rather than sharing.
                    pendingCheckUpdate = true;
                    // When this returns true the check runs at once; otherwise nothing more
                    // happens here and the check waits for onRequestPermissionsResult.
                    if (PermissionsUtil.requestActivityPermission(SysSetActivity.this, 8)) {
                        // With no connection the click does nothing and shows no message on this
                        // path.
                        if (SFMobileUtil.isConn(SysSetActivity.this)) {
                            // A fresh manager replaces any earlier one on each click; the
                            // callbacks use this field, so they act on the latest manager.
                            updateManager = new SFUpdateManager(SysSetActivity.this, updateCallback, "WXGAhealth.apk", "wxga.lanroren.cn");
                            updateManager.checkUpdate(Constant.APPID);
                        }
                    }
                } else {
                    // Below M there is no runtime permission step, so the check runs directly.
                    if (SFMobileUtil.isConn(SysSetActivity.this)) {
                        updateManager = new SFUpdateManager(SysSetActivity.this, updateCallback, "WXGAhealth.apk", "wxga.lanroren.cn");
                        updateManager.checkUpdate(Constant.APPID);
                    }
                }
            } else if (v.getId() == R.id.btnExit) {//退出
                // The logout request carries only the method code and the current guid.
                String Params = "method=2009&guid=" + getGUID();
                SFAccessQueue.getInstance().setOnJsonCall(SysSetActivity.this, Params, "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The reply is cast to JSONObject, but logout does not read it; any
                        // successful reply triggers the local cleanup.
                        logout((JSONObject) result);
                    }

                    @Override
                    public void onFailure(int code, String err) {
                        toast(err);
                    }

                    // Overwrites the stored identity fields with empty, zero or default values,
                    // drops the EverydayStep entry, unbinds notifications, deletes local
                    // conversations and closes the screen. If any step throws, finish is skipped
                    // and the screen stays open.
                    public void logout(JSONObject jData) {
                        try {
                            shareUtil.setStringValue("guid", "");
                            shareUtil.setStringValue("name", "");
                            shareUtil.setStringValue("nickName", "");
                            shareUtil.setStringValue("photo", "");
                            shareUtil.setIntValue("khbh", 0);
                            // birthDay is reset to a fixed default string rather than to empty.
                            shareUtil.setStringValue("birthDay", "1985-05-05");
                            shareUtil.setStringValue("mobile", "");
                            shareUtil.clearShareAtKey("EverydayStep");
                            NotifyClient.unBindBDNotify(getBaseContext());
                            DataHelper.deleteConversation(SysSetActivity.this, null);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (v.getId() == R.id.relInviteFriends) {//邀请朋友
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Cleared so that a deferred permission result leads to shareApp instead of an
                    // update check.
                    pendingCheckUpdate = false;
                    if (PermissionsUtil.requestActivityPermission(SysSetActivity.this, 8)) {
                        shareApp();
                    }
                } else {
                    shareApp();
                }
            }
        }
    };

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initViews and onResume, because refreshUpdateState and the click
        // handlers read and write through it.
        shareUtil = new ShareUtil(this, "WXGAhealth");
        setContentView(R.layout.activity_sysset);
        // The status bar is made transparent only when getSysType returns nonzero.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so returning to the screen on a later day switches to that
        // day's key.
        String curDay = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMdd");
        checkKey = curDay + "CheckNew";
        // Must run after checkKey is set, since refreshUpdateState looks up its flag by that key.
        refreshUpdateState();
    }

    private void initViews() {

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Sysset);

        RelativeLayout rel = (RelativeLayout) findViewById(R.id.relNotify);
        rel.setOnClickListener(clickListener);
        rel = (RelativeLayout) findViewById(R.id.relAccountSecurity);
        rel.setOnClickListener(clickListener);
        rel = (RelativeLayout) findViewById(R.id.relAbout);
        rel.setOnClickListener(clickListener);
        rel = (RelativeLayout) findViewById(R.id.relFeedBack);
        rel.setOnClickListener(clickListener);
        rel = (RelativeLayout) findViewById(R.id.relStableOperation);
        rel.setOnClickListener(clickListener);

        rel = (RelativeLayout) findViewById(R.id.relChkNew);
        rel.setOnClickListener(clickListener);
        rel = (RelativeLayout) findViewById(R.id.relInviteFriends);
        rel.setOnClickListener(clickListener);

        checkNewView = (TextView) findViewById(R.id.txtChkNew);
        newFlagView = (TextView) findViewById(R.id.txtNewFlag);
        versionView = (TextView) findViewById(R.id.txtVersion);

        View v = findViewById(R.id.vCutLine);
        Button btn = (Button) findViewById(R.id.btnExit);
        btn.setOnClickListener(clickListener);

        // The exit button and its divider line appear only for a logged-in user.
        if (isLogin()) {
            v.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
        }
    }

    //region 检查更新

    //检查更新回调
    SFUpdateCallback updateCallback = new SFUpdateCallback() {

        @Override
        public void downloadProgressChanged(int value) {//下载进度改变
            // Progress values arriving while no dialog is showing are dropped.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(value);
            }
        }

        @Override
        public void downloadCanceled() {//取消下载
        }

        @Override
        public void downloadCompleted(Boolean IsSuccess, CharSequence errMsg) {//下载文件完成
            // Dismissed before the branch, so the dialog closes whether the download succeeded or
            // failed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (IsSuccess) {//安装程序
                // Installation is handed to the same manager that performed the download.
                updateManager.update();
            } else {
                DialogUtil.showAlertDialog(SysSetActivity.this, R.mipmap.ic_launcher,
                        (String) getText(R.string.dialog_error_title),
                        (String) getText(R.string.dialog_downfailed_msg), true, true, true,
                        new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The retry button restarts the download on the existing manager
                                // without creating a new progress dialog.
                                updateManager.downloadPackage();
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
            }
        }

        @Override
        public void checkUpdateError() {
        }

        @Override
        public void noInternet() {
            toast(R.string.Net_message);
        }

        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, final String newVersion, String updateInfo) {
            if (hasUpdate) {//有更新版本 弹出对话框，确定则开始下载安装包
                StringBuilder builder = new StringBuilder();
                // Server notes, when present, come first, followed by a blank line and the fixed
                // prompt. For updateInfo "Fixes" the body becomes "Fixes\n\n" followed by the
                // prompt text; for empty notes it is the prompt alone.
                if (!TextUtils.isEmpty(updateInfo)) {
                    builder.append(updateInfo).append("\n\n");
                }
                builder.append(getText(R.string.dialog_update_msg2).toString());
                DialogUtil.showAlertDialog(SysSetActivity.this, R.mipmap.ic_launcher,
                        getText(R.string.dialog_update_msg) + newVersion, builder.toString(),
                        true, true, true,
                        new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                progressDialog = new ProgressDialog(SysSetActivity.this, R.style.DefaultDialog_style);
                                progressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                progressDialog.setIndeterminate(false);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setMax(100);
                                progressDialog.setProgress(0);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                updateManager.downloadPackage();
                                // Stores "1" under today's key and saves the offered version. This
                                // path does not call refreshUpdateState, so the badge appears at
                                // the next onResume.
                                shareUtil.setStringValue(checkKey, "1");
                                shareUtil.setStringValue("versionName", newVersion);
                            }

                            @Override
                            public void onNegativeClick() {
                                // Declining also marks today as having an update, so the badge and
                                // version still show immediately.
                                shareUtil.setStringValue(checkKey, "1");
                                shareUtil.setStringValue("versionName", newVersion);
                                refreshUpdateState();
                            }
                        });
            } else {//版本为最新
                // "0" hides the badge for today; the stored versionName is kept but not displayed.
                shareUtil.setStringValue(checkKey, "0");
                toast(R.string.LastVersion);
                refreshUpdateState();
            }
        }
    };

    private void refreshUpdateState() {
        // With no check recorded today, the default "0" shows the plain check prompt. The "1.0.0"
        // fallback is shown only if the flag is "1" but no version was saved.
        String strChk = shareUtil.getStringValue(checkKey, "0");
        if (strChk.equals("1")) {
            checkNewView.setText(R.string.UpdateNew);
            newFlagView.setVisibility(View.VISIBLE);
            versionView.setText(shareUtil.getStringValue("versionName", "1.0.0"));
        } else {
            checkNewView.setText(R.string.CheckNew);
            newFlagView.setVisibility(View.GONE);
            versionView.setText("");
        }
    }

    //endregion

    //region 邀请分享
    private void shareApp() {
        // Cleared here as well, since shareApp is also reached from the permission callback.
        pendingCheckUpdate = false;
        UMImage image = new UMImage(SysSetActivity.this, R.mipmap.ic_launcher);
        UMWeb web = new UMWeb("https://www.download.example/down/app.aspx");
        web.setTitle("爱警健康");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("指尖上的健康管家，让健康变得更简单！赶快下载吧！");//描述

        // The share sheet offers just the three listed platforms and shares the web link with its
        // title, thumbnail and description.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Only a completed share reports to the server. The platform enum is
                        // appended by string concatenation, so its name goes into sYQLX; start,
                        // error and cancel do nothing.
                        String Params = "method=3171&guid=" + getGUID() + "&sYQLX=" + share_media;
                        inviteSuccess(Params);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).open();
    }

    /**
     * The server's reply to the invite report is shown to the user as a reward dialog; a failure
     * shows the error text as a toast.
     */
    protected void inviteSuccess(String sParms) {
        SFAccessQueue.getInstance().setOnJsonCall(this, sParms, "", true, false, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                showInviteReward((JSONObject) result);
            }

            @Override
            public void onFailure(int i, String err) {
                toast(err);
            }

            public void showInviteReward(JSONObject jResult) {
                try {
                    // A missing "Value" gives an empty string, so the message then shows no points
                    // figure.
                    String ret = jResult.optString("Value", "");
                    String sInfo = "邀请好友成功，获得" + ret + "积分";
                    // Both buttons just remove the dialog.
                    DialogUtil.showAlertDialog(SysSetActivity.this, R.mipmap.ic_launcher, "提示", sInfo, true, true, false,
                            new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    DialogUtil.removeDialog(SysSetActivity.this);
                                }

                                @Override
                                public void onNegativeClick() {
                                    DialogUtil.removeDialog(SysSetActivity.this);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //endregion

    //region 权限处理

    /**
     * Android6.0之后需要动态申请权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a granted result continues.
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions,grantResults,"")){
            // pendingCheckUpdate decides whether a granted permission resumes the update check or
            // the invite share; the check still needs a live connection.
            if (pendingCheckUpdate) {
                if (SFMobileUtil.isConn(SysSetActivity.this)) {
                    updateManager = new SFUpdateManager(SysSetActivity.this, updateCallback, "WXGAhealth.apk", "wxga.lanroren.cn");
                    updateManager.checkUpdate(Constant.APPID);
                }
            } else {
                shareApp();
            }
        }
    }

    //endregion
}
