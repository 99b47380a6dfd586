/*
 * Shows a conversation with one friend, read from local storage through DataHelper, with older
 * messages loaded 20 at a time by pulling the header. Sending posts the typed text through
 * SFAccessQueue, then hides the keyboard and closes the screen one second after success. A long
 * press deletes a stored message after confirmation. Tapping an invitation item in the adapter
 * opens the game screen with IDs parsed from that view's tag.
 */
package wxga.lanroren.cn.me.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.ChatAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.me.relation.FriendInfoActivity;
import wxga.lanroren.cn.model.ChatItem;
import wxga.lanroren.cn.modules.game.GamePalyActivity;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 聊天会话
 */
public class ChatActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private Button btnSend;// 发送
    private EditText sendEdt;// 会话内容
    private ListView chlListV;// 会话列表
    /**
     * The same list instance is handed to ChatAdapter. Every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<ChatItem> pChatItem;// 会话信息
    private PullToRefreshView pv_chat_refresh;

    // 适配器
    protected ChatAdapter oChatAdp = null;
    private String sFrnId;// 好友用户id
    /**
     * Avatar used for messages whose SFBZ flag is true. All other messages use the user's own
     * stored photo.
     */
    private String sFrnPic;// 好友头像路径
    /**
     * Preference store read in loadChatHistory for the "photo" value.
     */
    private ShareUtil oShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // 状态栏
        if (StatusBarUtil.getSysType(this) != 0) {
            // Applied only when StatusBarUtil.getSysType returns a non-zero value.
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        // 设置软键盘始终顶起布局
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Intent oIt = getIntent();
        // The friend's id keys the local storage queries, the send request and the friend-info
        // screen.
        sFrnId = oIt.getStringExtra("UID");
        String sFrnName = oIt.getStringExtra("KHNC");
        sFrnPic = oIt.getStringExtra("PHOTO");
        DataHelper.resetWDSL(this, sFrnId);
        oShare = new ShareUtil(this, "WXGAhealth");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(sFrnName);

        ImageView imgOpe = (ImageView) findViewById(R.id.imgOpe);
        imgOpe.setBackgroundResource(R.drawable.bg_selector_friend);
        imgOpe.setOnClickListener(clickListener);

        pv_chat_refresh = (PullToRefreshView) findViewById(R.id.refreshView);
        pv_chat_refresh.setOnHeaderRefreshListener(this);
        pv_chat_refresh.setOnFooterRefreshListener(this);

        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(clickListener);

        sendEdt = (EditText) findViewById(R.id.edtNR);
        chlListV = (ListView) this.findViewById(R.id.lvChat_list);
        chlListV.setDividerHeight(0);

        pChatItem = new ArrayList<>();
        // actOnClick is passed in so the adapter can attach it to invitation items, whose tag
        // carries the game parameters.
        oChatAdp = new ChatAdapter(ChatActivity.this, pChatItem, actOnClick);
        chlListV.setAdapter(oChatAdp);
        chlListV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogUtil.showAlertDialog(ChatActivity.this, R.mipmap.ic_launcher,
                        getResources().getString(R.string.app_name),
                        getResources().getString(R.string.Delete_Confirm), false,
                        true, true, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The row is removed from the screen only when the storage delete
                                // reports success. Otherwise the list stays unchanged.
                                boolean flag = DataHelper.deleteChat(ChatActivity.this, pChatItem.get(position).getUID(), pChatItem.get(position).getMSGID());
                                if (flag) {
                                    pChatItem.remove(position);
                                    oChatAdp.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });

                return true;
            }
        });
        // First load: the adapter is empty, so this reads from offset 0.
        loadChatHistory();
    }

    /**
     * 加载聊天记录
     */
    private void loadChatHistory() {
        ChatItem item = null;
        // The number of rows already shown serves as the storage offset, so each call pages
        // further back by up to 20 rows.
        int iCount = oChatAdp.getCount();//当前数据的条数
        List<HashMap<String, String>> list = DataHelper.getChat(this, sFrnId, iCount, 20);
        if (list != null && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                item = new ChatItem();
                item.setUID(list.get(j).get("UID"));
                // MSGID and TZLX must be numeric strings, or parseInt throws
                // NumberFormatException.
                item.setMSGID(Integer.parseInt(list.get(j).get("MSGID")));
                item.setSFBZ(Boolean.parseBoolean(list.get(j).get("SFBZ")));
                if (item.isSFBZ()) {
                    item.setPHOTO(sFrnPic);
                } else {
                    item.setPHOTO(oShare.getStringValue("photo", ""));
                }
                item.setTZLX(Integer.parseInt(list.get(j).get("TZLX")));
                item.setTZNR(list.get(j).get("TZNR"));
                item.setTZCS(list.get(j).get("TZCS"));
                item.setTZSJ(list.get(j).get("TZSJ"));
                // Each row is inserted at index 0, so a batch lands above the rows already shown,
                // in the reverse of the order getChat returns it.
                pChatItem.add(0, item);
            }
        }
        oChatAdp.notifyDataSetChanged();
        // This scrolls to the end after every load, including header-refresh loads.
        chlListV.setSelection(oChatAdp.getCount());

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {// 返回
                ChatActivity.this.finish();
            } else if (v.getId() == R.id.btnSend) {// 发送消息
                // Empty input sends nothing and gives no feedback.
                if (!TextUtils.isEmpty(sendEdt.getText())) {
                    String url = "method=2143&guid=" + getGUID()
                            + "&sUID=" + sFrnId
                            + "&sTZNR=" + Uri.encode(sendEdt.getText().toString());
                    SFAccessQueue.getInstance().setOnJsonCall(ChatActivity.this, url, "", true, true, new ISFDataListener() {
                        @Override
                        public void onSuccess(Object result) {
                            JSONObject object = (JSONObject) result;
                            handleSendResult(object);
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            toast(error_msg);
                        }

                        public void handleSendResult(JSONObject result) {
                            // Success is reported without reading the reply body. The sent message
                            // is not added to the list here.
                            toast("发送成功");
                            // After one second, the keyboard is hidden using the send button's
                            // window token, and the activity finishes.
                            btnSend.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 隐藏软键盘后关闭会话
                                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(btnSend.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    ChatActivity.this.finish();
                                }
                            }, 1000);
                        }
                    });
                }
            } else if (v.getId() == R.id.imgOpe) {//好友管理
                Intent intent = new Intent(ChatActivity.this, FriendInfoActivity.class);
                intent.putExtra("UID", sFrnId);
                startActivity(intent);
            }
        }
    };
    public View.OnClickListener actOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int iBSID = 0;
            int iGPID = 0;
            String sPlay = (String) v.getTag();
            // The tag is split on "=". For example, "k=v=7&gpid=9" gives the parts "k", "v",
            // "7&gpid" and "9". The game id is 9, taken from index 3, and the text before "&" in
            // index 2 gives 7. Without "gpid", as in "k=v=7", index 2 is parsed directly.
            if (sPlay.contains("gpid")) {
                String data[] = sPlay.split("=");
                iGPID = Integer.parseInt(data[3]);
                data = data[2].split("&");
                iBSID = Integer.parseInt(data[0]);
            } else {
                String data[] = sPlay.split("=");
                iBSID = Integer.parseInt(data[2]);
            }
            Intent intent = new Intent(ChatActivity.this, GamePalyActivity.class);
            intent.putExtra("iBSID", iBSID);
            // iGPID is added only when it is positive, so tags without "gpid" send just iBSID and
            // the invite flag.
            if (iGPID > 0) {
                intent.putExtra("iGPID", iGPID);
            }
            intent.putExtra("bInvite", true);
            ChatActivity.this.startActivity(intent);
        }
    };


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a one-second delay, the next page of older messages is loaded and the header
        // spinner is stopped.
        pv_chat_refresh.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadChatHistory();
                pv_chat_refresh.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Footer pulls load nothing; the spinner is stopped right away.
        pv_chat_refresh.onFooterRefreshComplete();
    }
}
