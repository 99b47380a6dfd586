/*
 * Shows a running group's home page: the group header, a QR code that links to the group, and a
 * member list that loads more pages as the user scrolls. On creation it reads the group id from
 * the intent and sends one combined request. The reply is a JSON array whose first element holds
 * group info and whose second holds the first ten members. The reply's member and admin flags
 * decide which of the join, exit, comment, invite and manage controls are shown. Joining, leaving,
 * or returning from the manage or invite screens clears the list and reloads everything. Each
 * reload also sets the activity result so the calling screen knows it should refresh too.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.qrcode.encoding.EncodingHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.WriterException;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.RGameHomePageAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.RGameHomeItem;
import wxga.lanroren.cn.modules.walk.WalkTodayRankActivity;

/**
 * 跑团主页
 */
public class RGameHomePageActivity extends BaseActivity {
    private XRecyclerView recyclerView;//Recyclerview
    private RGameHomePageAdapter adapter;//adapter
    private LinearLayout rgameLayout;//跑团信息
    private TextView manageText;
    private ImageView backImage, codeImage;//back、二维码
    private SFCircleImageView iconImage;//跑团图标
    private TextView titleText, nameText, infoText, descText, codeText;//标题、名字、简介、详情、二维码说明
    private Button inviteButton, commentButton, exitButton, joinButton;//邀请、评论、退出、加入

    private String groupName, iconId, leaderName, groupDesc, requestUrl;//跑团名字、图标、团长名字、跑团详情、请求url
    private int gpId, userCount, limitType;//团ID，用户个数，限制性质
    private boolean admin, member;//是管理员、成员
    private boolean authentication;//加入验证
    /**
     * Set to true after any reload caused by joining, leaving, or a manage or invite screen
     * reporting a change; onSetResult copies it into the result intent.
     */
    private boolean updated = false;//是否刷新页卡

    /**
     * Holds the last join or exit reply; each handler overwrites it before reading it.
     */
    private JSONObject response = null;//请求返回response
    /**
     * Shared with the adapter, which renders it. Its size doubles as the next startRowIndex for
     * paging. handleHomeData only appends to it, so every reload path clears it first.
     */
    private List<RGameHomeItem> items = new ArrayList<>();//数据item
    /**
     * onActivityResult branches on result codes 1 and 2, not on these request codes.
     */
    private final int manageRequestCode = 1, inviteRequestCode = 2;//跑团管理、邀友

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rgamehomepage);
        setImmerseLayout(findViewById(R.id.relTitleLay), false);

        // Defaults to 0 when the extra is absent; every request and QR link below uses this id.
        gpId = getIntent().getIntExtra("iGPID", 0);
        initViews();
    }

    //初始化Views
    private void initViews() {
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        iconImage = (SFCircleImageView) findViewById(R.id.imgMID);
        titleText = (TextView) findViewById(R.id.txtTitle);
        nameText = (TextView) findViewById(R.id.tvGNAME);
        infoText = (TextView) findViewById(R.id.tvInfo);
        inviteButton = (Button) findViewById(R.id.btnInvite);
        commentButton = (Button) findViewById(R.id.btnComment);
        exitButton = (Button) findViewById(R.id.btnExit);
        joinButton = (Button) findViewById(R.id.btnJion);
        rgameLayout = (LinearLayout) findViewById(R.id.llRGame);

        titleText.setText(R.string.Run_Group_Home_Page);

        manageText = (TextView) findViewById(R.id.txtContent);
        manageText.setText(R.string.Manage);
        // Stays hidden until a home reply marks the current user as an admin.
        manageText.setVisibility(View.GONE);

        inviteButton.setOnClickListener(clickListener);
        commentButton.setOnClickListener(clickListener);
        joinButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        manageText.setOnClickListener(clickListener);
        findViewById(R.id.btnRank).setOnClickListener(clickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh is disabled, so only load-more drives the listener set below.
        recyclerView.setPullRefreshEnabled(false);

        // Inflated against the content root with attachToRoot false so its layout params resolve
        // without attaching it there. Once added as the recycler's header, the description and QR
        // views scroll with the member list.
        View header = LayoutInflater.from(this).inflate(R.layout.item_rgamehomepage_header, (ViewGroup) findViewById(android.R.id.content), false);
        descText = (TextView) header.findViewById(R.id.tvGDESC);
        codeText = (TextView) header.findViewById(R.id.tvCode);
        codeImage = (ImageView) header.findViewById(R.id.imgCode);
        recyclerView.addHeaderView(header);

        adapter = new RGameHomePageAdapter(this, items);
        recyclerView.setAdapter(adapter);

        // Two method lines joined by CRLF go out in one call, and the reply arrives as an array in
        // the same order: group info (3213), then members (3221) rows 0 to 9.
        requestUrl = "method=3213&guid=" + getGUID() + "&iGPID=" + gpId + "\r\n" + "method=3221&guid=" +
                getGUID() + "&iGPID=" + gpId + "&iType=3&startRowIndex=0&maximumRows=10";
        requestHomeData(requestUrl);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Waits 1000 ms before fetching. The URL is built inside the runnable, so
                // startRowIndex reflects items.size() at that moment; for example, with 10 members
                // loaded it asks for rows starting at 10.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestUrl = "method=3221&guid=" + getGUID() + "&iGPID=" + gpId + "&iType=3&startRowIndex=" + items.size() + "&maximumRows=10";
                        requestMoreMembers(requestUrl);
                        // The footer's loading state ends when the reply arrives, so no second
                        // page is requested while this one is pending.
                    }
                }, 1000);
            }
        });
    }

    //生成二维码
    private void showQrCode() {
        // Encodes a link built from the configured web root, the IFID constant and this group's
        // id.
        String url = Constant.WebRoot + "QR/" + Constant.IFID + "?act=PTXQ&ptid=" + gpId;
        try {
            // Renders a 350-pixel QR bitmap. The QR image and its caption become visible only when
            // encoding succeeds; on WriterException they keep their current visibility.
            Bitmap bitmap = EncodingHandler.createQRCode(url, 350);
            codeImage.setImageBitmap(bitmap);
            codeText.setVisibility(View.VISIBLE);
            codeImage.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    //请求跑团主页数据
    private void requestHomeData(String url) {
        // This progress dialog is dismissed either in handleHomeData or in onFailure, so one of
        // the two always closes it.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                // The combined two-method request is expected to return a JSONArray; the cast
                // relies on that.
                JSONArray jsonArray = (JSONArray) data;
                handleHomeData(jsonArray);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                toast(s);
            }
        });
    }

    //处理数据
    public void handleHomeData(JSONArray jsonArray) {
        // Dismissed before parsing so the dialog closes even when the reply turns out to be
        // malformed.
        DialogUtil.removeDialog(RGameHomePageActivity.this);
        try {
            // getJSONObject throws if the array has fewer than two elements. The catch below turns
            // that into the Load_Error toast.
            JSONObject groupInfo = jsonArray.getJSONObject(0);
            JSONObject memberPage = jsonArray.getJSONObject(1);
            //基本信息
            if (groupInfo.getBoolean("Result")) {
                admin = groupInfo.optBoolean("Admin", false);
                member = groupInfo.optBoolean("Member", false);
                groupName = groupInfo.optString("GNAME", "");
                // USER_COUNT falls back to 1 when absent, so the header shows at least one member.
                userCount = groupInfo.optInt("USER_COUNT", 1);
                limitType = groupInfo.optInt("SLXZ", 0);
                leaderName = groupInfo.optString("KHNC", "");
                iconId = groupInfo.optString("ICON", "");
                groupDesc = groupInfo.optString("GDESC", "");
                authentication = groupInfo.optBoolean("JRYZ", false);

                // JRYZ decides whether joining needs approval; only the button text changes here,
                // and the server reply later decides the actual outcome.
                if (authentication) {
                    joinButton.setText("申请加入");
                } else {
                    joinButton.setText("加  入");
                }
                //根据是否是成员判断是否显示退出按钮
                if (member) {
                    commentButton.setVisibility(View.VISIBLE);
                    exitButton.setVisibility(View.VISIBLE);
                } else {
                    joinButton.setVisibility(View.VISIBLE);
                }
                //根据是否是管理员判断是否显示管理按钮
                if (admin) {
                    manageText.setVisibility(View.VISIBLE);
                    inviteButton.setVisibility(View.VISIBLE);
                    exitButton.setVisibility(View.GONE);
                }
                //图片加载
                Glide.with(getApplicationContext()).load(Constant.Media_URL + "?id=" + iconId).asBitmap()
                        .placeholder(R.drawable.icon_default)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(iconImage);

                nameText.setText(groupName);
                infoText.setText("团长：" + leaderName + "    人数：" + userCount);
                descText.setText(groupDesc);
                //显示二维码
                showQrCode();

                //成员基本信息
                if (memberPage.getBoolean("Result")) {
                    JSONArray array = memberPage.getJSONArray("Value");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            RGameHomeItem item = new RGameHomeItem();
                            JSONObject obj = array.getJSONObject(i);
                            item.setbGLBZ(obj.optBoolean("GLBZ", false));
                            item.setsUID(obj.optString("UID", ""));
                            item.setsKHNC(obj.optString("KHNC", ""));
                            item.setsPHOTO(obj.optString("PHOTO", ""));
                            item.setsKHQY(obj.optString("KHQY", ""));
                            // Keeps only the first 10 characters of TJSJ and swaps dashes for
                            // slashes, so "YYYY-MM-DD hh:mm" shows as "YYYY/MM/DD". A shorter
                            // TJSJ is kept whole.
                            String tjsj = obj.optString("TJSJ", "");
                            item.setsTJSJ(tjsj.substring(0, Math.min(10, tjsj.length())).replace("-", "/"));

                            items.add(item);
                        }
                    }
                    // Notifies even when the page is empty, so a list cleared before this reload
                    // is redrawn empty.
                    adapter.notifyDataSetChanged();
                } else {
                    toast(memberPage.getString("Message"));
                }
            } else {
                toast(groupInfo.getString("Message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toast(R.string.Load_Error);
        }

    }

    //请求更多成员基本信息
    private void requestMoreMembers(String url) {
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                // A single-method request returns one object, not an array, hence the JSONObject
                // cast.
                handleMoreMembers((JSONObject) data);
                // Called on both success and failure so the load-more footer is never left
                // spinning; no progress dialog is involved here.
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onFailure(int i, String s) {
                recyclerView.loadMoreComplete();
                toast(s);
            }
        });
    }

    //处理更多数据
    public void handleMoreMembers(JSONObject obj) {
        try {
            // A false Result appends nothing and shows no message; the footer still completes in
            // the caller.
            if (obj.getBoolean("Result")) {
                JSONArray array = obj.getJSONArray("Value");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        RGameHomeItem item = new RGameHomeItem();
                        JSONObject o = array.getJSONObject(i);
                        item.setbGLBZ(o.optBoolean("GLBZ", false));
                        item.setsUID(o.optString("UID", ""));
                        item.setsKHNC(o.optString("KHNC", ""));
                        item.setsPHOTO(o.optString("PHOTO", ""));
                        item.setsKHQY(o.optString("KHQY", ""));
                        // Uses the same ten-character, slash-separated date trimming as the first
                        // page.
                        String tjsj = o.optString("TJSJ", "");
                        item.setsTJSJ(tjsj.substring(0, Math.min(10, tjsj.length())).replace("-", "/"));

                        items.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            toast(R.string.Load_Error);
        }
    }

    //加入跑团
    private void joinGroup(String url) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject obj = (JSONObject) data;
                handleJoinResult(obj);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                toast(s);
            }
        });
    }

    //处理加入结果
    public void handleJoinResult(JSONObject obj) {
        DialogUtil.removeDialog(RGameHomePageActivity.this);
        response = obj;
        try {
            // A true Value is treated as joined immediately. Any other value is treated as an
            // application awaiting the leader's approval, which hides the group action layout.
            if (response.getBoolean("Value")) {
                toast("加入成功");
                joinButton.setVisibility(View.GONE);
                // Cleared before reloading because handleHomeData appends; without this the first
                // ten members would appear twice.
                if (!items.isEmpty()) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                //刷新数据
                String url = "method=3213&guid=" + getGUID() + "&iGPID=" + gpId + "\r\n" + "method=3221&guid=" +
                        getGUID() + "&iGPID=" + gpId + "&iType=3&startRowIndex=0&maximumRows=10";
                requestHomeData(url);
                updated = true;
                // Sets the result right away, so the caller learns of the change even if this
                // screen closes before the reload finishes.
                onSetResult();
            } else {
                toast("入团申请已发送，请等待团长审核");
                rgameLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            toast(R.string.Load_Error);
        }
    }


    //退出跑团
    private void exitGroup(String url) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject obj = (JSONObject) data;
                handleExitResult(obj);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                toast(s);
            }
        });
    }

    //处理退出结果
    public void handleExitResult(JSONObject obj) {
        DialogUtil.removeDialog(RGameHomePageActivity.this);
        response = obj;
        try {
            // A true Value is reported as an exit request awaiting approval and only hides the
            // exit button. False is reported as having left, which hides the comment and exit
            // buttons and triggers a full reload.
            if (response.getBoolean("Value")) {
                toast("退团申请已发送，请等待团长审核");
                exitButton.setVisibility(View.GONE);
            } else {
                toast("您已成功退出该团");
                commentButton.setVisibility(View.GONE);
                exitButton.setVisibility(View.GONE);
                // Same clear-then-reload order as after joining, for the same duplicate-row
                // reason.
                if (!items.isEmpty()) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                //刷新数据
                String url = "method=3213&guid=" + getGUID() + "&iGPID=" + gpId + "\r\n" + "method=3221&guid=" +
                        getGUID() + "&iGPID=" + gpId + "&iType=3&startRowIndex=0&maximumRows=10";
                requestHomeData(url);
                updated = true;
                onSetResult();
            }
        } catch (Exception e) {
            toast(R.string.Load_Error);
        }
    }

    /**
     * 监听事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                // The result is set before finish so the caller receives the current updated flag.
                onSetResult();
                finish();
            } else if (v.getId() == R.id.btnInvite) {
                //邀请好友
                Intent intent = new Intent(RGameHomePageActivity.this, RGameInviteActivity.class);
                intent.putExtra("iGPID", gpId);
                startActivityForResult(intent, inviteRequestCode);
            } else if (v.getId() == R.id.btnRank) {
                Intent intent = new Intent(RGameHomePageActivity.this, WalkTodayRankActivity.class);
                // This screen reads the id under the key "GPID", unlike the other screens, which
                // use "iGPID".
                intent.putExtra("GPID", gpId);
                startActivity(intent);
            } else if (v.getId() == R.id.btnComment) {
                Intent intent = new Intent(RGameHomePageActivity.this, RGameCommentActivity.class);
                intent.putExtra("iGPID", gpId);
                startActivity(intent);
            } else if (v.getId() == R.id.txtContent) {
                //管理跑团
                Intent intent = new Intent(RGameHomePageActivity.this, RGameManageActivity.class);
                // Passes the values from the last home reply. Before that reply arrives, the
                // strings are null and the ints and flag keep their defaults, though the manage
                // control is only shown after an admin reply.
                Bundle bundle = new Bundle();
                bundle.putInt("iGPID", gpId);
                bundle.putInt("iSLXZ", limitType);
                bundle.putString("sGNAME", groupName);
                bundle.putString("sICON", iconId);
                bundle.putString("sGDESC", groupDesc);
                bundle.putBoolean("bAuthentication", authentication);
                intent.putExtras(bundle);
                startActivityForResult(intent, manageRequestCode);
            } else if (v.getId() == R.id.btnJion) {
                //加入团
                requestUrl = "method=3228&guid=" + getGUID() + "&iGPID=" + gpId;
                joinGroup(requestUrl);
            } else if (v.getId() == R.id.btnExit) {
                //退出团
                requestUrl = "method=3227&guid=" + getGUID() + "&iGPID=" + gpId;
                exitGroup(requestUrl);
            }
        }
    };

    /**
     * 跑团管理、邀友返回页卡刷新
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 1 and 2 are handled identically; any other code, including a cancelled
        // screen, leaves the page as it is.
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            // getBoolean returns false when the key is absent, so a child screen that omits it
            // causes no reload.
            boolean isUpdate = bundle.getBoolean("isUpdateData");
            if (isUpdate) {
                if (!items.isEmpty()) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }

                // Rebuilds the combined first-page request, starting again at row 0 because the
                // list was just cleared.
                requestUrl = "method=3213&guid=" + getGUID() + "&iGPID=" + gpId + "\r\n" + "method=3221&guid=" +
                        getGUID() + "&iGPID=" + gpId + "&iType=3&startRowIndex=0&maximumRows=10";
                requestHomeData(requestUrl);
                updated = true;
                onSetResult();
            }
        } else if (resultCode == 2) {
            Bundle bundle = data.getExtras();
            boolean isUpdate = bundle.getBoolean("isUpdateData");
            if (isUpdate) {
                if (!items.isEmpty()) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                requestUrl = "method=3213&guid=" + getGUID() + "&iGPID=" + gpId + "\r\n" + "method=3221&guid=" +
                        getGUID() + "&iGPID=" + gpId + "&iType=3&startRowIndex=0&maximumRows=10";
                requestHomeData(requestUrl);
                updated = true;
                onSetResult();
            }
        }
    }

    /**
     * 是否更新
     */
    public void onSetResult() {
        Intent intent = new Intent();
        // Always uses result code 1, with isUpdateData mirroring the updated flag. Later calls
        // replace earlier ones, so whichever runs last before the screen closes decides what the
        // caller sees.
        if (updated) {
            intent.putExtra("isUpdateData", true);
        } else {
            intent.putExtra("isUpdateData", false);
        }
        this.setResult(1, intent);
    }

    /**
     * 底部返回键点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key press, not only Back, before the default handling; with Back, that
        // default handling then finishes the screen with the result already set.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }
}
