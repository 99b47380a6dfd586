/*
 * Lists the current user's games in an XRecyclerView and opens the related game screens. Each
 * onResume empties gameItems and calls loadGames with method 3101 for the user's GUID, with
 * bOrgFlag and bGPBZ set to false. The response's "Value" entries are parsed into GameItem objects
 * and appended to gameItems. The adapter is built once, sharing gameItems and the same click
 * listener, and later reloads only notify it. That listener serves the header buttons and the list
 * rows; rows have id llGame, and their tag is parsed as an index into gameItems.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.GameAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.GameItem;
import wxga.lanroren.cn.util.StatusBarUtil;

public class GameActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;
    private TextView historyText;
    private TextView emptyText;
    private XRecyclerView recyclerView;
    private GameAdapter adapter;

    private String requestUrl;
    private Button myCreateButton;
    private Button myJoinButton;
    /**
     * This list object is never reassigned; it is cleared and refilled in place, and the same
     * object is handed to GameAdapter.
     */
    private List<GameItem> gameItems = new ArrayList<GameItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            // Light status bar mode is applied only together with the transparent bar, on systems
            // where getSysType is non-zero.
            StatusBarUtil.statusBarLightMode(this);
        }
        initView();
    }

    /**
     * Wires the header views and buttons to the shared listener and sets up the list. No data is
     * requested here, because onResume loads it, and onResume also runs on first display.
     */
    public void initView() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.txtTitle);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        historyText = (TextView) findViewById(R.id.txtContent);
        myCreateButton = (Button) findViewById(R.id.btnMyCreatGame);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        myJoinButton = (Button) findViewById(R.id.btnMyJionGame);
        titleText.setText(R.string.My_Game);
        historyText.setText(R.string.History_Game);
        backImage.setOnClickListener(clickListener);
        historyText.setOnClickListener(clickListener);
        myCreateButton.setOnClickListener(clickListener);
        myJoinButton.setOnClickListener(clickListener);
        //初始化recycler_view
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh and load-more are both off, so the list changes only through the
        // onResume reload.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * Built at construction time, so it is non-null both when initView registers it and when it is
     * passed to GameAdapter.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtContent) {
                Intent intent = new Intent(GameActivity.this, GameHistoryActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.btnMyCreatGame) {
                Intent intent = new Intent(GameActivity.this, GameCreatActivity.class);
                // The three extras tell GameCreatActivity it is opened from the user's own games,
                // with bOrgFlag and bGPBZ off. These are the same flags this screen sends in its
                // own list request.
                intent.putExtra("isMyGame", true);
                intent.putExtra("bOrgFlag", false);
                intent.putExtra("bGPBZ", false);
                startActivity(intent);
            } else if (v.getId() == R.id.llGame) {
                Intent intent = new Intent(GameActivity.this, GamePalyActivity.class);
                // The row's tag must be a decimal string that is a valid position in gameItems;
                // the item there supplies the game id and its BSZT status.
                intent.putExtra("iBSID", gameItems.get(Integer.parseInt(v.getTag().toString())).getiBSID());
                intent.putExtra("iBSZT", gameItems.get(Integer.parseInt(v.getTag().toString())).getiBSZT());
                intent.putExtra("isMyGame", true);
                intent.putExtra("bOrgFlag", false);
                // bGameActivity marks that GamePalyActivity was opened from this list.
                intent.putExtra("bGameActivity", true);
                startActivity(intent);
            } else if (v.getId() == R.id.btnMyJionGame) {
                Intent intent = new Intent(GameActivity.this, GameJoinActivity.class);
                intent.putExtra("isMyGame", true);
                intent.putExtra("bOrgFlag", false);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first stops the fresh response from being appended after the old entries. For
        // example, returning from GamePalyActivity with 5 items shown empties the list to 0, then
        // the reply adds the current games again. The notify call keeps the adapter from showing
        // rows that were just removed.
        if (!gameItems.isEmpty()) {
            gameItems.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Booleans concatenate as text, giving for example
        // "method=3101&guid=<guid>&bOrgFlag=false&bGPBZ=false".
        requestUrl = "method=3101&guid=" + getGUID() + "&bOrgFlag=" + false + "&bGPBZ=" + false;
        loadGames(requestUrl);
    }

    /**
     * Shows a progress dialog, then queues the request. Both the success and failure callbacks
     * remove the dialog before doing anything else.
     */
    private void loadGames(String url) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject response) {
                DialogUtil.removeDialog(GameActivity.this);
                try {
                    // When Result is false, nothing is added and the adapter is neither created
                    // nor notified.
                    if (response.getBoolean("Result")) {
                        JSONArray jsonArray = response.getJSONArray("Value");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                GameItem gameItem = new GameItem();
                                JSONObject value = jsonArray.getJSONObject(i);
                                // Missing keys fall back to false, 0 or "". BSLX and BSZT are the
                                // exceptions: they default to 1.
                                gameItem.setbSELF(value.optBoolean("SELF", false));
                                gameItem.setbGFBZ(value.optBoolean("GFBZ", false));
                                gameItem.setbRunGame(value.optBoolean("bRunGame", false));
                                gameItem.setiBSID(value.optInt("BSID", 0));
                                gameItem.setiZJF(value.optInt("ZJF", 0));
                                gameItem.setiCJRS(value.optInt("CJRS", 0));
                                gameItem.setiBSLX(value.optInt("BSLX", 1));
                                gameItem.setiBSZT(value.optInt("BSZT", 1));
                                gameItem.setiRSXZ(value.optInt("RSXZ", 0));
                                gameItem.setsKSRQ(value.optString("KSRQ", ""));
                                gameItem.setsJSRQ(value.optString("JSRQ", ""));
                                gameItem.setsBSMC(value.optString("BSMC", ""));
                                gameItem.setsSJSM(value.optString("SJSM", ""));
                                gameItem.setsFQKHNC(value.optString("FQKHNC", ""));
                                gameItem.setsBSJJ(value.optString("BSJJ", ""));
                                gameItem.setsPHOTO(value.optString("PHOTO", ""));
                                gameItems.add(gameItem);
                            }

                        }

                        // The first response that reaches this point creates the adapter and
                        // attaches the empty view. Every later reload only notifies the existing
                        // adapter about the refilled gameItems.
                        if (adapter == null) {
                            adapter = new GameAdapter(GameActivity.this, gameItems, clickListener);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setEmptyView(emptyText);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }

            }

            @Override
            public void onFailure(int i, String strReason) {
                DialogUtil.removeDialog(GameActivity.this);
                toast(strReason);
                // The adapter is also created on failure, so the empty view is attached even when
                // the first request fails.
                if (adapter == null) {
                    adapter = new GameAdapter(GameActivity.this, gameItems, clickListener);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setEmptyView(emptyText);
                }
            }
        });
    }

}
