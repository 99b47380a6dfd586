/*
 * Lets the user tick friends (when isMyGame) or groups (otherwise) and send them an invitation to
 * the game whose id comes in the iBSID extra. Every onResume clears the list and selection and
 * loads the first ten rows: method 3131 for friends, 3102 for groups. A search replaces the list
 * with up to 50 matches, and pulling the footer appends ten more, starting at the current row
 * count and keeping the query while isSearching is set. Row taps keep selectedUids in step with
 * the checkboxes. Sending joins those ids into one method=3107 request, and on success the
 * activity closes. Leaving through the back image, the back key or a successful invite always
 * returns RESULT_OK with isUpdateData set to hasInvited.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.GameInviteAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.me.relation.ContactsFriendActivity;
import wxga.lanroren.cn.me.relation.FindFriendActivity;
import wxga.lanroren.cn.model.GameInviteItem;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * Implements the footer listener so that pulling up at the bottom of the list runs
 * onFooterRefresh.
 */
public class GameInviteActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener {

    private ImageView backImage;
    private ImageView searchImage;
    private EditText searchInput;
    private TextView titleText;
    private TextView menuText;
    private TextView emptyText;
    private PullToRefreshView refreshView;
    private ListView listView;
    private Button sendInviteButton;
    private GameInviteAdapter adapter;
    private SFPopupWindow menuPopup;

    /**
     * Game id from the iBSID extra, 0 if absent; used in group list requests and in the invite
     * request.
     */
    private int gameId;
    private List<GameInviteItem> inviteItems = new ArrayList<GameInviteItem>();
    /**
     * Ids of the ticked rows in tick order; in group mode these are the GPID values stored through
     * setsUID.
     */
    private List<String> selectedUids = new ArrayList<String>();
    private JSONObject responseJson;
    private String requestUrl;
    /**
     * Passed unchanged as bOrgFlag in every list request.
     */
    private boolean orgFlag = false;
    private String selectedUidList = "";
    private boolean isMyGame = false;
    /**
     * Decides whether footer paging adds sQuery; set after a search and cleared on every onResume.
     */
    private boolean isSearching = false;
    /**
     * Kept already URI-encoded so it can be added to request strings as is.
     */
    private String searchQuery = "";
    /**
     * Becomes true only after a successful invite and is returned as isUpdateData.
     */
    private boolean hasInvited = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameinvite);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        gameId = getIntent().getIntExtra("iBSID", 0);
        orgFlag = getIntent().getBooleanExtra("bOrgFlag", false);
        isMyGame = getIntent().getBooleanExtra("isMyGame", false);

        initView();
    }

    public void initView() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        searchImage = (ImageView) findViewById(R.id.imgSearch);
        searchInput = (EditText) findViewById(R.id.edtID);
        titleText = (TextView) findViewById(R.id.txtTitle);
        menuText = (TextView) findViewById(R.id.txtContent);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        listView = (ListView) findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        sendInviteButton = (Button) findViewById(R.id.btnSendInvite);
        backImage.setOnClickListener(clickListener);
        sendInviteButton.setOnClickListener(clickListener);
        searchImage.setOnClickListener(clickListener);
        menuText.setOnClickListener(clickListener);
        refreshView.setOnFooterRefreshListener(this);
        titleText.setText(R.string.Invite);
        menuText.setText(R.string.Friends_Manual);

        if (isMyGame) {
            searchInput.setHint(R.string.Game_Search_Friends);
        } else {
            searchInput.setHint(R.string.RGame_Search_Condition);
        }

        // The adapter holds inviteItems itself; the list is changed in place and then
        // notifyDataSetChanged is called.
        adapter = new GameInviteAdapter(GameInviteActivity.this, inviteItems);
        listView.setEmptyView(emptyText);
        // Shows the empty text before the first response arrives.
        emptyText.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Toggles the row's own checkbox through the holder kept in the view's tag, then
                // updates the model.
                GameInviteAdapter.ViewHolder vh = (GameInviteAdapter.ViewHolder) view.getTag();
                vh.cbSelItem.toggle();
                if (vh.cbSelItem.isChecked()) {
                    // bSel mirrors the checkbox on the item, and the id list gains or loses this
                    // row's sUID; remove deletes only the first equal entry.
                    selectedUids.add(inviteItems.get(position).getsUID());
                    inviteItems.get(position).setbSel(true);
                } else {
                    selectedUids.remove(inviteItems.get(position).getsUID());
                    inviteItems.get(position).setbSel(false);
                }
            }
        });

        // The manual and contacts menu is only offered when inviting friends to the user's own
        // game.
        if(!isMyGame) {
            menuText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from FindFriendActivity or ContactsFriendActivity, so
        // the list is rebuilt from row 0 and earlier ticks are dropped.
        if (!inviteItems.isEmpty()) {
            inviteItems.clear();
            adapter.notifyDataSetChanged();
        }
        if (!selectedUids.isEmpty()) {
            selectedUids.clear();
        }
        if (isMyGame) {
            // For example, with orgFlag false this asks for friend rows 1 to 10 with
            // bOrgFlag=false&iType=1.
            requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iType=1&startRowIndex=0&maximumRows=10";
            loadInviteItems(requestUrl, true);
        } else {
            requestUrl = "method=3102&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iBSID=" + gameId + "&startRowIndex=0&maximumRows=10";
            loadInviteItems(requestUrl, true);
        }
        // The reloaded list is unfiltered, so footer paging must not reuse the last query.
        isSearching = false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finishWithResult();
            } else if (v.getId() == R.id.btnSendInvite) {  //发送邀请
                if (!selectedUids.isEmpty()) {
                    // Builds a comma list without a trailing comma, for example ["a","b","c"]
                    // becomes "a,b,c".
                    selectedUidList = "";
                    for (int i = 0; i < selectedUids.size(); i++) {
                        if (i == selectedUids.size() - 1) {
                            selectedUidList = selectedUidList + selectedUids.get(i);
                        } else {
                            selectedUidList = selectedUidList + selectedUids.get(i) + ",";
                        }
                    }
                    // Both modes call method 3107; friends go in asUIDLIST and groups in aiGPLIST.
                    if (isMyGame) {
                        requestUrl = "method=3107&guid=" +
                                getGUID() + "&iBSID=" + gameId + "&asUIDLIST=" + selectedUidList;
                    } else {
                        requestUrl = "method=3107&guid=" +
                                getGUID() + "&iBSID=" + gameId + "&aiGPLIST=" + selectedUidList;
                    }
                    sendInvite("3107", requestUrl);
                } else {
                    toast("请选择好友");
                }
            } else if (v.getId() == R.id.imgSearch) {  //搜索
                if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    // Clears rows and ticks first, so the search results replace the list instead
                    // of being appended to it.
                    if (!inviteItems.isEmpty()) {
                        inviteItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (!selectedUids.isEmpty()) {
                        selectedUids.clear();
                    }
                    // Uri.encode keeps spaces, & and = in the query from breaking the request
                    // string.
                    searchQuery = Uri.encode(searchInput.getText().toString().trim());
                    if (isMyGame) {
                        toast("搜索好友");
                        // A search's first page asks for 50 rows, while footer pages ask for 10,
                        // starting at the current row count.
                        requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iType=1&sQuery=" + searchQuery + "&startRowIndex=0&maximumRows=50";
                        loadInviteItems(requestUrl, true);
                    } else {
                        requestUrl = "method=3102&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iBSID=" + gameId + "&sQuery=" + searchQuery + "&startRowIndex=0&maximumRows=50";
                        loadInviteItems(requestUrl, true);
                    }

                    // Set after the request is queued; footer paging checks this flag to keep
                    // using searchQuery.
                    isSearching = true;
                } else {
                    toast("搜索条件不能为空");
                }
            } else if (v.getId() == R.id.txtContent) {
                // The popup is inflated again on each tap; its two rows use this same listener,
                // handled by the llManual and llContact branches below.
                View view = LayoutInflater.from(GameInviteActivity.this).inflate(R.layout.item_menu_invite, null);
                LinearLayout llManual = (LinearLayout) view.findViewById(R.id.llManual);
                LinearLayout llContact = (LinearLayout) view.findViewById(R.id.llContact);
                llManual.setOnClickListener(clickListener);
                llContact.setOnClickListener(clickListener);
                menuPopup = new SFPopupWindow(GameInviteActivity.this, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, view.findViewById(R.id.pop_layout).getTop());
                menuPopup.setTouchable(true);
                menuPopup.setOutsideTouchable(true);
                // Gives the popup a background drawable with no bitmap, so nothing is drawn behind
                // the menu.
                menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // Drops the menu below the header text, shifted left by 65 dp converted to pixels.
                menuPopup.showAsDropDown(findViewById(R.id.txtContent), (int) SFMobileUtil.dip2px(GameInviteActivity.this, -65.0F), 0);
            } else if (v.getId() == R.id.llManual) {
                Intent intent = new Intent(GameInviteActivity.this, FindFriendActivity.class);
                startActivity(intent);
                menuPopup.dismiss();
            } else if (v.getId() == R.id.llContact) {
                Intent intent = new Intent(GameInviteActivity.this, ContactsFriendActivity.class);
                startActivity(intent);
                menuPopup.dismiss();
                menuPopup.dismiss();
            }
        }
    };

    /**
     * 可邀请好友列表
     */
    private void loadInviteItems(String requestUrl, boolean isLoading) {
        if (isLoading) {
            DialogUtil.showProgressDialog(GameInviteActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(GameInviteActivity.this, requestUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject json = (JSONObject) obj;
                parseResponse(json);
            }

            @Override
            public void onFailure(int retCode, String errMsg) {
                DialogUtil.removeDialog(GameInviteActivity.this);
                // Resets the footer on failure too, so the user can pull again.
                refreshView.onFooterRefreshComplete();
                toast(errMsg);
            }

            public void parseResponse(JSONObject json) {
                DialogUtil.removeDialog(GameInviteActivity.this);
                refreshView.onFooterRefreshComplete();
                responseJson = json;
                JSONArray friends = null;
                try {
                    // Result is not checked here; a missing Value array throws and shows the
                    // Load_Error toast.
                    friends = responseJson.getJSONArray("Value");
                    if (isMyGame) {  //好友列表
                        if (friends != null && friends.length() > 0) {
                            for (int i = 0; i < friends.length(); i++) {
                                GameInviteItem inviteItem = new GameInviteItem();
                                JSONObject friendObject = friends.getJSONObject(i);
                                inviteItem.setsPHOTO(friendObject.optString("PHOTO", ""));              //头像
                                inviteItem.setsKHNC(friendObject.optString("KHNC", ""));                //昵称
                                inviteItem.setsUID(friendObject.optString("UID", ""));                  //UID
                                inviteItem.setiKHXB(friendObject.optInt("KHXB", 0));                    //性别
                                inviteItem.setsKHBZ(friendObject.optString("KHBZ", ""));                //备注
                                inviteItem.setsKHFZ(friendObject.optString("KHFZ", ""));                //分组
                                inviteItem.setsQY1(friendObject.optString("QY1", ""));                  //区域1
                                inviteItem.setsQY2(friendObject.optString("QY2", ""));                  //区域2
                                // Each item takes its isMyGame from the JSON and falls back to
                                // this screen's mode.
                                inviteItem.setisMyGame(friendObject.optBoolean("isMyGame", isMyGame));  //是否是我的约球
                                inviteItems.add(inviteItem);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page shows the all-loaded toast only when rows are already
                            // listed; an empty first page leaves just the empty view.
                            if (inviteItems.size() > 0) {
                                toast(R.string.AllLoad);
                            }
                        }
                    } else {  //群列表
                        if (friends != null && friends.length() > 0) {
                            for (int i = 0; i < friends.length(); i++) {
                                GameInviteItem inviteItem = new GameInviteItem();
                                JSONObject friendObject = friends.getJSONObject(i);
                                inviteItem.setsPHOTO(friendObject.optString("ICON", ""));              //头像
                                // The group id is stored as sUID, so selection and the invite join
                                // treat groups and friends the same way.
                                inviteItem.setsUID(friendObject.optString("GPID", ""));                  //群ID
                                inviteItem.setsGNAME(friendObject.optString("GNAME", ""));                //群名称
                                inviteItem.setsGDESC(friendObject.optString("GDESC", ""));                  //群描述
                                inviteItem.setiCYSL(friendObject.optInt("CYSL", 0));                //成员数量
                                inviteItem.setisMyGame(friendObject.optBoolean("isMyGame", isMyGame));  //是否是我的约球
                                inviteItems.add(inviteItem);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            if (inviteItems.size() > 0) {
                                toast(R.string.AllLoad);
                            }
                        }
                    }

                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * 发送邀请
     */
    private void sendInvite(final String method, final String requestUrl) {
        SFAccessQueue.getInstance().setOnJsonCall(GameInviteActivity.this, requestUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject json = (JSONObject) obj;
                parseResponse(json);
            }

            @Override
            public void onFailure(int retCode, String errMsg) {
                toast(errMsg);
            }

            public void parseResponse(JSONObject json) {
                responseJson = json;
                try {
                    // When Result is false nothing happens and the screen stays open; only a true
                    // Result sets hasInvited and closes it.
                    if (responseJson.getBoolean("Result")) {
                        toast("邀请发送成功，等待好友加入");
                        hasInvited = true;
                        finishWithResult();
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // Waits one second, then asks for the next ten rows from the current count; for example,
        // after a full 50-row search page the next request uses startRowIndex=50.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isMyGame) {
                    if (isSearching) {
                        requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iType=1&sQuery=" + searchQuery + "&startRowIndex=" + inviteItems.size() + "&maximumRows=10";
                    } else {
                        requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iType=1&startRowIndex=" + inviteItems.size() + "&maximumRows=10";
                    }
                } else {
                    if (isSearching) {
                        requestUrl = "method=3102&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iBSID=" + gameId + "&sQuery=" + searchQuery + "&startRowIndex=" + inviteItems.size() + "&maximumRows=10";
                    } else {
                        requestUrl = "method=3102&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iBSID=" + gameId + "&startRowIndex=" + inviteItems.size() + "&maximumRows=10";
                    }
                }
                loadInviteItems(requestUrl, false);
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the result intent is set before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        // Returns the launching intent itself, with isUpdateData added, as the result data.
        Intent intent = getIntent();
        intent.putExtra("isUpdateData", hasInvited);
        setResult(RESULT_OK, intent);
        finish();
    }
}
