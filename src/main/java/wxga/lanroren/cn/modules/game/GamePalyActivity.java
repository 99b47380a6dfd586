/*
 * Shows the detail screen for one activity, identified by the "iBSID" extra, in either an
 * individual mode (isMyGame true) or a group mode. onCreate picks the starting mode from the
 * launch extras. Each onResume sends method 3105, and loadGameDetail or loadTeamDetail parses the
 * reply into the header views and into playItems, which the adapter shows. Both parsers then reset
 * isMyGame and gpbzFlag from the "GPBZ" field, so the server value decides the buttons, the rows
 * and the QR code. One click listener handles everything; join (3108) and exit (3110) close the
 * screen on success, and child-screen results set refreshFlag and updateFlag.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.qrcode.encoding.EncodingHandler;

import com.google.zxing.WriterException;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.GamePlayAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.GamePlayItem;
import wxga.lanroren.cn.model.RGameItem;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * Relies on BaseActivity for getGUID(), which is put into every request string, and for the toast
 * overloads that take a string or a resource id.
 */
public class GamePalyActivity extends BaseActivity {
    /**
     * Header values copied from the detail response; startDate and endDate are shown with each "-"
     * replaced by "/", joined by a single "-".
     */
    private String activityName;
    private String startDate;
    private String endDate;

    /**
     * Scores from "BSJF", "CJJF" and "ZJF" (default 0), shown together in the reward line.
     */
    private int launcherScore;
    private int joinScore;
    private int totalScore;

    /**
     * ownerFlag is set in onCreate only when the launch extras contain a "bGpbz" key.
     */
    private boolean ownerFlag = false;
    private boolean inviteFlag = false;
    private boolean orgFlag = false;
    /**
     * Set true when a join screen returns IsRefresh; in group mode with activityType 1 it makes
     * updateButtonVisibility hide the join button instead of showing it.
     */
    private boolean refreshFlag =false;
    /**
     * From the "iBSID" extra (0 when absent); sent in every request and passed to each child
     * screen.
     */
    private int activityId;

    private String iconUrl;

    private int joinedCount;
    private int maxCount;
    private String statusDesc;
    private String categoryText;
    private String projectText;

    private ImageView qrCodeImage;

    /**
     * The last raw detail responses; bindGameInfo and bindTeamInfo read the "CJZT" array from
     * these, so each must be assigned before its bind method runs.
     */
    private JSONObject teamInfo;
    private JSONObject gameInfo;

    /**
     * Starts from the launch extras in onCreate and is then overwritten after every successful
     * load (GPBZ true gives false), so onResume picks its parser from the previous server answer.
     */
    private boolean isMyGame = false;
    private RelativeLayout titleLayout;
    private LinearLayout shapeLayout;
    private ImageView backImage;
    private View lineView;
    private TextView titleText;
    private TextView shareText;

    private TextView statusView;
    private TextView idView;
    private TextView projectView;
    private TextView categoryView;
    private TextView dateView;
    private TextView countView;
    private TextView rewardView;

    private XRecyclerView recyclerView;

    /**
     * When false, the next onResume skips the reload once and sets it back to true, so a reload is
     * skipped at most once per result.
     */
    private boolean updateFlag=true;

    private Button inviteButton;
    private Button commentButton;
    private Button joinButton;
    private Button exitButton;

    /**
     * The adapter is built over this exact list, so it is cleared and appended in place rather
     * than replaced.
     */
    private List<GamePlayItem> playItems = new ArrayList<GamePlayItem>();
    private List<RGameItem> rGameItems =new ArrayList<RGameItem>();
    private GamePlayAdapter adapter;
    /**
     * Query string for SFAccessQueue, with no host part; it is rebuilt before each request.
     */
    private String requestUrl;

    /**
     * From "BSXM" (default 1); used as the fallback for each row's own "BSXM" and passed to the
     * ranking screen.
     */
    private int projectType;
    /**
     * From the "iGPID" extra, 0 when absent; a value above 0 picks group mode on invite entry,
     * allows the join button in group mode, and is appended to the group exit request.
     */
    private int groupId;
    private boolean gpbzFlag;
    /**
     * From "BSLX" (default 1): type 1 shows the QR code and can show the join button; type 2 shows
     * join unless the screen came from the join activity.
     */
    private int activityType;
    /**
     * From "BSZT" (default 1); any value above 2 limits the bottom bar to the comment button in
     * both modes.
     */
    private int statusCode;
    private boolean groupRule;
    private boolean isSelf;
    private boolean joined;
    private boolean fromGameActivity = false;
    private boolean fromJoinActivity = false;
    /**
     * onActivityResult matches joinRequestCode against the request code but matches
     * inviteRequestCode against the result code.
     */
    private final int inviteRequestCode = 2;
    private final int joinRequestCode = 3;
    /**
     * Views of the join popup; createJoinPopup inflates them again each time the join button is
     * pressed in group mode.
     */
    private TextView joinGame1Text;
    private TextView joinGame2Text;
    private TextView joinGame3Text;
    private TextView cancelText;
    private View joinPopupView;
    private SFPopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameplay);
        // The transparent, light status bar over the title layout is applied only when
        // StatusBarUtil reports a nonzero system type.
        if (StatusBarUtil.getSysType(this)!=0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        // Missing extras fall back to false or 0, so a bare launch starts in group mode with
        // gpbzFlag true (see the last branch below).
        fromJoinActivity = getIntent().getBooleanExtra("bGameJoinActivity",false);
        fromGameActivity = getIntent().getBooleanExtra("bGameActivity",false);
        groupId = getIntent().getIntExtra("iGPID",0);
        activityId = getIntent().getIntExtra("iBSID",0);
        isMyGame = getIntent().getBooleanExtra("isMyGame",false);
        gpbzFlag = getIntent().getBooleanExtra("bGpbz",false);
        inviteFlag = getIntent().getBooleanExtra("bInvite",false);
        orgFlag = getIntent().getBooleanExtra("bOrgFlag",false);
        // Tests whether a "bGpbz" key is present at all by searching the Bundle's text, so an
        // explicit false still takes this branch; then its value picks the mode, e.g. bGpbz=false
        // gives ownerFlag true and isMyGame true.
        if(getIntent().getExtras().toString().contains("bGpbz")){
            this.ownerFlag = true;
            if(gpbzFlag)
                this.isMyGame=false;//是团队赛不是我的比赛
            else
                this.isMyGame=true;//是我的比赛不是团队比赛
        } else if (inviteFlag){   //邀请进入判断
            // On invite entry the mode comes only from groupId, e.g. iGPID=7 gives group mode, and
            // a missing iGPID gives individual mode.
            if (groupId > 0)
                isMyGame=false;//是团队赛不是我的比赛
            else
                isMyGame=true;//是我的比赛不是团队比赛
        }else
          gpbzFlag = !isMyGame;

        // onCreate runs before onResume, so the header views and adapter exist before the first
        // load uses them.
        initView();
    }

    /**
     * Binds the title bar and the bottom buttons to clickListener, sets up the list, attaches the
     * header that holds the detail text views, and creates the adapter over playItems.
     */
    public void initView(){
        titleLayout = (RelativeLayout)findViewById(R.id.relTitleLay);
        shapeLayout = (LinearLayout)findViewById(R.id.llShape);
        backImage = (ImageView)findViewById(R.id.imgBack);
        lineView = findViewById(R.id.vLine);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        titleText = (TextView)findViewById(R.id.txtTitle);
        shareText = (TextView)findViewById(R.id.txtContent);
        joinButton = (Button) findViewById(R.id.btnJoinGame);
        joinButton.setOnClickListener(clickListener);
        inviteButton = (Button) findViewById(R.id.btnInvite);
        inviteButton.setOnClickListener(clickListener);
        commentButton = (Button) findViewById(R.id.btnComment);
        commentButton.setOnClickListener(clickListener);
        exitButton = (Button) findViewById(R.id.btnExit);
        exitButton.setOnClickListener(clickListener);

        backImage.setOnClickListener(clickListener);
        shapeLayout.setOnClickListener(clickListener);

        // The share text also goes through clickListener under the txtContent branch.
        shareText.setText("\u5206\u4eab");
        shareText.setOnClickListener(clickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh and load-more are both off, so the list is refilled only by onResume.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // The content view is passed only so the header gets layout params; attachToRoot is false
        // because addHeaderView attaches it.
        View gamePlayHeader = LayoutInflater.from(this).inflate(R.layout.item_gamepaly_header,
                (ViewGroup) findViewById(android.R.id.content),false);
        qrCodeImage = (ImageView)gamePlayHeader.findViewById(R.id.ivCode);
        idView = (TextView)gamePlayHeader.findViewById(R.id.tvBSID);
        statusView = (TextView)gamePlayHeader.findViewById(R.id.tvSJSM);
        categoryView = (TextView)gamePlayHeader.findViewById(R.id.tvBSLX);
        projectView = (TextView)gamePlayHeader.findViewById(R.id.tvBSXM);
        countView = (TextView)gamePlayHeader.findViewById(R.id.tvCJRS);
        dateView = (TextView)gamePlayHeader.findViewById(R.id.tvGameDate);
        rewardView = (TextView)gamePlayHeader.findViewById(R.id.tvReward);

        recyclerView.addHeaderView(gamePlayHeader);
        
        // The adapter gets the same listener, so any row views it wires up are dispatched by the
        // id checks in onClick.
        adapter = new GamePlayAdapter(this, playItems, clickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(updateFlag){
            // The bind methods only append, so without this clear every resume would add the rows
            // again.
            if (!playItems.isEmpty() || !rGameItems.isEmpty()) {
                playItems.clear();
                rGameItems.clear();
                adapter.notifyDataSetChanged();
            }

            // Both modes send the same method 3105 query; only the parser and the row type differ.
            if(isMyGame) {
                requestUrl = "method=3105&guid=" + getGUID() + "&iBSID=" + activityId+"&bTodayStep=true&bSelfTop=true";
                loadGameDetail(requestUrl);
            } else {
                requestUrl = "method=3105&guid=" + getGUID() + "&iBSID=" + activityId+"&bTodayStep=true&bSelfTop=true";
                loadTeamDetail(requestUrl);
            }
        }else
            updateFlag=true;
    }


    /**
     * Shows a progress dialog and queues the request. On success it copies the fields with
     * defaults, fills the header and calls bindGameInfo; on failure it shows the server message.
     * Unlike loadTeamDetail it reads no "Result" flag and no "FQICON".
     */
    private void loadGameDetail(String url){
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {

                        handleDetail((JSONObject)result);
                    }

                    public void handleDetail(JSONObject resultObject) {
                        // The dialog is removed before parsing, so it closes even when the code
                        // below throws.
                        DialogUtil.removeDialog(GamePalyActivity.this);
                        try {
                            gameInfo = resultObject;

                            // opt calls return the given default for missing keys instead of
                            // throwing, e.g. a missing "RSXZ" gives 0, which bindGameInfo shows as
                            // having no limit.
                            groupRule = gameInfo.optBoolean("GPBZ", false );
                            activityName = gameInfo.optString("BSMC","");
                            isSelf = gameInfo.optBoolean("SELF",false );
                            statusDesc = gameInfo.optString("SJSM","");
                            activityType = gameInfo.optInt("BSLX", 1);
                            statusCode = gameInfo.optInt("BSZT", 1);
                            joined = gameInfo.optBoolean("JOIN", false );
                            categoryText = gameInfo.optString("BSLX_Text","");
                            projectText = gameInfo.optString("BSXM_Text","");
                            projectType = gameInfo.optInt("BSXM", 1);
                            startDate = gameInfo.optString("KSRQ","");
                            endDate = gameInfo.optString("JSRQ","");
                            joinedCount = gameInfo.optInt("CJRS", 1);
                            maxCount = gameInfo.optInt("RSXZ", 0);
                            totalScore = gameInfo.optInt("ZJF", 0);
                            launcherScore = gameInfo.optInt("BSJF", 0);
                            joinScore = gameInfo.optInt("CJJF", 0);

                            // replaceAll treats each pattern as a one-character regex, so every
                            // "d", "h" and apostrophe in the text is replaced, e.g. "2d3h10'"
                            // becomes 2, the first text, 3, the second text, 10, the third text.
                            statusDesc = statusDesc.replaceAll("d", "\u5929");
                            statusDesc = statusDesc.replaceAll("h", "\u5c0f\u65f6");
                            statusDesc = statusDesc.replaceAll("'", "\u5206\u949f");

                            idView.setText("ID:" + activityId);
                            statusView.setText("\u72b6\u6001\uff1a" + statusDesc);
                            categoryView.setText("\u7c7b\u522b\uff1a" + categoryText);
                            projectView.setText("\u9879\u76ee\uff1a" + projectText);
                            dateView.setText("\u65f6\u95f4\uff1a" + startDate.replace("-", "/") + "-"
                                    + endDate.replace("-", "/"));
                            rewardView.setText("\u5956\u52b1\uff1a\u603b" + totalScore + "\u79ef\u5206\uff08\u53d1\u8d77\u4eba" + launcherScore + ",\u53c2\u52a0\u4eba"
                                    + joinScore + "/\u4eba\uff09");
                            titleText.setText(activityName);

                            // The server's "GPBZ" value overrides the launch-extra mode before the
                            // rows are built, because each row stores isMyGame.
                            if(groupRule) {
                                isMyGame = false;
                                gpbzFlag=true;
                            } else {
                                gpbzFlag=false;
                                isMyGame=true;
                            }
                            bindGameInfo();
                        } catch (Exception e) {
                            toast(R.string.Load_Error);
                        }
                    }

                    @Override
                    public void onFailure(int resultCode, String errorInfo) {
                        DialogUtil.removeDialog(GamePalyActivity.this);
                        toast(errorInfo);
                    }
                });
    }

    /**
     * The count reads joined/limit, and a limit of 0 means no limit, e.g. joinedCount 5 and
     * maxCount 20 show "5/20".
     */
    private void bindGameInfo(){
        if (maxCount == 0)
            countView.setText("\u4eba\u6570\uff1a" + joinedCount + "/\u65e0\u9650\u5236");
        else
            countView.setText("\u4eba\u6570\uff1a" + joinedCount + "/" + maxCount);
        // Runs before the rows are built and reads statusCode, joined, isSelf and activityType,
        // which the response handler has just set.
        updateButtonVisibility();

        // Each "CJZT" entry becomes one row. A row whose SELF is true is inserted at index 0, so
        // the current user's row comes first: entries A, B(self), C give B, A, C.
        JSONArray playerArray = gameInfo.optJSONArray("CJZT");
        if (playerArray.length() > 0) {
            for (int i = 0; i < playerArray.length(); i++) {
                GamePlayItem playDetailItem = new GamePlayItem();
                JSONObject playerObject = null;
                try {
                    playerObject = playerArray.getJSONObject(i);
                    playDetailItem.setsUID(playerObject.optString("UID", ""));
                    playDetailItem.setsKHNC(playerObject.optString("KHNC", ""));
                    playDetailItem.setSELF(playerObject.optBoolean("SELF", false));
                    playDetailItem.setFQRBZ(playerObject.optBoolean("FQRBZ", false));
                    playDetailItem.setisMyGame(isMyGame);
                    playDetailItem.setiBSDF(playerObject.optInt("BSDF", 0));
                    playDetailItem.setiJLJF(playerObject.optInt("JLJF", 0));
                    playDetailItem.setiBSPM(playerObject.optInt("BSPM", 0));
                    // A row without its own "BSXM" takes the activity's projectType.
                    playDetailItem.setiBSXM(playerObject.optInt("BSXM", projectType));
                    playDetailItem.setPhotoID(playerObject.optString("PHOTO"));
                    playDetailItem.setiJRBS(playerObject.optInt("JRBS", 0));
                    // Every row carries the activity-wide joinedCount, not a per-row count.
                    playDetailItem.setiCSRS(joinedCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (playerObject.optBoolean("SELF", false))
                    playItems.add(0, playDetailItem);
                else {
                    playItems.add(playDetailItem);
                }
            }
        }

        // The QR code is refreshed after gpbzFlag has been reset from "GPBZ", so it encodes the
        // server's value.
        updateQrCode();
        adapter.notifyDataSetChanged();
    }

    /**
     * Same request flow as loadGameDetail, but it reads the required "Result" field with
     * getBoolean. A false value shows the server's "Message", and a missing field throws into the
     * load-error toast. It also keeps "FQICON" for the share screen.
     */
    private void loadTeamDetail(String url){
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {

                        handleDetail((JSONObject)result);
                    }

                    public void handleDetail(JSONObject resultObject) {
                        DialogUtil.removeDialog(GamePalyActivity.this);
                        try {
                            teamInfo = resultObject;
                            if(teamInfo.getBoolean("Result")) {
                                groupRule = teamInfo.optBoolean("GPBZ", false );
                                activityName = teamInfo.optString("BSMC","");
                                isSelf = teamInfo.optBoolean("SELF",false );
                                statusDesc = teamInfo.optString("SJSM","");
                                activityType = teamInfo.optInt("BSLX", 1);
                                statusCode = teamInfo.optInt("BSZT", 1);
                                joined = teamInfo.optBoolean("JOIN", false );
                                categoryText = teamInfo.optString("BSLX_Text","");
                                projectText = teamInfo.optString("BSXM_Text","");
                                projectType = teamInfo.optInt("BSXM", 1);
                                startDate = teamInfo.optString("KSRQ","");
                                endDate = teamInfo.optString("JSRQ","");
                                joinedCount = teamInfo.optInt("CJRS", 1);
                                maxCount = teamInfo.optInt("RSXZ", 0);
                                totalScore = teamInfo.optInt("ZJF", 0);
                                launcherScore = teamInfo.optInt("BSJF", 0);
                                joinScore = teamInfo.optInt("CJJF", 0);
                                iconUrl = teamInfo.optString("FQICON","");

                                statusDesc = statusDesc.replaceAll("d", "\u5929");
                                statusDesc = statusDesc.replaceAll("h", "\u5c0f\u65f6");
                                statusDesc = statusDesc.replaceAll("'", "\u5206\u949f");

                                idView.setText("ID:" + activityId);
                                statusView.setText("\u72b6\u6001\uff1a" + statusDesc);
                                categoryView.setText("\u7c7b\u522b\uff1a" + categoryText);
                                projectView.setText("\u9879\u76ee\uff1a" + projectText);
                                dateView.setText("\u65f6\u95f4\uff1a" + startDate.replace("-", "/") + "-"
                                        + endDate.replace("-", "/"));
                                rewardView.setText("\u5956\u52b1\uff1a\u603b" + totalScore + "\u79ef\u5206\uff08\u53d1\u8d77\u4eba" + launcherScore + ",\u53c2\u52a0\u4eba"
                                        + joinScore + "/\u4eba\uff09");
                                titleText.setText(activityName);

                                if(groupRule) {
                                    isMyGame = false;
                                    gpbzFlag=true;
                                } else {
                                    gpbzFlag=false;
                                    isMyGame=true;
                                }
                                // Only JSONException is caught here, so an exception of another
                                // type from bindTeamInfo is not turned into a toast.
                                bindTeamInfo();
                            }  else {
                                toast(teamInfo.getString("Message"));
                            }
                        } catch (JSONException e) {
                            toast(R.string.Load_Error);
                        }
                    }

                    @Override
                    public void onFailure(int resultCode, String errorInfo) {
                        DialogUtil.removeDialog(GamePalyActivity.this);
                        toast(errorInfo);
                    }
                });
    }

    /**
     * Same shape as bindGameInfo, with a different count label and group rows in response order,
     * without moving the user's entry to the top.
     */
    private void bindTeamInfo(){
        if (maxCount == 0)
            countView.setText("\u56e2\u6570\uff1a" + joinedCount + "/\u65e0\u9650\u5236");
        else
            countView.setText("\u56e2\u6570\uff1a" + joinedCount + "/" + maxCount);
        updateButtonVisibility();

        JSONArray groupArray = teamInfo.optJSONArray("CJZT");
        if (groupArray.length() > 0) {
            for (int i = 0; i < groupArray.length(); i++) {
                GamePlayItem groupDetailItem = new GamePlayItem();
                JSONObject groupObject = null;
                try {
                    groupObject = groupArray.getJSONObject(i);
                    groupDetailItem.setisMyGame(isMyGame);
                    groupDetailItem.setiBSXM(groupObject.optInt("BSXM", projectType));
                    groupDetailItem.setiGPID(groupObject.optInt("GPID", 0));
                    groupDetailItem.setiJOIN(groupObject.optInt("JOIN", 0));
                    // Each group keeps its own member count "CSRS" (default 1), while the
                    // activity-wide joinedCount goes into a separate field below.
                    groupDetailItem.setiCSRS(groupObject.optInt("CSRS", 1));
                    groupDetailItem.setiBSDF(groupObject.optInt("BSDF", 0));
                    groupDetailItem.setiBSPM(groupObject.optInt("BSPM", 0));
                    groupDetailItem.setsGNAME(groupObject.optString("GNAME", ""));
                    groupDetailItem.setsICON(groupObject.optString("ICON", ""));
                    groupDetailItem.setiJRBS(groupObject.optInt("JRBS", 0));
                    groupDetailItem.setiPTRS(joinedCount);
                    // The add is inside the try, so an entry that getJSONObject cannot read is
                    // skipped rather than added half-filled.
                    playItems.add(groupDetailItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        adapter.notifyDataSetChanged();
        updateQrCode();
    }

    /**
     * Only ever sets views VISIBLE, except that the join button can be set GONE, so views shown by
     * an earlier load stay shown after a reload. The starting visibility comes from the layout.
     */
    private void updateButtonVisibility() {
        // Individual mode: above status 2 only comment shows. Joined users get comment plus invite
        // if SELF, else comment plus exit. Others get join depending on activityType. E.g.
        // statusCode 2, joined true, isSelf false shows comment and exit.
        if (isMyGame) {
            if(statusCode > 2){
                lineView.setVisibility(View.VISIBLE);
                commentButton.setVisibility(View.VISIBLE);
            } else if (joined) {
                if (isSelf) {
                    lineView.setVisibility(View.VISIBLE);
                    commentButton.setVisibility(View.VISIBLE);
                    inviteButton.setVisibility(View.VISIBLE);
                }
                else {
                    lineView.setVisibility(View.VISIBLE);
                    commentButton.setVisibility(View.VISIBLE);
                    exitButton.setVisibility(View.VISIBLE);
                }
            }
            else {
                if(activityType == 1){
                    lineView.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.VISIBLE);
                }
                if (activityType == 2 && !(fromJoinActivity))
                    joinButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Group mode uses the same status rule. Below that, comment always shows, and join
            // depends on groupId, fromGameActivity and refreshFlag.
            if(statusCode > 2){
                lineView.setVisibility(View.VISIBLE);
                commentButton.setVisibility(View.VISIBLE);
            } else {
                // SELF case: invite is hidden when entered from the join activity, and join needs
                // activityType 1 and groupId above 0.
                if (isSelf) {
                    lineView.setVisibility(View.VISIBLE);
                    commentButton.setVisibility(View.VISIBLE);
                    if(!(fromJoinActivity))
                         inviteButton.setVisibility(View.VISIBLE);
                    if(activityType == 1){
                        lineView.setVisibility(View.VISIBLE);

                        if (groupId > 0){
                           if (!refreshFlag)
                               joinButton.setVisibility(View.VISIBLE);
                            else
                               joinButton.setVisibility(View.GONE);
                    }
                    }


                } else {
                    lineView.setVisibility(View.VISIBLE);
                    commentButton.setVisibility(View.VISIBLE);
                    if(activityType == 1) {
                        lineView.setVisibility(View.VISIBLE);

                        // Not SELF: join shows for activityType 1 when groupId is above 0 or the
                        // screen was not opened from the game activity, e.g. groupId 0 with
                        // fromGameActivity true shows no join button.
                        if (groupId > 0 || !fromGameActivity){
                          if (!refreshFlag)
                              joinButton.setVisibility(View.VISIBLE);
                            else
                                joinButton.setVisibility(View.GONE);
                        }

                    }
                    if (activityType == 2 && !(fromJoinActivity))
                        joinButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only activityType 1 gets a code. It encodes Constant.WebRoot + "QR/" + Constant.IFID +
     * "?act=BSXQ&bsid=<id>&gpbz=<flag>", e.g. bsid=42&gpbz=true. On a WriterException it only
     * logs, and the image keeps what it had.
     */
    private void updateQrCode(){
        try {
            if (activityType == 1) {
                qrCodeImage.setVisibility(View.VISIBLE);
                Bitmap qrcodeBitmap = EncodingHandler.createQRCode(Constant.WebRoot + "QR/"
                        + Constant.IFID + "?act=BSXQ&bsid=" + activityId + "&gpbz=" + gpbzFlag, 350);
                qrCodeImage.setImageBitmap(qrcodeBitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new view is built on every call, so the joinPopupView that later removeDialog calls
     * receive is always the newest one.
     */
    private void createJoinPopup() {
        joinPopupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_join_rungame, null);
        joinGame1Text = (TextView) joinPopupView.findViewById(R.id.tvJoinGame1);
        joinGame2Text = (TextView) joinPopupView.findViewById(R.id.tvJoinGame2);
        joinGame3Text = (TextView) joinPopupView.findViewById(R.id.tvJoinGame3);

        cancelText = (TextView) joinPopupView.findViewById(R.id.tvCancel);

        joinGame1Text.setOnClickListener(clickListener);
        joinGame2Text.setOnClickListener(clickListener);
        joinGame3Text.setOnClickListener(clickListener);

        cancelText.setOnClickListener(clickListener);

    }

    /**
     * Used only in individual mode. On success it stores the reply in gameInfo without reading it,
     * shows the joined message and closes the screen; on failure the screen stays open with the
     * error shown.
     */
    private void requestJoinGame(String url){
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {

                        handleDetail((JSONObject) result);
                    }

                    public void handleDetail(JSONObject resultObject) {
                        DialogUtil.removeDialog(GamePalyActivity.this);

                        gameInfo = resultObject;
                        toast("\u53c2\u8d5b\u6210\u529f");
                        finish();
                    }

                    @Override
                    public void onFailure(int resultCode, String errorInfo) {
                        DialogUtil.removeDialog(GamePalyActivity.this);
                        toast(errorInfo);
                    }
                });
    }

    /**
     * Same flow as requestJoinGame for method 3110: a success closes the screen, and a failure
     * only shows the error.
     */
    private void requestExitGame(String url){
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {

                        handleDetail((JSONObject) result);
                    }

                    public void handleDetail(JSONObject resultObject) {
                        DialogUtil.removeDialog(GamePalyActivity.this);

                        gameInfo = resultObject;
                        toast("\u9000\u8d5b\u6210\u529f");
                        finish();
                    }

                    @Override
                    public void onFailure(int resultCode, String errorInfo) {
                        DialogUtil.removeDialog(GamePalyActivity.this);
                        toast(errorInfo);
                    }
                });
    }

    /**
     * A single listener for the title bar, header, rows and popups, dispatched by view id; an id
     * with no branch here does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.imgBack){
                finish();
            }
            else if(v.getId() == R.id.imgOpe){
                // imgOpe is not bound in initView, so this branch runs only if another component
                // sends clicks from that view here. Both menu entries only dismiss the popup.
                View popView = LayoutInflater.from(GamePalyActivity.this).inflate(R.layout.item_menu_game,null);
                LinearLayout llMyRunGroup = (LinearLayout)popView.findViewById(R.id.llMyRunGroup);
                LinearLayout llHistoryGame = (LinearLayout)popView.findViewById(R.id.llHistoryGame);
                llMyRunGroup.setOnClickListener(clickListener);
                llHistoryGame.setOnClickListener(clickListener);

                popupWindow = new SFPopupWindow(GamePalyActivity.this, popView,
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        popView.findViewById(R.id.pop_layout).getTop());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable, here one with no bitmap, is what lets a PopupWindow react
                // to outside touches on older Android versions.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
                // The dropdown is shifted left by 65 dp, converted to pixels for the current
                // screen.
                popupWindow.showAsDropDown(findViewById(R.id.imgOpe),(int)SFMobileUtil.dip2px
                        (GamePalyActivity.this,-65.0F),0);
            } else if (v.getId() == R.id.llMyRunGroup) {
                // These dismiss the popupWindow created by the imgOpe branch, so they expect that
                // branch to have run first.
                popupWindow.dismiss();
            } else if (v.getId() == R.id.llHistoryGame) {
                popupWindow.dismiss();
            }
                else if(v.getId() == R.id.btnInvite){
                Intent intent = new Intent(GamePalyActivity.this, GameInviteActivity.class);
                intent.putExtra("iBSID", activityId);
                intent.putExtra("bOrgFlag", orgFlag);
                intent.putExtra("isMyGame", isMyGame);
                // The invite screen is started for a result with inviteRequestCode, which
                // onActivityResult handles.
                startActivityForResult(intent, inviteRequestCode);
            } else if(v.getId() == R.id.btnComment){
                Intent intent = new Intent(GamePalyActivity.this, GameCommentActivity.class);
                intent.putExtra("iBSID", activityId);
                startActivity(intent);
            } else if(v.getId() == R.id.btnJoinGame){
                // Individual mode joins directly with method 3108. Group mode opens a chooser
                // whose three entries each start a join screen for a result with joinRequestCode.
                if (isMyGame) {
                    requestUrl = "method=3108&guid=" + getGUID() + "&iBSID=" + activityId;
                    requestJoinGame(requestUrl);
                } else {
                    createJoinPopup();
                    DialogUtil.showFragment(joinPopupView);
                }
            } else if(v.getId() == R.id.btnExit){
                // Group mode also sends groupId as iGPID, so the server knows which group is
                // leaving.
                if (isMyGame) {
                    requestUrl = "method=3110&guid=" + getGUID() + "&iBSID=" + activityId;
                } else {
                    requestUrl = "method=3110&guid=" + getGUID() + "&iBSID=" + activityId + "&iGPID=" + groupId;
                }

                requestExitGame(requestUrl);

            } else if (v.getId() == R.id.txtContent) {
                // Sharing needs at least one loaded row. The rows go as a Serializable in the
                // "GameData" entry, and group mode also sends the icon and activity name.
                if (playItems.size() >0) {
                    Intent gameShareIntent = new Intent(GamePalyActivity.this, GamePalyShareActivity.class);
                    gameShareIntent.putExtra("SJSM", statusDesc);
                    gameShareIntent.putExtra("CJRS", joinedCount);
                    if (!isMyGame) {
                        gameShareIntent.putExtra("FQICON", iconUrl);
                        gameShareIntent.putExtra("BSMC", activityName);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("GameData", (Serializable) playItems);
                    gameShareIntent.putExtras(bundle);
                    gameShareIntent.putExtra("isMyGame", isMyGame);
                    startActivity(gameShareIntent);
                }
            } else if(v.getId() == R.id.tvMore){
                // The ranking screen gets the activity id, the projectType from the last load and
                // the current mode.
                Intent gameRankingIntent = new Intent(GamePalyActivity.this, GameRankingActivity.class);
                gameRankingIntent.putExtra("iBSID", activityId);
                gameRankingIntent.putExtra("iBSXM", projectType);
                gameRankingIntent.putExtra("isMyGame", isMyGame);
                startActivity(gameRankingIntent);
            } else if(v.getId() == R.id.tvJoinGame1){
                Intent joinIntent = new Intent(GamePalyActivity.this, GameCompanyGJoinActivity.class);
                joinIntent.putExtra("iBSID", activityId);
                startActivityForResult(joinIntent, joinRequestCode);
                // The chooser is closed after its screen has been started, and the same happens in
                // the other two join branches.
                DialogUtil.removeDialog(joinPopupView);
            } else if(v.getId() == R.id.tvJoinGame2){
                Intent joinIntent = new Intent(GamePalyActivity.this, GameCompanyJoinActivity.class);
                joinIntent.putExtra("iBSID", activityId);
                startActivityForResult(joinIntent, joinRequestCode);
                DialogUtil.removeDialog(joinPopupView);
            } else if(v.getId() == R.id.tvJoinGame3){
                Intent joinIntent = new Intent(GamePalyActivity.this, RGameCreateOneActivity.class);
                joinIntent.putExtra("bJoinGame", true);
                joinIntent.putExtra("iBSID", activityId);
                startActivityForResult(joinIntent, joinRequestCode);
                DialogUtil.removeDialog(joinPopupView);
            } else if(v.getId() == R.id.tvCancel){
                DialogUtil.removeDialog(joinPopupView);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned IsRefresh only ever sets refreshFlag, and nothing in
        // this class clears it.
        if (requestCode == joinRequestCode) {
          // Results without data are ignored. A refresh set here hides the join button from the
          // next load onward, in the group-mode branches of updateButtonVisibility.
          if (data != null){
              if(data.getExtras().getBoolean("IsRefresh",false))
                  refreshFlag =true;
          }
        }
        else if (resultCode == inviteRequestCode)
            updateFlag = data.getExtras().getBoolean("isUpdateData");
    }
}
