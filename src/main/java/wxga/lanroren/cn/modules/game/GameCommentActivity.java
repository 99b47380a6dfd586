/*
 * Shows the comments on one game, in pages of 10, and lets the user post a new comment. The game
 * id comes from the "iBSID" extra. loadComments requests method 3115 and stores the reply in the
 * response field. showComments then appends its "Value" entries to comments and creates the
 * adapter on its first run, or notifies it on later runs. Pulling up asks for the next page,
 * starting at comments.size(). Pulling down, or a successful post with method 3116, clears the
 * list and reloads it from row 0.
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
import wxga.lanroren.cn.adapter.GameCommentAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.GameCommentItem;

public class GameCommentActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
    /**
     * Grows page by page, and its size is used as the start row of the next page request.
     */
    private List<GameCommentItem> comments = new ArrayList<GameCommentItem>();
    private ImageView backImage;
    private TextView titleText;
    private TextView emptyText;
    private EditText contentEdit;
    private Button consultButton;
    private ListView listView;

    /**
     * Shared by loadComments, submitComment and showComments. Each callback writes the reply here,
     * and showComments reads it back instead of taking a parameter.
     */
    private JSONObject response;
    private PullToRefreshView refreshView;
    private GameCommentAdapter adapter;
    private int gameId;
    private String requestUrl;
    /**
     * Stays true until showComments first builds the adapter. After that, loads only notify the
     * adapter.
     */
    private boolean firstLoad = true;
    private InputMethodManager inputManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘弹出时调整窗口大小，初始隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_gamecomment);
        setImmerseLayout(findViewById(R.id.relTitleLay),false);
        // If the extra is absent, the game id is 0 and every request is sent with iBSID=0.
        gameId = getIntent().getIntExtra("iBSID",0);
        initViews();
    }

    private void initViews()
    {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView)findViewById(R.id.txtTitle);
        contentEdit = (EditText)findViewById(R.id.etContent);
        consultButton = (Button)findViewById(R.id.btnConsult);
        consultButton.setOnClickListener(clickListener);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        titleText.setText(getResources().getString(R.string.Comment));
        listView = (ListView)findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView)findViewById(R.id.pullSports);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // The first page is requested with startRowIndex 0 and maximumRows 10, with the progress
        // dialog shown.
        requestUrl = "method=3115&guid="+ getGUID() +"&iBSID=" + gameId + "&startRowIndex=" + "0" + "&maximumRows=" + "10";
        loadComments(requestUrl, true);
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack){
                finish();
            }else if (v.getId() == R.id.btnConsult){
                // TextUtils.isEmpty treats both null and zero-length text as empty, so nothing is
                // sent for a blank field.
                if(!TextUtils.isEmpty(contentEdit.getText()))
                {
                    // Only text of at most 140 characters is sent.
                    if(contentEdit.getText().length() <= 140)
                    {
                        // Uri.encode escapes the text so characters such as & or = cannot split
                        // the query string; for example "a&b" becomes "a%26b".
                        String requestUrl = "method=3116&guid="+getGUID()+"&iBSID="+ gameId +"&sPLNR="+Uri.encode(contentEdit.getText().toString());
                        submitComment(requestUrl);
                        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        // The field is cleared and the keyboard hidden as soon as the request is
                        // queued, before the server answers.
                        contentEdit.setText("");
                    }
                    else{
                        toast("评论最多140个字");
                    }
                }else {
                    toast("信息不能为空");
                }
            }
        }
    };

    /**
     * showLoading only decides whether the progress dialog shows. The pull gestures pass false.
     */
    private void loadComments(String url,final boolean showLoading) {
        if(showLoading)
        {
            DialogUtil.showProgressDialog(this,R.anim.progress_circular,getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject)obj);
            }
            public void handleResponse(JSONObject response)
            {
                DialogUtil.removeDialog(GameCommentActivity.this);
                // Footer completion is signalled on both success and failure. Header completion is
                // signalled separately, by onHeaderRefresh itself.
                refreshView.onFooterRefreshComplete();
                // The reply must be stored before showComments runs, because showComments reads
                // this field.
                GameCommentActivity.this.response = response;
                showComments();
            }
            @Override
            public void onFailure(int i, String strReason) {
                DialogUtil.removeDialog(GameCommentActivity.this);
                refreshView.onFooterRefreshComplete();
                toast(strReason);
            }
        });
    }

    private void showComments(){
        try {
            // Result is not checked here. A reply without a Value array throws JSONException,
            // which is only printed, so the list stays as it was and no toast appears.
            JSONArray jsonArray = response.getJSONArray("Value");
            if (jsonArray != null && jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i++){
                    GameCommentItem commentItem = new GameCommentItem();
                    JSONObject commentObject = jsonArray.getJSONObject(i);
                    commentItem.setsPHOTO(commentObject.optString("PHOTO",""));
                    commentItem.setsKHNC(commentObject.optString("KHNC",""));
                    commentItem.setsPLNR(commentObject.optString("PLNR",""));
                    commentItem.setiPLID(commentObject.optInt("PLID",0));
                    commentItem.setiKHXB(commentObject.optInt("KHXB",1));
                    commentItem.setsPLSJ(commentObject.optString("PLSJ",""));
                    comments.add(commentItem);
                }
            }else {
                // An empty page raises the "all loaded" toast only when comments are already
                // shown. For example, with 10 comments loaded, a pull-up requests startRowIndex
                // 10; an empty reply triggers the toast. An empty first load shows only the empty
                // view.
                if(comments.size()>0)
                {
                    toast(R.string.AllLoad);
                }
            }
            if (firstLoad){
                adapter = new GameCommentAdapter(this, comments);
                listView.setEmptyView(emptyText);
                // The empty view is forced visible before setAdapter. ListView then shows or hides
                // it depending on whether the adapter is empty.
                emptyText.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
                firstLoad = false;
            }else {
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a comment with no progress dialog. If Result is true, it clears the list and reloads
     * from row 0, so the new comment can appear in the first page. If Result is false, nothing
     * happens; a failure shows the server's reason.
     */
    private void submitComment(String url) {
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject)obj);
            }
            public void handleResponse(JSONObject response)
            {
                GameCommentActivity.this.response = response;
                try {
                    if (GameCommentActivity.this.response.getBoolean("Result")) {
                        if(!comments.isEmpty())
                        {
                            comments.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        requestUrl = "method=3115&guid=" + getGUID() +"&iBSID=" + gameId + "&startRowIndex=" + "0" + "&maximumRows=" + "10";
                        loadComments(requestUrl, true);
                    }
                } catch (JSONException e) {
                    // Reached when the reply has no boolean Result. The list is left as it was.
                    toast(R.string.Load_Error);
                }

            }
            @Override
            public void onFailure(int i, String strReason) {
                toast(strReason);
            }
        });
    }
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The next-page request is delayed by 1000 ms.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With 20 comments loaded this builds startRowIndex=20&maximumRows=10, which asks
                // for rows 20 to 29.
                requestUrl = "method=3115&guid="+ getGUID() +"&iBSID=" + gameId + "&startRowIndex=" + comments.size() + "&maximumRows=" + "10";
                loadComments(requestUrl, false);
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing before the reload keeps the new first page from being appended after
                // the old entries.
                if(!comments.isEmpty())
                {
                    comments.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                requestUrl = "method=3115&guid="+ getGUID() +"&iBSID=" + gameId + "&startRowIndex=" + 0 + "&maximumRows=" + "10";
                loadComments(requestUrl,false);
                // Header completion is signalled right after the request is queued, so the refresh
                // indicator closes before the new comments arrive.
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
