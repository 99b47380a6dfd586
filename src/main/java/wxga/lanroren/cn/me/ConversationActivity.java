/*
 * Shows the user's conversation list and refreshes it from the server each time the activity
 * resumes, falling back to what is stored locally. onResume picks one of two refreshes based on a
 * "newmessage" preference: a visible one with a progress dialog, or a silent one.
 * loadConversations sends request 2146 with an optional stored max message id, saveConversations
 * writes each returned conversation and its messages through DataHelper, and
 * loadLocalConversations refills the list the adapter shows. After a silent refresh that returned
 * data, it opens the conversation for the preference-stored uid instead of rebuilding the list.
 * Tapping a row opens that conversation, and a long press offers to delete it.
 */
package wxga.lanroren.cn.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.ConversationAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.me.message.ChatActivity;
import wxga.lanroren.cn.me.message.MessageListActivity;
import wxga.lanroren.cn.model.Conversation;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class ConversationActivity extends BaseActivity {
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, never reassigned,
     * so the adapter always sees this same instance.
     */
    private List<Conversation> conversations;
    private ConversationAdapter adapter;
    private ShareUtil shareUtil;
    private Handler handler;
    /**
     * Uid read from preferences in onResume when the new-message flag is set; after the silent
     * refresh it picks which conversation to open.
     */
    private String currentUid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        //透明状态栏
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        }

        handler = new Handler();
        // This preference file holds the newmessage, uid, khbh and per-khbh maxmsgid keys read
        // below.
        shareUtil = new ShareUtil(ConversationActivity.this,"WXGAhealth");
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Message);

        TextView txtNoData = (TextView) findViewById(R.id.txtNoData);
        final ListView lvConversation = (ListView) findViewById(R.id.lvConversation);
        // The empty view appears whenever the adapter reports zero rows, such as before the first
        // load or after every row is deleted.
        lvConversation.setEmptyView(txtNoData);
        conversations = new ArrayList<>();
        adapter = new ConversationAdapter(ConversationActivity.this,conversations);
        lvConversation.setAdapter(adapter);
        lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the flag makes the next onResume do a visible refresh instead of the
                // silent auto-open path.
                shareUtil.setStringValue("newmessage","");
                Intent intent;
                // Any other uid goes to ChatActivity, which also receives the photo; both targets
                // get UID and KHNC.
                if (conversations.get(position).getUID().startsWith("sa")) {
                    //系统消息
                    intent = new Intent(ConversationActivity.this, MessageListActivity.class);
                } else {
                    intent = new Intent(ConversationActivity.this, ChatActivity.class);
                    intent.putExtra("PHOTO",conversations.get(position).getPHOTO());
                }
                intent.putExtra("UID",conversations.get(position).getUID());
                intent.putExtra("KHNC",conversations.get(position).getKHNC());
                startActivity(intent);
            }
        });
        lvConversation.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogUtil.showAlertDialog(ConversationActivity.this,
                        R.mipmap.ic_launcher,getResources().getString(R.string.app_name),
                        getResources().getString(R.string.Delete_Confirm),
                        false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The row leaves memory only if the store reports the delete succeeded;
                        // position is the index captured at the moment of the long press.
                        if (DataHelper.deleteConversation(ConversationActivity.this,conversations.get(position).getUID())) {
                            conversations.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                        DialogUtil.removeDialog(ConversationActivity.this);
                    }
                    @Override
                    public void onNegativeClick() {
                        DialogUtil.removeDialog(ConversationActivity.this);
                    }
                });

                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Non-empty flag: silent refresh, then open that uid's conversation. Otherwise: show a
        // spinner and reload the list.
        if (!TextUtils.isEmpty(shareUtil.getStringValue("newmessage",""))) {
            currentUid = shareUtil.getStringValue("uid", "");
            loadConversations(false);
        } else {
            loadConversations(true);
        }
    }

    /**
     * 获取聊天信息列表
     * @param showProgress 是否显示进度对话框
     */
    private void loadConversations(final boolean showProgress) {
        if (showProgress)
            DialogUtil.showProgressDialog(ConversationActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));

        String method = "method=2146&guid=" + getGUID();
        // The key is the stored khbh number followed by "maxmsgid", so each khbh keeps its own
        // value; khbh 1024 reads "1024maxmsgid". Zero means none is stored, and iMAXID is left out
        // of the request.
        if (shareUtil.getIntValue(shareUtil.getIntValue("khbh",0)+"maxmsgid",0) != 0) {
            method += "&iMAXID="+shareUtil.getIntValue(shareUtil.getIntValue("khbh",0)+"maxmsgid",0);
        }
        SFAccessQueue.getInstance().setOnJsonCall(ConversationActivity.this, method, "", true,true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject)obj);
            }

            public void handleResponse(JSONObject jsonObject) {
                // Called on both paths, including the silent one where no dialog was shown.
                DialogUtil.removeDialog(ConversationActivity.this);
                JSONArray jsonArray = null;
                try {
                    jsonArray = jsonObject.getJSONArray("Value");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // MAXID is stored only when every item saved; after a partial failure the
                        // old id stays and the next request sends it again.
                        if (saveConversations(jsonObject)) {
                            shareUtil.setIntValue(shareUtil.getIntValue("khbh",0)+"maxmsgid",jsonObject.getInt("MAXID"));
                        }

                        if (!showProgress) {
                            shareUtil.setStringValue("newmessage","");
                            // Reads the just-synced conversation for currentUid from the local
                            // store; null means none exists and nothing is opened.
                            final HashMap<String,String> hmData = DataHelper.getOneConversation(ConversationActivity.this,currentUid);
                            if (hmData != null) {
                                if (currentUid.startsWith("sa")) {
                                    //系统消息
                                    final Intent intent = new Intent(ConversationActivity.this, MessageListActivity.class);
                                    intent.putExtra("UID", currentUid);
                                    intent.putExtra("KHNC", hmData.get("KHNC"));
                                    // The Handler was created in onCreate on the main thread, so
                                    // the start runs on the main thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    final Intent intent = new Intent(ConversationActivity.this, ChatActivity.class);
                                    intent.putExtra("PHOTO", hmData.get("PHOTO"));
                                    intent.putExtra("UID", currentUid);
                                    intent.putExtra("KHNC", hmData.get("KHNC"));

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(intent);
                                        }
                                    });

                                }
                            }
                        } else {
                            // Visible refresh: rebuild the list from the local store, which now
                            // includes the synced data.
                            loadLocalConversations();
                        }
                    } else {
                        // Missing or empty Value array: the list is still rebuilt from whatever is
                        // stored locally.
                        loadLocalConversations();
                    }
                } catch (JSONException e1) {
                    // A missing Value or MAXID lands here, and the list is not reloaded for this
                    // response.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                DialogUtil.removeDialog(ConversationActivity.this);
                // Network or server failure: show the locally stored conversations.
                loadLocalConversations();
            }
        });
    }


    /**
     * 加载本地聊天会话
     */
    private void loadLocalConversations() {
        List<HashMap<String, String>> lstNews = DataHelper.getConversation(this);
        // Cleared in place so the adapter keeps its reference to the same list.
        conversations.clear();
        if (lstNews != null) {
            for (int i = 0; i < lstNews.size(); i++) {
                Conversation conversation = new Conversation();
                conversation.setUID(lstNews.get(i).get("UID"));
                conversation.setKHNC(lstNews.get(i).get("KHNC"));
                conversation.setPHOTO(lstNews.get(i).get("PHOTO"));
                // Integer.parseInt throws NumberFormatException if KHXB or WDSL is null or not
                // numeric, so every stored row needs both as digits.
                conversation.setKHXB(Integer.parseInt(lstNews.get(i).get("KHXB")));
                conversation.setZHSJ(lstNews.get(i).get("ZHSJ"));
                conversation.setZHNR(lstNews.get(i).get("ZHNR"));
                conversation.setWDSL(Integer.parseInt(lstNews.get(i).get("WDSL")));
                // Chat count comes from a separate DataHelper query, run once per row.
                conversation.setCHATCOUNT(DataHelper.getChatCount(this,lstNews.get(i).get("UID")));
                conversations.add(conversation);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存聊天会话信息
     * @param jsonObject 服务器返回的数据
     * @return 是否全部保存成功
     */
    private boolean saveConversations(JSONObject jsonObject) {
        // Starts true and turns false if Value is missing or any item fails to parse; the loop
        // still goes on to the remaining items.
        boolean bSuc = true;
        JSONArray jsArr = null;
        try {
            jsArr = jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
            bSuc = false;
        }

        if (bSuc) {
            for(int i = 0 ; i < jsArr.length() ; i++) {
                try {
                    JSONObject obj = jsArr.getJSONObject(i);
                    HashMap<String,String> hmConversation = new HashMap<>();
                    hmConversation.put("UID",obj.getString("UID"));
                    hmConversation.put("KHNC",obj.getString("HYNC"));
                    hmConversation.put("KHXB",obj.getString("HYXB"));
                    hmConversation.put("PHOTO", obj.getString("PHOTO"));
                    List<HashMap<String,String>> lstCMessage = new ArrayList<>();
                    JSONArray jsArrMsg= obj.getJSONArray("MSGLIST");
                    // org.json's getJSONArray throws rather than returning null, so a missing
                    // MSGLIST sends the item to the catch below and it is not synced.
                    if (jsArrMsg != null) {
                        int iWdsl = 0;
                        for (int k = 0; k < jsArrMsg.length(); k++) {
                            JSONObject objM = jsArrMsg.getJSONObject(k);
                            HashMap<String,String> hmCMessage = new HashMap<>();
                            hmCMessage.put("UID",hmConversation.get("UID"));
                            hmCMessage.put("MSGID",objM.getString("MSGID"));
                            // The server's JSBZ value is stored under the key SFBZ.
                            hmCMessage.put("SFBZ",objM.getString("JSBZ"));
                            // Counts messages whose JSBZ is exactly the string "true"; values
                            // true, false, true give a WDSL of "2".
                            if (objM.getString("JSBZ").equals("true"))
                                iWdsl++;
                            hmCMessage.put("TZLX",objM.getString("TZLX"));
                            hmCMessage.put("TZCS",objM.getString("TZCS"));
                            hmCMessage.put("TZNR",objM.getString("TZNR"));
                            hmCMessage.put("TZSJ",objM.getString("TZSJ"));
                            lstCMessage.add(hmCMessage);

                            // The last message in the array supplies ZHSJ and ZHNR, so the
                            // server's ordering decides which message counts as latest; WDSL is
                            // written once, with the final count.
                            if (k == jsArrMsg.length()-1) {
                                hmConversation.put("ZHSJ", objM.getString("TZSJ"));
                                hmConversation.put("ZHNR", objM.getString("TZNR"));
                                hmConversation.put("WDSL", String.valueOf(iWdsl));
                            }
                        }
                    }

                    // An empty MSGLIST leaves no last message, so blanks and a zero count keep all
                    // three keys present; WDSL must be numeric for loadLocalConversations'
                    // parseInt.
                    if (!hmConversation.containsKey("ZHSJ")) {
                        hmConversation.put("ZHSJ","");
                        hmConversation.put("ZHNR","");
                        hmConversation.put("WDSL",String.valueOf(0));
                    }
                    // Each conversation is synced with its own message list; a failure in one item
                    // does not stop the others.
                    DataHelper.synConversation(this, hmConversation, lstCMessage);
                } catch (JSONException e) {
                    bSuc = false;
                }
            }
        }

        return bSuc;
    }
}
