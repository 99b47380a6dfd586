/*
 * Shows a paged, selectable list of people for a group and sends the chosen ones an invitation.
 * onResume clears the list and the selection, then requests the first ten rows. The footer pull
 * and the search button reuse loadList with a different query string, and each successful reply
 * appends parsed GameInviteItem rows to the items list that backs the adapter. Row clicks keep
 * selectedUids in step with each row's checkbox, and the send button joins those ids into one
 * request through sendRequest. The back button, the back key and a successful invite all call
 * onSetResult, so the caller receives result code 2 with an isUpdateData flag.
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
 * 邀请加入小组界面
 */

public class RGameInviteActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener{
    private ImageView backButton,searchButton;
    private TextView titleView,emptyView, menuView;
    private EditText searchEdit;
    private PullToRefreshView refreshView;
    private Button sendInviteButton;
    private GameInviteAdapter adapter;
    /**
     * Row list shared with the adapter. loadList appends to it, while onResume and search clear
     * it, so its size is the start index of the next footer page.
     */
    private List<GameInviteItem> items = new ArrayList<>();
    private ListView listView;
    /**
     * Latest JSON reply from loadList or sendRequest. Each handler overwrites it before reading
     * Result.
     */
    private JSONObject response;
    /**
     * requestUrl is rebuilt before every request. selectedIds is the comma-joined form of
     * selectedUids, built only when sending.
     */
    private String requestUrl, selectedIds = "";
    /**
     * UIDs of checked rows in click order. A UID is added on check and removed on uncheck, and the
     * list is cleared whenever items is cleared.
     */
    private List<String> selectedUids = new ArrayList<>();
    /**
     * Group id from the iGPID extra, 0 when absent; it is sent with every list and invite request.
     */
    private int groupId;
    /**
     * dataChanged turns true only after a successful invite and feeds onSetResult. searching picks
     * which query onFooterRefresh pages. orgOnly comes from the bOrgFlag extra and is sent as
     * bOrgFlag.
     */
    private boolean dataChanged = false, searching = false, orgOnly = false;
    /**
     * URI-encoded search text, reused by onFooterRefresh while searching is true.
     */
    private String searchQuery = "";
    /**
     * Menu popup, created anew on each menu tap. The manual and contact rows dismiss it, so they
     * only run after the menu has been opened.
     */
    private SFPopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rgameinvite);
        // The title bar is made transparent with a light status bar only when getSysType reports a
        // nonzero type.
        if(StatusBarUtil.getSysType(this)!=0){
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // The extras are read before initView because every request string built later depends on
        // groupId and orgOnly.
        groupId = getIntent().getIntExtra("iGPID",0);
        orgOnly = getIntent().getBooleanExtra("bOrgFlag",false);
        initView();
    }

    public void initView() {
        backButton = (ImageView)findViewById(R.id.imgBack);
        searchButton = (ImageView)findViewById(R.id.imgSearch);
        titleView = (TextView)findViewById(R.id.txtTitle);
        emptyView = (TextView)findViewById(R.id.tvEmpty);
        menuView = (TextView)findViewById(R.id.txtContent);
        listView = (ListView)findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView)findViewById(R.id.pullSports);
        sendInviteButton = (Button)findViewById(R.id.btnSendInvite);
        searchEdit = (EditText)findViewById(R.id.edtID);
        backButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        sendInviteButton.setOnClickListener(clickListener);
        menuView.setOnClickListener(clickListener);
        refreshView.setOnFooterRefreshListener(this);
        titleView.setText(R.string.Invite);
        menuView.setText(R.string.Friends_Manual);
        // The adapter wraps the same items list, so appending to items and calling
        // notifyDataSetChanged is how new rows appear.
        adapter = new GameInviteAdapter(RGameInviteActivity.this,items);
        // The empty view is attached and shown at once, so it stays visible until a page with rows
        // arrives.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder comes from the row view's tag. Its checkbox is toggled first and then
                // read, which decides whether the UID is added or removed. For example, tapping an
                // unchecked row checks it and adds its UID.
                GameInviteAdapter.ViewHolder holder = (GameInviteAdapter.ViewHolder)view.getTag();
                GameInviteItem item = (GameInviteItem)parent.getItemAtPosition(position);
                holder.cbSelItem.toggle();
                if(holder.cbSelItem.isChecked()) {
                    // The selection is also stored on the item itself, alongside selectedUids.
                    item.setbSel(true);
                    selectedUids.add(items.get(position).getsUID());
                }else {
                    item.setbSel(false);
                    selectedUids.remove(items.get(position).getsUID());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts over: rows and selection are cleared so paging restarts
        // at row 0 and no earlier UIDs are sent.
        if (!items.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        if (!selectedUids.isEmpty())
            selectedUids.clear();
        requestUrl = "method=3131&guid="+getGUID()+"&bOrgFlag="+orgOnly+"&iType=1&iGPID="+groupId+"&startRowIndex=0&maximumRows=10";
        loadList(requestUrl, true);
        // searching is reset after the request is queued, so a later footer refresh pages the
        // plain list.
        searching = false;
    }

    /**
     * Queues a JSON request for url and appends each returned row to items. isProgress shows the
     * blocking dialog for first loads and searches but not for footer paging. Success and failure
     * both remove the dialog and end the footer refresh, so the footer is always released.
     */
    private void loadList(String url, final boolean isProgress) {
        if (isProgress)
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this,url,"",true,true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(final JSONObject mResponse) {
                DialogUtil.removeDialog(RGameInviteActivity.this);
                refreshView.onFooterRefreshComplete();
                response = mResponse;
                try {
                    // When Result is false, nothing is appended and no message is shown.
                    if (response.getBoolean("Result")) {
                        JSONArray jsonArray = response.getJSONArray("Value");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                GameInviteItem item = new GameInviteItem();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Missing fields default to empty strings, to 0 for KHXB and to
                                // true for isMyGame, so a partial row still becomes an item.
                                item.setsPHOTO(jsonObject.optString("PHOTO",""));
                                item.setsKHNC(jsonObject.optString("KHNC",""));
                                item.setsUID(jsonObject.optString("UID",""));
                                item.setiKHXB(jsonObject.optInt("KHXB",0));
                                item.setsKHBZ(jsonObject.optString("KHBZ",""));
                                item.setsKHFZ(jsonObject.optString("KHFZ",""));
                                item.setsQY1(jsonObject.optString("QY1",""));
                                item.setsQY2(jsonObject.optString("QY2",""));
                                item.setisMyGame(jsonObject.optBoolean("isMyGame",true));
                                items.add(item);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page after rows were already loaded means the end was
                            // reached. An empty first page shows no toast and leaves the empty
                            // view showing.
                            if (items.size() > 0)
                                toast(R.string.AllLoad);
                        }
                    }
                } catch (JSONException e) {
                    // A missing Result or Value key, or a malformed row, ends parsing here with a
                    // load-error toast.
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                DialogUtil.removeDialog(RGameInviteActivity.this);
                refreshView.onFooterRefreshComplete();
                toast(error);
            }
        });
    }

    /**
     * Sends the invite without a progress dialog. On a true Result it marks the data as changed,
     * sets the result and closes the screen. On a false Result the screen stays open with no
     * message.
     */
    private void sendRequest(String url) {
        SFAccessQueue.getInstance().setOnJsonCall(this,url,"",true,true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(final JSONObject mResponse) {
                response = mResponse;
                try {
                    if (response.getBoolean("Result")) {
                        toast("加入成功");
                        // dataChanged must be set before onSetResult so the caller receives
                        // isUpdateData true.
                        dataChanged = true;
                        onSetResult();
                        finish();
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                toast(error);
            }
        });
    }

    /**
     * One listener serves the title buttons, the send button, the menu text and the two popup
     * rows, and it dispatches on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                // The result is set before finish so the caller gets code 2 on back.
                onSetResult();
                finish();
            } else if (view.getId() == R.id.btnSendInvite) {
                if (!selectedUids.isEmpty()) {
                    // selectedIds is reset and rebuilt on each send. A comma follows every UID
                    // except the last, so [a, b, c] becomes a,b,c.
                    selectedIds = "";
                    for (int i = 0; i < selectedUids.size(); i++) {
                        if(i==selectedUids.size()-1)
                            selectedIds += selectedUids.get(i);
                        else
                            selectedIds += selectedUids.get(i)+",";
                    }
                    requestUrl = "method=3226&guid="+getGUID()+"&iGPID="+groupId+"&asUID="+selectedIds;
                    sendRequest(requestUrl);
                } else
                    toast("请选择好友");
            } else if (view.getId() == R.id.txtContent) {//弹出添加方式菜单
                // A new popup is inflated on every menu tap. Its two rows reuse this listener,
                // which handles them in the branches below.
                View popupView = LayoutInflater.from(RGameInviteActivity.this).inflate(R.layout.item_menu_invite,null);
                LinearLayout manualLayout = (LinearLayout)popupView.findViewById(R.id.llManual);
                LinearLayout contactLayout = (LinearLayout)popupView.findViewById(R.id.llContact);
                manualLayout.setOnClickListener(clickListener);
                contactLayout.setOnClickListener(clickListener);
                popupWindow = new SFPopupWindow(RGameInviteActivity.this,popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // Anchored under the menu text and shifted 65 dp to the left, converted to pixels
                // for the screen density.
                popupWindow.showAsDropDown(findViewById(R.id.txtContent), (int) SFMobileUtil.dip2px(RGameInviteActivity.this, -65.0F), 0);
            } else if (view.getId() == R.id.llManual) {//手动添加跳转
                Intent intent = new Intent(RGameInviteActivity.this,FindFriendActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            } else if (view.getId() == R.id.llContact) {//通讯录导入跳转
                Intent intent = new Intent(RGameInviteActivity.this,ContactsFriendActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
                popupWindow.dismiss();
            } else if (view.getId() == R.id.imgSearch) {
                // Blank or whitespace-only input is rejected with a toast and leaves the current
                // list and selection untouched.
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    if (!items.isEmpty()) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (!selectedUids.isEmpty())
                        selectedUids.clear();
                    // The trimmed text is URI-encoded so spaces and non-ASCII characters survive
                    // in the query string.
                    searchQuery = Uri.encode(searchEdit.getText().toString().trim());
                    // A search's first page asks for 50 rows, while later footer pages ask for 10
                    // starting at items.size().
                    requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + orgOnly + "&iType=1&sQuery=" + searchQuery
                            + "&iGPID=" + groupId + "&startRowIndex=0&maximumRows=50";
                    loadList(requestUrl, true);
                    searching = true;
                } else
                    toast("搜索条件不能为空");
            }
        }
    };

    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // Paging waits 1000 ms. The footer is marked complete when the response arrives.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The URL is built inside the delayed task, so the offset is items.size() at that
                // moment. For example, after a 50-row search page the next request uses
                // startRowIndex=50 and maximumRows=10.
                if (searching)
                    requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + orgOnly + "&iType=1&sQuery=" + searchQuery
                            + "&iGPID="+groupId+"&startRowIndex=" + items.size() + "&maximumRows=10";
                else
                    requestUrl = "method=3131&guid="+getGUID()+"&bOrgFlag="+orgOnly+"&iType=1&iGPID="+groupId+"&startRowIndex=" + items.size() + "&maximumRows=10";
                loadList(requestUrl, false);
            }
        }, 1000);
    }

    /**
     * Packs dataChanged into the isUpdateData extra and sets result code 2. It runs on a key
     * press, on the back button and after a successful invite.
     */
    public void onSetResult() {
        Intent intent = new Intent();
        if (dataChanged)
            intent.putExtra("isUpdateData", true);
        else
            intent.putExtra("isUpdateData", false);
        setResult(2, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set on every key press before normal handling, so the back key also
        // returns the current isUpdateData.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }
}
