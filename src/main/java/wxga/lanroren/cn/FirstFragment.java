/*
 * Drives a home screen: it wires tiles that open feature screens, fills a horizontal card carousel
 * of promotional banners, a short vertical list of health-education items, and a scrolling text
 * ticker of the three newest notification messages. Server data comes through SFAccessQueue JSON
 * calls whose listeners write into the shared item lists and then refresh the adapters. onResume
 * and onHiddenChanged decide what to reload by comparing the current time with per-section
 * timestamps, so each section reloads on its own cycle while the app stays alive. setupBanner must
 * run before refreshBanners, because the banner handler notifies bannerAdapter, which only
 * setupBanner creates.
 */
package wxga.lanroren.cn;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.cardgallery.CardScaleHelper;
import cn.lanroren.control.cardgallery.SpeedRecyclerView;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.notify.NotifyClient;
import cn.lanroren.notify.data.db.entity.MessageDB;
import cn.lanroren.notify.msg.MsgListActivity;
import cn.lanroren.notify.msg.MsgListContract;
import cn.lanroren.notify.msg.MsgListPresenter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.adapter.BannerAdapter;
import wxga.lanroren.cn.adapter.JKCBAdapter;
import wxga.lanroren.cn.base.Authorize;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.me.PersonalInfoActivity;
import wxga.lanroren.cn.model.BannerItem;
import wxga.lanroren.cn.model.JKCBItem;
import wxga.lanroren.cn.modules.health_intervene.HealthInterveneActivity;
import wxga.lanroren.cn.modules.health_record.HealthRecordActivity;
import wxga.lanroren.cn.modules.medical_service.MedicalServiceActivity;
import wxga.lanroren.cn.sys.LoginActivity;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;
import wxga.lanroren.cn.util.control.textbanner.ITextBannerItemClickListener;
import wxga.lanroren.cn.util.control.textbanner.TextBannerView;
import wxga.lanroren.cn.web.BridgeWebViewActivity;
import wxga.lanroren.cn.web.ExternalH5WebViewActivity;
import wxga.lanroren.cn.web.WebViewActivity;

public class FirstFragment extends Fragment implements MsgListContract.View {
    private RelativeLayout healthRecordLayout;
    private RelativeLayout medicalServiceLayout;
    private TextView noBannerText;
    private RecyclerView jkcbList;
    private NestedScrollView scrollView;
    private TextBannerView textBanner;
    /**
     * Host cast once in onCreate; the fragment must be attached to a MainActivity or that cast
     * throws ClassCastException.
     */
    private MainActivity activity;
    private ShareUtil shareUtil;
    /**
     * Set true only when the profile check finds weight, height, gender and birthday all present;
     * until then every resume of a logged-in user repeats the check.
     */
    private boolean infoChecked = false;
    /**
     * Shared with jkcbAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<JKCBItem> jkcbItems = new ArrayList<>();
    private JKCBAdapter jkcbAdapter;
    /**
     * Starts at 0, so the first 12-hour age check in onResume passes and the list loads on first
     * display.
     */
    private long lastJkcbTime;

    //轮播图片
    private CardScaleHelper cardScaleHelper = null;
    private SpeedRecyclerView bannerView;
    private BannerAdapter bannerAdapter;
    /**
     * Same list object handed to BannerAdapter; handleBanners mutates it and notifies the adapter.
     */
    private List<BannerItem> bannerItems = new ArrayList<>();
    /**
     * Zero until the first banner response; also set after an empty response, which defers the
     * next attempt by a full day.
     */
    private long lastBannerUpdate;
    /**
     * Cleared by setupBanner so the carousel's layout manager, adapter and helper are attached
     * only once.
     */
    private boolean bannerInitNeeded = true;
    private boolean bannerInitialized = false;
    private RelativeLayout jycbLayout;
    private RelativeLayout bannerLayout;
    private RelativeLayout healthAssessmentLayout;
    private RelativeLayout healthInterveneLayout;
    private RelativeLayout psychologyLayout;

    /**
     * Ticker lines; onHiddenChanged only loads messages while this is empty.
     */
    private List<String> messageTexts = new ArrayList<>();
    /**
     * Zero at start, so the 2-hour check in onResume is met on the first resume.
     */
    private long lastMsgTime;

    /**
     * Stays true until the delayed message load in onResume has run, so the ticker is not
     * restarted before it has data.
     */
    private boolean firstLoad = true;
    private MsgListContract.Presenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
        // Preferences store opened under the name "WXGAhealth"; the ad interval, weight and the
        // gender and birthday values read in the profile check all go through it.
        shareUtil = new ShareUtil(activity, "WXGAhealth");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first, container,
                false);
        // The status bar is tinted white only when the utility reports a non-zero system type.
        if (StatusBarUtil.getSysType(activity) != 0) {
            StatusBarUtil.setStatusBarColor(activity, R.color.white, rootView);
        }

        // The carousel helper is created here but attached to the view later in setupBanner.
        bannerView = (SpeedRecyclerView) rootView.findViewById(R.id.BannerView);
        cardScaleHelper = new CardScaleHelper();

        healthRecordLayout = (RelativeLayout) rootView.findViewById(R.id.rlHealthRecord);
        healthAssessmentLayout = (RelativeLayout) rootView.findViewById(R.id.rlHealthAssessment);
        healthInterveneLayout= (RelativeLayout) rootView.findViewById(R.id.rlHealthIntervene);
        medicalServiceLayout = (RelativeLayout) rootView.findViewById(R.id.rlMedicalService);
        psychologyLayout = (RelativeLayout) rootView.findViewById(R.id.rlMedicalPsychology);
        jycbLayout = (RelativeLayout) rootView.findViewById(R.id.rlJYCB);
        // All tiles share one listener that dispatches on the clicked view's id.
        jycbLayout.setOnClickListener(clickListener);
        healthRecordLayout.setOnClickListener(clickListener);
        healthAssessmentLayout.setOnClickListener(clickListener);
        healthInterveneLayout.setOnClickListener(clickListener);
        medicalServiceLayout.setOnClickListener(clickListener);
        psychologyLayout.setOnClickListener(clickListener);

        jkcbList = (RecyclerView) rootView.findViewById(R.id.relJKCB);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollId);
        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.rlBanner);
        bannerLayout.setOnClickListener(clickListener);
        noBannerText = (TextView) rootView.findViewById(R.id.tvNoBanner);
        textBanner = (TextBannerView) rootView.findViewById(R.id.tv_banner2);
        textBanner.setItemOnClickListener(new ITextBannerItemClickListener() {
            @Override
            public void onItemClick(String data, int position) {
                // Any ticker line opens the whole message list, so data and position are ignored.
                activity.gotoActivityWithAuth(MsgListActivity.class, null);
            }
        });

        //加载广告间隔
        loadAdInterval();
        //版本更新
        checkAppUpdate();

        return rootView;
    }

    private void setupBanner() {
        // Lowers fling speed so a swipe moves the carousel less far.
        bannerView.setflingScale(0.6f);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        bannerView.setLayoutManager(layoutManager1);
        bannerAdapter = new BannerAdapter(activity, bannerItems, cardScaleHelper);
        bannerView.setAdapter(bannerAdapter);

        // Attaching the helper after the adapter is set lets it see the items; Carousel then
        // starts auto-advance with 3000 as its interval argument.
        cardScaleHelper.attachToRecyclerView(bannerView);
        cardScaleHelper.Carousel(3000);
        bannerInitNeeded = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            textBanner.startViewAnimator();
            // bannerInitialized is read here and in onResume but never assigned in this class, so
            // this branch stays false and setup happens through onResume instead.
            if (bannerInitialized && bannerInitNeeded)
                setupBanner();

            // An empty list means no load has succeeded yet, so a returning fragment retries at
            // once instead of waiting 12 hours.
            if (jkcbItems.size() == 0)
                loadJkcbList();
            // Elapsed time is converted to seconds and compared with 86400; with lastBannerUpdate
            // still 0 the difference is the full epoch time, so the first check passes.
            if ((System.currentTimeMillis() - lastBannerUpdate) / 1000 >= 24 * 3600)
                refreshBanners();

            if (messageTexts.size() == 0) {
                // Asks NotifyClient for page 0 with up to three messages; the list is known to be
                // empty here, so the clear below never removes anything.
                ArrayList<MessageDB> msgList = NotifyClient.getMessage(activity, 0, 3);//获取第一页的3条消息文本
                if (!msgList.isEmpty()) {
                    noBannerText.setVisibility(View.GONE);
                    if (!messageTexts.isEmpty())
                        messageTexts.clear();
                    for (int j = 0; j < msgList.size(); j++) {
                        messageTexts.add(msgList.get(j).getContent());
                    }
                }
                else
                    noBannerText.setVisibility(View.VISIBLE);

                textBanner.setDatas(messageTexts);
                textBanner.startViewAnimator();
                lastMsgTime = System.currentTimeMillis();
            }
        } else
            textBanner.stopViewAnimator();
        Log.i("TAG","Frist onHiddenChanged:"+hidden);
    }

    @Override
    public void onStop() {
        super.onStop();
        textBanner.stopViewAnimator();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the message presenter's subscription; presenter is only set through setPresenter,
        // so it has to be supplied before the first pause.
        presenter.unSubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume the ticker has no data yet; the delayed task below starts it
        // instead.
        if (!firstLoad)
            textBanner.startViewAnimator();

        // Profile completeness is checked only for a logged-in user and only until one check
        // passes.
        if (activity.isLogin() && !infoChecked) {
            checkPersonalInfo();
        }
        //如果是重复进入此页，超过2小时再加载一次
        if ((System.currentTimeMillis() - lastMsgTime) / 1000 >= 2 * 3600) {
            // Runs one second later on the main thread's Looper, and it touches views, so the
            // fragment view must still exist when it fires.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    ArrayList<MessageDB> msgList = NotifyClient.getMessage(activity, 0, 3);//获取第一页的3条消息文本
                    if (!msgList.isEmpty()) {
                        noBannerText.setVisibility(View.GONE);
                        if (!messageTexts.isEmpty())
                            messageTexts.clear();
                        for (int j = 0; j < msgList.size(); j++) {
                            messageTexts.add(msgList.get(j).getContent());
                        }
                    }
                    else {
                        // Unlike the hidden-change path, this one can start with old lines, so
                        // they are cleared before the placeholder is shown.
                        messageTexts.clear();
                        noBannerText.setVisibility(View.VISIBLE);
                    }

                    textBanner.setDatas(messageTexts);
                    textBanner.startViewAnimator();
                    lastMsgTime = System.currentTimeMillis();
                    firstLoad = false;
                }
            }, 1000);
        }

        //如果是重复进入此页，超过12小时再加载一次健康宣教（在APP活着期间以此为周期）
        if ((System.currentTimeMillis() - lastJkcbTime) / 1000 >= 12 * 3600)
            loadJkcbList();
        if (!bannerInitialized) {
            // Creates the carousel before refreshBanners, whose handler needs bannerAdapter.
            if (bannerInitNeeded)
                setupBanner();
            //如果进入此页，超过24小时（即APP还活着就隔一天），则加载一次轮播图
            if ((System.currentTimeMillis() - lastBannerUpdate) / 1000 >= 24 * 3600)
                refreshBanners();
        }
        // Each resume returns the page to the top.
        scrollView.smoothScrollTo(0, 0);
        Log.i("TAG","Frist onResume:");
    }

    @Override
    public void onDestroy() {
        // Releases the carousel helper before the fragment's own teardown.
        cardScaleHelper.destoryCardScaleHelper();
        super.onDestroy();
    }

    private void loadAdInterval() {
        // Requests the control configuration; on success the entry whose "Key" is 8 supplies the
        // ad interval.
        final String url = "method=3902&sCFG=Control&sOrgSN=" + Authorize.FWSN;
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, null,true, true, new ISFDataListener(){
            @Override
            public void onSuccess(Object o) {
                JSONObject jo = (JSONObject)o;
                handleAdConfig(jo);
            }

            @Override
            public void onFailure(int errid, String errmsg) {
            }

            public void handleAdConfig(JSONObject jo) {
                if (jo.optBoolean("Result")) {
                    JSONArray jsonAdArray;
                    try {
                        jsonAdArray = jo.getJSONArray("Value");
                        // Stops at the first matching entry; if none matches or "Result" is false,
                        // nothing is written.
                        for (int i=0; i<jsonAdArray.length(); i++) {
                            JSONObject obAd = jsonAdArray.getJSONObject(i);
                            if (obAd.optInt("Key") == 8) {
                                // Saved as an int under "Key8"; optInt yields 0 when the field is
                                // missing.
                                shareUtil.setIntValue("Key8", obAd.optInt("广告间隔时间"));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    private void refreshBanners() {
        String params = "method=3902&sCFG=WXGA.AdHome&sOrgSN=" + Authorize.FWSN;
        // "UpdateKey" is passed as the request's extra argument, unlike the other calls here,
        // which pass null, "" or a method number.
        SFAccessQueue.getInstance().setOnJsonCall(activity, params, "UpdateKey",true, true, new ISFDataListener(){
            @Override
            public void onSuccess(Object o) {
                JSONObject jo = (JSONObject)o;
                handleBanners(jo);
            }

            @Override
            public void onFailure(int errid, String errmsg) {
                activity.toast(errmsg);
            }

            public void handleBanners(JSONObject jo) {
                JSONArray jsonBannerArray = jo.optJSONArray("Value");
                // An absent or empty array keeps the current banners rather than blanking the
                // carousel.
                if (jsonBannerArray!=null && jsonBannerArray.length()>0) {
                    if (!bannerItems.isEmpty()) {
                        bannerItems.clear();
                    }

                    for (int i = 0; i < jsonBannerArray.length(); i++) {
                        // Entries without an image are skipped, so three entries with one blank
                        // "Image" give two cards.
                        if (!jsonBannerArray.optJSONObject(i).optString("Image").equals("")) {
                            BannerItem item = new BannerItem();
                            item.setURL(jsonBannerArray.optJSONObject(i).optString("Url"));
                            item.setKEY(jsonBannerArray.optJSONObject(i).optString("Key"));
                            item.setIcon(jsonBannerArray.optJSONObject(i).optString("Image"));
                            bannerItems.add(item);
                        }
                    }

                    bannerAdapter.notifyDataSetChanged();
                    // The helper gets the new count so its carousel position logic matches the
                    // refilled list.
                    cardScaleHelper.updateItemCount(bannerAdapter.getItemCount());
                }
                // Set on every response, including empty ones.
                lastBannerUpdate = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 8 is the one checkAppUpdate passes when asking for permission; the
            // update check only continues if the util reports the grant.
            case 8:
                if (PermissionsUtil.requestPermissionsResult(activity, requestCode, permissions, grantResults,
                        "\u5982\u9700\u8981\u66f4\u65b0\u7248\u672c\u7684\u8bdd\uff0c\u987b\u83b7\u53d6SD\u5361\u8bfb\u5199\u6743\u9650\u540e\u624d\u53ef\u4ee5\u540e\u7eed\u64cd\u4f5c\uff01")) {
                    ((MainActivity) getActivity()).checkUpdate();
                }
                break;
            // Code 4 leads to the free consultation page once the permission is granted; an empty
            // string is passed as the util's message.
            case 4:
                if (PermissionsUtil.requestPermissionsResult(activity, requestCode, permissions, grantResults, "")) {
                    openFreeConsult();
                }
                break;
        }
    }

    private void checkAppUpdate() {
        // Runtime permissions exist from Android M; earlier versions go straight to the update
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the util returns false, the permission dialog's outcome arrives later in
            // onRequestPermissionsResult with code 8.
            if (PermissionsUtil.requestFragmentPermission(
                    activity, this, 8)) {
                ((MainActivity) getActivity()).checkUpdate();
            }
        } else {
            ((MainActivity) getActivity()).checkUpdate();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rlHealthRecord) {
                activity.gotoActivityWithAuth(HealthRecordActivity.class, null);
            } else if (v.getId() == R.id.rlMedicalService) {
                activity.gotoActivityWithAuth(MedicalServiceActivity.class, null);
                // Umeng analytics events are recorded after navigation for the tiles that have
                // one.
                MobclickAgent.onEvent(activity, "Home_MedicalService");
            } else if (v.getId() == R.id.rlJYCB) {
                HashMap<String, String> param = new HashMap<>();
                // The education page is opened with "0" appended to its base URL.
                param.put("url", Constant.JKCB_URL + "0");
                activity.gotoActivityWithAuth(BridgeWebViewActivity.class, param);
                MobclickAgent.onEvent(activity, "Home_JKCB");
            } else if (v.getId() == R.id.rlHealthAssessment) {
                HashMap<String, String> param = new HashMap<>();
                param.put("url", Constant.JKPG_URL);
                activity.gotoActivityWithAuth(BridgeWebViewActivity.class, param);
                MobclickAgent.onEvent(activity, "Home_HealthAssessment");
            } else if (v.getId() == R.id.rlHealthIntervene) {
                activity.gotoActivityWithAuth(HealthInterveneActivity.class, null);
            } else if (v.getId() == R.id.rlMedicalPsychology) {
                // Unlike the other tiles, this opens its web page directly with startActivity
                // rather than through gotoActivityWithAuth.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", Constant.JKXL_URL);
                activity.startActivity(intent);
            } else if (v.getId() == R.id.rlBanner) {
                activity.gotoActivityWithAuth(MsgListActivity.class, null);
            }
        }
    };

    private void openFreeConsult() {
        //自由问诊
        if (!activity.isLogin()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return;
        }

        // The GUID of the signed-in user is passed so the server can return a consultation URL for
        // that session.
        String url = "method=4030&path=login&entrance_type=free_ask&guid=" + activity.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jo = (JSONObject) data;
                handleConsultUrl(jo);
            }

            @Override
            public void onFailure(int errid, String errmsg) {
            }

            public void handleConsultUrl(JSONObject jo) {
                try {
                    // The response's "Value" is taken as the page URL; a missing field throws
                    // JSONException and shows the load-error toast instead.
                    String url = jo.getString("Value");
                    Intent intent = new Intent(activity, ExternalH5WebViewActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                } catch (JSONException e) {
                    activity.toast(R.string.Load_Error);
                }
            }
        });
    }

    private void checkPersonalInfo() {
        final String url = "method=2012&guid=" + activity.getGUID() + "&iSJLX=6&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jo = (JSONObject) data;
                handleWeightInfo(jo);
            }

            @Override
            public void onFailure(int errid, String errmsg) {
                // Error 2002 leads to the same prompt as missing profile data; any other error
                // only shows its message.
                if (errid == 2002) {
                    //获取体重身高失败时
                    if (SFMobileUtil.isConn(activity)) {
                        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_completeinfo, null);
                        DialogUtil.showDialog(view);
                        // After five seconds the profile screen opens and the dialog is removed,
                        // with no user action needed.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.gotoActivity(PersonalInfoActivity.class);
                                DialogUtil.removeDialog(activity);//关闭dialog
                            }
                        }, 5 * 1000);//5秒消失
                    }
                } else {
                    activity.toast(errmsg);
                }
            }

            public void handleWeightInfo(JSONObject jo) {
                // -1 marks "not received", so a failed Result or a missing WEI or HEI field counts
                // as incomplete.
                double tzValue = -1, sgValue = -1;
                if (jo.optBoolean("Result")) {
                    // optJSONObject returns null if "Value" is absent, and the next line would
                    // then throw.
                    JSONObject value = jo.optJSONObject("Value");
                    tzValue = value.optDouble("WEI", -1);
                    sgValue = value.optDouble("HEI", -1);
                    // Weight is cached even when other fields are missing, so -1 can be stored.
                    shareUtil.setFloatValue("weight", (float) tzValue);
                }

                // Gender and birthday are read from local preferences, not from this response; a 0
                // gender or empty birthday also counts as incomplete.
                if (tzValue == -1 || sgValue == -1 || shareUtil.getIntValue("khxb", 0) == 0 || (shareUtil.getStringValue("birthDay",
                        "").isEmpty())) {
                    if (SFMobileUtil.isConn(activity)) {
                        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_completeinfo, null);
                        DialogUtil.showDialog(v);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.gotoActivity(PersonalInfoActivity.class);
                                DialogUtil.removeDialog(activity);//关闭dialog
                            }
                        }, 5 * 1000);//5秒消失
                    }
                } else {
                    // Only the complete case stops further checks on later resumes.
                    infoChecked = true;
                }
            }
        });
    }

    private void loadJkcbList() {
        // Asks for the top three education items of the organisation.
        final String url = "method=3261&iTOPCOUNT=3&sOrgSN=" + Authorize.FWSN;
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "3261", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jo = (JSONObject) data;
                handleJkcbList(jo);
            }

            @Override
            public void onFailure(int errid, String errmsg) {
            }

            public void handleJkcbList(JSONObject jo) {
                // A false Result leaves the old items and timestamp unchanged.
                if (jo.optBoolean("Result")) {
                    if (!jkcbItems.isEmpty()) {
                        jkcbItems.clear();
                    }

                    JSONArray jsonJkcbArray = jo.optJSONArray("Value");
                    // optJSONArray returns null when "Value" is missing, which would make this
                    // loop throw.
                    for (int i=0; i<jsonJkcbArray.length(); i++) {
                        JKCBItem item = new JKCBItem();
                        item.setID(jsonJkcbArray.optJSONObject(i).optString("ID"));
                        item.setCSFL(jsonJkcbArray.optJSONObject(i).optString("CSFL"));
                        item.setFMTP(jsonJkcbArray.optJSONObject(i).optString("FMTP"));
                        item.setNRBT(jsonJkcbArray.optJSONObject(i).optString("NRBT"));
                        item.setNRZY(jsonJkcbArray.optJSONObject(i).optString("NRZY"));
                        jkcbItems.add(item);
                    }
                    // The adapter and layout manager are created on the first success only; later
                    // loads refill the same list and notify.
                    if (jkcbAdapter == null) {
                        jkcbAdapter = new JKCBAdapter(activity, jkcbItems);
                        jkcbList.setAdapter(jkcbAdapter);
                        jkcbList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                    }
                    else
                        jkcbAdapter.notifyDataSetChanged();

                    lastJkcbTime = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public void setPresenter(MsgListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void displayMsgs(ArrayList<MessageDB> dblist) {

    }
}
