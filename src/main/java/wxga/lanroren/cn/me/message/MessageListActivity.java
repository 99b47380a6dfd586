/*
 * Lists the stored messages for the user given in the "UID" extra, in pages of up to 10 read
 * through DataHelper. chatItems is the single list backing MessageAdapter, so every change to it
 * is followed by notifyDataSetChanged. Tapping a row opens MessageActivity with that ChatItem. A
 * long press deletes the message after a confirm dialog. Pulling the header appends the next page
 * after a one-second delay, while pulling the footer loads nothing.
 */
package wxga.lanroren.cn.me.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.MessageAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.model.ChatItem;
import wxga.lanroren.cn.util.StatusBarUtil;

public class MessageListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private MessageAdapter adapter;
    private PullToRefreshView pull;

    private List<ChatItem> chatItems;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelist);
        if(StatusBarUtil.getSysType(this) !=0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }

        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.txtTitle)).setText("系统消息");

        TextView txtNoData = (TextView) findViewById(R.id.txtNoData);

        pull = (PullToRefreshView) findViewById(R.id.refreshView);
        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);


        ListView lvMessage = (ListView) findViewById(R.id.lvMessage);
        // The no-data text replaces the list whenever the adapter reports zero items, such as when
        // the first load returns nothing.
        lvMessage.setEmptyView(txtNoData);

        chatItems = new ArrayList<ChatItem>();
        // The adapter holds this same list, so list positions and adapter positions match and
        // adapter.getCount() equals the number of items loaded so far.
        adapter = new MessageAdapter(MessageListActivity.this, chatItems);

        lvMessage.setAdapter(adapter);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageListActivity.this, MessageActivity.class);
                Bundle bundle = new Bundle();
                // ChatItem is passed as a Serializable extra under the key MessageActivity reads
                // in onCreate.
                bundle.putSerializable("ChatItem", chatItems.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        lvMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                DialogUtil.showAlertDialog(MessageListActivity.this, R.mipmap.ic_launcher,
                        getResources().getString(R.string.app_name),
                        getResources().getString(R.string.Delete_Confirm),
                        false,
                        true,
                        true, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The stored message, keyed by UID and MSGID, is deleted first,
                                // and the row is removed only if deleteChat returns true, keeping
                                // list and storage in step.
                                if (DataHelper.deleteChat(MessageListActivity.this, chatItems.get(position).getUID(), chatItems.get(position).getMSGID())) {
                                    chatItems.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                return true;
            }
        });

        userId = getIntent().getStringExtra("UID");
        // Called with the same userId before the first page is loaded.
        DataHelper.resetWDSL(this, userId);
        loadChats();
    }

    // Loads the next page of up to 10 messages, starting after the ones already shown
    private void loadChats() {
        // The offset is the count already shown: with 20 messages listed, this asks for up to 10
        // starting at offset 20.
        List<HashMap<String, String>> item = DataHelper.getChat(this, userId, adapter.getCount(), 10);
        if (item != null && item.size() > 0) {
            for (int i = 0; i < item.size(); i++) {
                ChatItem temp = new ChatItem();
                temp.setUID(item.get(i).get("UID"));
                // MSGID and TZLX come back as strings and are parsed to int; ChatItem.getTZLX() is
                // what MessageActivity compares with 1.
                temp.setMSGID(Integer.parseInt(item.get(i).get("MSGID")));
                temp.setTZLX(Integer.parseInt(item.get(i).get("TZLX")));
                temp.setTZNR(item.get(i).get("TZNR"));
                temp.setTZCS(item.get(i).get("TZCS"));
                temp.setTZSJ(item.get(i).get("TZSJ"));
                chatItems.add(temp);
            }
        } else {
            // The all-loaded toast appears only when earlier pages exist; an empty first load just
            // shows the no-data view.
            if (adapter.getCount() > 0) {
                toast(R.string.AllLoad);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Ends the footer animation at once without loading more messages.
        pull.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After 1000 ms the next page is appended to the end, not reloaded from the start, and
        // then the header animation is ended.
        pull.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadChats();
                        pull.onHeaderRefreshComplete();
                    }
                },
                1000L);
    }
}
