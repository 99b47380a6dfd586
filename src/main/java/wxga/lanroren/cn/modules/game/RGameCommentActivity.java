/*
 * Shows the group chat for the group named by iGPID, in pages of 10 messages that are appended to
 * the shared items list behind the adapter. The first load and a header pull request from row 0; a
 * header pull clears the list first. A footer pull requests the next page, using the current row
 * count as the offset. The send button posts the typed text and, on success, clears the list and
 * reloads from row 0. The response field holds the last reply, which parseComments reads, so every
 * parse must follow an assignment to it.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.RGameCommentAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.RGameCommentItem;

/**
 * 群聊消息列表信息
 *
 */
public class RGameCommentActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private ImageView backImage;
    private TextView titleText;
    private TextView emptyText;
    private ListView listView;
    private EditText contentEdit;
    private Button sendButton;
    private PullToRefreshView refreshView;
    /**
     * Written by both the list and the send callbacks; parseComments reads it without a parameter.
     */
    private JSONObject response;
    private String requestUrl;
    private int gpId;
    private List<RGameCommentItem> items = new ArrayList<RGameCommentItem>();
    private RGameCommentAdapter adapter;
    private InputMethodManager inputManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the layout for the soft keyboard and keeps the keyboard hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_rgamecomment);
        setImmerseLayout(findViewById(R.id.relTitleLay), false);
        gpId = getIntent().getIntExtra("iGPID", 0);
        initViews();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        sendButton = (Button) findViewById(R.id.btnConsult);
        contentEdit = (EditText) findViewById(R.id.etContent);
        titleText.setText("群聊");
        listView = (ListView) findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        sendButton.setOnClickListener(clickListener);
        adapter = new RGameCommentAdapter(RGameCommentActivity.this, items);
        // The empty view takes over while the adapter has no rows.
        listView.setEmptyView(emptyText);
        emptyText.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        requestUrl = "method=3231&guid=" + getGUID() + "&iGPID=" + gpId + "&startRowIndex=0&maximumRows=10";
        sendRequest("3231", requestUrl);
    }

    /**
     * 获取留言消息列表
     */
    private void sendRequest(String method,String requestMethod) {
        // Shown for every list request, including load-more and reloads after sending.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, requestMethod, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject obj) {
                DialogUtil.removeDialog(RGameCommentActivity.this);
                // Ends the footer spinner after every response, including first loads and reloads,
                // where it is simply idle.
                refreshView.onFooterRefreshComplete();
                response = obj;
                try {
                    // With Result false the list stays unchanged and nothing is shown; a missing
                    // Result key throws and shows Load_Error.
                    if (response.getBoolean("Result")) {
                        parseComments();
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }


            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(RGameCommentActivity.this);
                refreshView.onFooterRefreshComplete();
                toast(s);
            }
        });
    }

    /**
     * 解析消息列表
     */
    private void parseComments() {
        JSONArray valueArray;
        try {
            valueArray = response.getJSONArray("Value");
            // An empty page ends paging quietly on a first load, which leaves the empty view, but
            // shows AllLoad once rows already exist.
            if (valueArray != null && valueArray.length() > 0) {
                for (int i = 0; i < valueArray.length(); i++) {
                    RGameCommentItem item = new RGameCommentItem();
                    JSONObject object = valueArray.getJSONObject(i);
                    item.setsPHOTO(object.optString("PHOTO", ""));
                    item.setsKHNC(object.optString("KHNC", ""));
                    item.setsFTSJ(object.optString("FTSJ", ""));
                    item.setiGTID(object.optInt("GTID", 0));
                    item.setsZTNR(object.optString("ZTNR", ""));
                    items.add(item);

                }
                adapter.notifyDataSetChanged();
            } else {
                if (items.size() > 0) {
                    toast(R.string.AllLoad);
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged, so the user sees no message for a malformed Value
            // array.
            e.printStackTrace();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // With 20 messages loaded, this asks for rows starting at 20.
                requestUrl = "method=3231&guid=" + getGUID() + "&iGPID=" + gpId + "&startRowIndex=" + items.size() + "&maximumRows=10";
                sendRequest("3231",requestUrl);
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The list is cleared before the request so the fresh first page replaces the old
                // rows instead of being appended to them.
                if (!items.isEmpty()) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                requestUrl = "method=3231&guid=" + getGUID() + "&iGPID=" + gpId + "&startRowIndex=0&maximumRows=10";
                sendRequest("3231",requestUrl);
                // The header spinner is closed as soon as the request is queued, without waiting
                // for the reply.
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.btnConsult) {
                // Rejects only null or zero-length text, so text made only of spaces is still
                // sent.
                if (!TextUtils.isEmpty(contentEdit.getText())) {
                    // Text of more than 140 characters is rejected before any request is made.
                    if (contentEdit.getText().length() <= 140) {
                        String sZTNR = contentEdit.getText().toString();//提问主题内容
                        String method = "3232";
                        // Uri.encode percent-encodes the text so that characters such as & or = in
                        // a message cannot break the query string.
                        String requestMethod = "method=" + method + "&guid=" + getGUID() +
                                "&iGPID=" + gpId + "&sZTNR=" + Uri.encode(sZTNR);
                        sendComment(method,requestMethod);
                        // 收起软键盘
                        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard using the window token of whichever view currently
                        // has focus.
                        inputManager.hideSoftInputFromWindow(RGameCommentActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        // The input is cleared as soon as the send is queued, without waiting for
                        // the result.
                        contentEdit.setText("");
                    } else {
                        toast("评论最多140个字");
                    }
                } else {
                    toast("信息不能为空");
                }
            }
        }
    };


    /**
     * 发送群聊消息，成功后重新加载列表
     */
    private void sendComment(String method, String requestMethod) {
        // No progress dialog is shown while sending; the reload after success shows one through
        // sendRequest.
        SFAccessQueue.getInstance().setOnJsonCall(this, requestMethod, "", true, true, new ISFDataListener() {
            public void onSuccess(Object o) {
                handleSendResponse((JSONObject) o);
            }

            public void onFailure(int i, String s) {
                toast(s);
            }

            public void handleSendResponse(JSONObject obj) {
                response = obj;
                try {
                    if (response.getBoolean("Result")) {
                        // Clearing and reloading from row 0 brings back the first page, now
                        // including the new message.
                        if (!items.isEmpty()) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                        requestUrl = "method=3231&guid=" + getGUID() +
                                "&iGPID=" + gpId + "&startRowIndex=0&maximumRows=10";
                        sendRequest("3231", requestUrl);
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }


}
