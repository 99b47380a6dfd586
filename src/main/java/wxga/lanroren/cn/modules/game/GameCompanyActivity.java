/*
 * Shows a user's game list in two tabs, "my" games and run games, and routes taps to the screens
 * that join, create or open games. Each time the screen resumes it clears its lists and sends one
 * batched request with two queries. Reply entry 0 fills myGameItems and entry 1 fills
 * runGameItems. The isMyGame flag, set by the radio group, picks which of the two is copied into
 * displayItems, the list the adapter was built over. One shared click listener dispatches every
 * button, list row, popup-menu entry and bottom-dialog entry by view id.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.GameAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.GameItem;
import wxga.lanroren.cn.model.RGameItem;
import wxga.lanroren.cn.util.StatusBarUtil;

public class GameCompanyActivity extends BaseActivity {
    /**
     * Starts false and nothing in this class assigns it, so every request body and every launched
     * activity carries bOrgFlag=false.
     */
    private boolean orgFlag=false;
    private TextView titleText;
    private ImageView backImage;
    private ImageView moreImage;
    private LinearLayout picLayout;
    private XRecyclerView recyclerView;
    private TextView emptyText;
    private GameAdapter adapter;
    private RadioGroup dateTypeGroup;
    private RadioButton myGameRadio;
    private RadioButton runGameRadio;
    private Button myJoinGameButton;
    private Button myCreateGameButton;
    private Button runJoinGameButton;
    private Button runCreateGameButton;
    /**
     * Assigned only when the more icon is tapped. The popup entries that call dismiss live inside
     * that popup's layout, so the window already exists when they are tapped.
     */
    private SFPopupWindow popupWindow;
    /**
     * Keeps the last batched body sent from onResume.
     */
    private String requestBody;
    private TextView existGameText;
    private TextView createGameText;
    private TextView cancelText;
    /**
     * Re-inflated on each tap of the run-create button. removeDialog is given this same view, so
     * the field must still point at the dialog that is showing.
     */
    private View dialogView;

    /**
     * Parsed from reply entry 0. Cleared and refilled on every onResume.
     */
    private List<GameItem> myGameItems=new ArrayList<GameItem>();
    /**
     * Parsed from reply entry 1. Unlike myGameItems, its photo comes from the FQICON key.
     */
    private List<GameItem> runGameItems=new ArrayList<GameItem>();
    private List<RGameItem> runGroupItems=new ArrayList<RGameItem>();
    /**
     * The list the adapter was built over. Code here refills it in place and then calls
     * notifyDataSetChanged rather than swapping in a new list.
     */
    private List<GameItem> displayItems = new ArrayList<GameItem>();

    /**
     * True while the "my game" tab is selected, which matches the bold styling set in initView. It
     * decides which parsed list reaches displayItems, both when a reply arrives and when the tab
     * changes.
     */
    private boolean isMyGame=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamecompany);

        // The transparent, light status bar is applied only when getSysType returns something
        // other than 0.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // All listeners and the adapter are wired here, but no data is loaded. Loading waits for
        // onResume, which follows onCreate.
        initView();
    }

    /**
     * Builds the bottom-sheet content for the run-create choice. All three entries go to
     * clickListener, which starts an activity where needed and then closes the dialog via
     * dialogView.
     */
    public void initDialogView() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.popupmenu_create_rungame, null);
        existGameText = (TextView) dialogView.findViewById(R.id.tvExistGame);
        createGameText = (TextView) dialogView.findViewById(R.id.tvCreateGame);
        cancelText = (TextView) dialogView.findViewById(R.id.tvCancel);

        existGameText.setOnClickListener(clickListener);
        createGameText.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
    }

    /**
     * Binds views, wires the shared click listener, and sets up a vertical list whose
     * pull-to-refresh and load-more are both off. Fresh data therefore comes only from onResume.
     */
    public void initView(){
        myGameRadio=(RadioButton)findViewById(R.id.rbMyGame);
        runGameRadio=(RadioButton)findViewById(R.id.rbRunGame);
        backImage=(ImageView) findViewById(R.id.imgBack);
        moreImage=(ImageView) findViewById(R.id.imgOpe);
        titleText=(TextView) findViewById(R.id.txtTitle);
        recyclerView=(XRecyclerView) findViewById(R.id.recyclerview);
        emptyText=(TextView)this.findViewById(R.id.tvEmpty);
        picLayout=(LinearLayout)findViewById(R.id.llPic);
        dateTypeGroup=(RadioGroup)findViewById(R.id.rdoDateType);
        myJoinGameButton=(Button)findViewById(R.id.btnMyJionGame);
        myCreateGameButton=(Button)findViewById(R.id.btnMyCreatGame);
        runJoinGameButton=(Button)findViewById(R.id.btnRunJionGame);
        runCreateGameButton=(Button)findViewById(R.id.btnRunCreatGame);

        backImage.setOnClickListener(clickListener);
        moreImage.setOnClickListener(clickListener);
        myJoinGameButton.setOnClickListener(clickListener);
        myCreateGameButton.setOnClickListener(clickListener);
        runJoinGameButton.setOnClickListener(clickListener);
        runCreateGameButton.setOnClickListener(clickListener);

        moreImage.setBackgroundResource(R.drawable.icon_match_more);
        titleText.setText(R.string.My_Game);
        // Bolds the "my game" label to match the initial isMyGame=true, since the checked-change
        // listener only restyles on a later change.
        myGameRadio.getPaint().setFakeBoldText(true);

        LinearLayoutManager mLayoutManger = new LinearLayoutManager(this);
        mLayoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManger);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // The adapter receives clickListener, so row taps reach the llGame branch. emptyText is
        // shown when displayItems has no entries.
        adapter = new GameAdapter(GameCompanyActivity.this, displayItems,clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyText);

        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id, not the checkedId argument. Either tab swaps the
                // background, text colours and bold state, copies its list into displayItems, and
                // shows only its own pair of join/create buttons.
                if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbMyGame) {
                    picLayout.setBackgroundResource(R.drawable.bg_match_per);
                    myGameRadio.setTextColor(ContextCompat.getColor(GameCompanyActivity.this,R.color.black));
                    runGameRadio.setTextColor(ContextCompat.getColor(GameCompanyActivity.this,R.color.dimGray));
                    myGameRadio.getPaint().setFakeBoldText(true);
                    runGameRadio.getPaint().setFakeBoldText(false);
                    isMyGame=true;
                    // Clearing before addAll keeps the other tab's rows out of the list. Without
                    // it, switching tabs would append one list to the other.
                    if (!displayItems.isEmpty()) {
                        displayItems.clear();
                    }
                    displayItems.addAll(myGameItems);
                    adapter.notifyDataSetChanged();
                    myJoinGameButton.setVisibility(View.VISIBLE);
                    myCreateGameButton.setVisibility(View.VISIBLE);
                    runJoinGameButton.setVisibility(View.GONE);
                    runCreateGameButton.setVisibility(View.GONE);
                } else if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbRunGame) {
                    picLayout.setBackgroundResource(R.drawable.bg_match_group);
                    myGameRadio.setTextColor(ContextCompat.getColor(GameCompanyActivity.this,R.color.dimGray));
                    runGameRadio.setTextColor(ContextCompat.getColor(GameCompanyActivity.this,R.color.black));
                    myGameRadio.getPaint().setFakeBoldText(false);
                    runGameRadio.getPaint().setFakeBoldText(true);
                    isMyGame=false;
                    if (!displayItems.isEmpty()) {
                        displayItems.clear();
                    }
                    displayItems.addAll(runGameItems);
                    adapter.notifyDataSetChanged();
                    myJoinGameButton.setVisibility(View.GONE);
                    myCreateGameButton.setVisibility(View.GONE);
                    runJoinGameButton.setVisibility(View.VISIBLE);
                    runCreateGameButton.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears every list before reloading. Returning from a join or create screen would
        // otherwise add the reloaded games on top of the old ones.
        if (!myGameItems.isEmpty() || !runGameItems.isEmpty() || !runGroupItems.isEmpty() || !displayItems.isEmpty() ) {
            myGameItems.clear();
            runGameItems.clear();
            runGroupItems.clear();
            displayItems.clear();
            adapter.notifyDataSetChanged();
        }
        // Two query lines joined by CRLF, differing only in bGPBZ. With orgFlag false the lines
        // are "method=3101&guid=<guid>&bOrgFlag=false&bGPBZ=false" and the same with bGPBZ=true.
        // handleResponse reads reply index 0 as my games and index 1 as run games.
        String body1 = "method=3101&guid=" + getGUID() +"&bOrgFlag="+orgFlag+"&bGPBZ=false\r\n"
                + "method=3101&guid=" + getGUID() +"&bOrgFlag="+orgFlag+"&bGPBZ=true";

        requestBody=body1;
        loadGameList("",body1);
    }

    /**
     * Shows a progress dialog, then queues the body on SFAccessQueue. Both the success and failure
     * paths remove the dialog before doing anything else. The first argument is not read.
     */
    private void loadGameList(String mothod, String body) {

        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, body, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                // Casts the payload to JSONArray. A payload of any other type throws
                // ClassCastException here, outside the try in handleResponse.
                handleResponse((JSONArray) obj);
            }

            public void handleResponse(JSONArray response) {
                DialogUtil.removeDialog(GameCompanyActivity.this);
                try {
                    // getJSONObject throws if the reply has fewer than two entries. The catch
                    // below then shows Load_Error and nothing is added.
                    JSONObject myGameObj=response.getJSONObject(0);
                    JSONObject runGameObj=response.getJSONObject(1);

                    // A false Result for one query shows its Message but does not stop the other
                    // query from being parsed. Each half succeeds or fails on its own.
                    if (myGameObj.getBoolean("Result")) {
                        JSONArray myGameArray=myGameObj.getJSONArray("Value");
                        // optX reads with defaults keep a missing key from failing the whole item.
                        // For example, an entry without BSLX or BSZT gets 1 for both, and one
                        // without bRunGame is marked false here.
                        if (myGameArray != null && myGameArray.length() > 0) {
                            for (int i=0; i<myGameArray.length();i++){
                                GameItem gameItem = new GameItem();
                                JSONObject obj = myGameArray.getJSONObject(i);
                                gameItem.setbSELF(obj.optBoolean("SELF", false));
                                gameItem.setbGFBZ(obj.optBoolean("GFBZ",false));
                                gameItem.setbRunGame(obj.optBoolean("bRunGame",false));
                                gameItem.setiBSID(obj.optInt("BSID",0));
                                gameItem.setiZJF(obj.optInt("ZJF",0));
                                gameItem.setiCJRS(obj.optInt("CJRS",0));
                                gameItem.setiBSLX(obj.optInt("BSLX",1));
                                gameItem.setiBSZT(obj.optInt("BSZT",1));
                                gameItem.setiRSXZ(obj.optInt("RSXZ",0));
                                gameItem.setsKSRQ(obj.optString("KSRQ",""));
                                gameItem.setsJSRQ(obj.optString("JSRQ", ""));
                                gameItem.setsBSMC(obj.optString("BSMC",""));
                                gameItem.setsSJSM(obj.optString("SJSM",""));
                                gameItem.setsFQKHNC(obj.optString("FQKHNC",""));
                                gameItem.setsBSJJ(obj.optString("BSJJ",""));
                                gameItem.setsPHOTO(obj.optString("PHOTO",""));
                                myGameItems.add(gameItem);
                            }
                        }
                        // Rows are copied to the screen only if the matching tab is selected now.
                        // The other list waits until the radio listener copies it on a tab switch.
                        if (isMyGame){
                            displayItems.addAll(myGameItems);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        toast(myGameObj.getString("Message"));
                    }

                    if (runGameObj.getBoolean("Result")) {
                        JSONArray runGameArray=runGameObj.getJSONArray("Value");
                        if (runGameArray != null && runGameArray.length() > 0) {
                            for (int i=0; i<runGameArray.length();i++){
                                GameItem gameItem = new GameItem();
                                JSONObject obj = runGameArray.getJSONObject(i);
                                gameItem.setbSELF(obj.optBoolean("SELF", false));
                                gameItem.setbGFBZ(obj.optBoolean("GFBZ",false));
                                // Here a missing bRunGame defaults to true, and the photo is taken
                                // from FQICON instead of PHOTO.
                                gameItem.setbRunGame(obj.optBoolean("bRunGame",true));
                                gameItem.setiBSID(obj.optInt("BSID",0));
                                gameItem.setiZJF(obj.optInt("ZJF",0));
                                gameItem.setiCJRS(obj.optInt("CJRS",0));
                                gameItem.setiBSLX(obj.optInt("BSLX",1));
                                gameItem.setiBSZT(obj.optInt("BSZT",1));
                                gameItem.setiRSXZ(obj.optInt("RSXZ",0));
                                gameItem.setsKSRQ(obj.optString("KSRQ",""));
                                gameItem.setsJSRQ(obj.optString("JSRQ", ""));
                                gameItem.setsBSMC(obj.optString("BSMC",""));
                                gameItem.setsSJSM(obj.optString("SJSM",""));
                                gameItem.setsFQKHNC(obj.optString("FQKHNC",""));
                                gameItem.setsBSJJ(obj.optString("BSJJ",""));
                                gameItem.setsPHOTO(obj.optString("FQICON",""));
                                runGameItems.add(gameItem);
                            }
                        }
                        // If the first half already filled displayItems for the "my" tab, this
                        // branch is skipped, so the two lists never mix on screen.
                        if (!isMyGame){
                            displayItems.addAll(runGameItems);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        toast(runGameObj.getString("Message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogUtil.removeDialog(GameCompanyActivity.this);
                toast(error_msg);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch is matched by view id, so any view given this listener must carry one of
            // these ids to do anything.
            if (v.getId() == R.id.imgBack) {
                finish();
            }else if (v.getId() == R.id.imgOpe) {
                // Inflates a new menu on each tap and attaches the shared listener to its three
                // entries. The popup is shifted 65dp left of the icon, converted to pixels with
                // dip2px.
                View popupWindow_view = LayoutInflater.from(GameCompanyActivity.this).inflate(R.layout.item_menu_game, null);
                LinearLayout llMyRunGroup = (LinearLayout) popupWindow_view.findViewById(R.id.llMyRunGroup);
                LinearLayout llHistoryGame = (LinearLayout) popupWindow_view.findViewById(R.id.llHistoryGame);
                popupWindow_view.findViewById(R.id.llMyGame).setOnClickListener(clickListener);
                llMyRunGroup.setOnClickListener(clickListener);
                llHistoryGame.setOnClickListener(clickListener);
                popupWindow = new SFPopupWindow(GameCompanyActivity.this, popupWindow_view,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, popupWindow_view.findViewById(R.id.pop_layout).getTop());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // A non-null background drawable, here a BitmapDrawable over a null bitmap, is set
                // together with outside-touchable. On Android this is the usual way to let a tap
                // outside close the popup.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));

                popupWindow.showAsDropDown(findViewById(R.id.imgOpe), (int)SFMobileUtil.dip2px(GameCompanyActivity.this,-65.0F), 0);
            }else if (v.getId() == R.id.llGame) {
                // The row's tag is parsed as an integer position in displayItems, and the id and
                // status at that position are passed on. A tag that is not a number, or is out of
                // range, throws.
                startActivity(new Intent(GameCompanyActivity.this, GamePalyActivity.class)
                        .putExtra("iBSID",displayItems.get(Integer.parseInt(v.getTag().toString())).getiBSID())
                        .putExtra("iBSZT",displayItems.get(Integer.parseInt(v.getTag().toString())).getiBSZT())
                        .putExtra("isMyGame",isMyGame)
                        .putExtra("bOrgFlag",orgFlag)
                        .putExtra("bGameActivity",true));
            }else if (v.getId() == R.id.btnMyJionGame) {
                // Joining from the "my" tab sends isMyGame=true. Unlike the run-join branch, it
                // sends no bGPBZ extra.
                startActivity(new Intent(GameCompanyActivity.this, GameJoinActivity.class)
                        .putExtra("isMyGame",true)
                        .putExtra("bOrgFlag",orgFlag));

            }else if (v.getId() == R.id.btnMyCreatGame) {
                // Creating from the "my" tab sends bGPBZ=false, the same flag value as the first
                // query line in onResume.
                startActivity(new Intent(GameCompanyActivity.this, GameCreatActivity.class)
                        .putExtra("isMyGame",true)
                        .putExtra("bOrgFlag",orgFlag)
                        .putExtra("bGPBZ",false));

            }else if (v.getId() == R.id.btnRunJionGame) {
                // Joining from the run tab sends bGPBZ=true, the same flag value as the second
                // query line.
                startActivity(new Intent(GameCompanyActivity.this, GameJoinActivity.class)
                        .putExtra("isMyGame",false)
                        .putExtra("bOrgFlag",orgFlag)
                        .putExtra("bGPBZ",true));

            }else if (v.getId() == R.id.btnRunCreatGame) {
                // The run tab does not open one screen directly. It first offers the existing-game
                // or new-game choice in a fragment dialog.
                initDialogView();
                DialogUtil.showFragment(dialogView);
            }else if (v.getId() == R.id.llMyRunGroup) {
                startActivity(new Intent(GameCompanyActivity.this, RGameActivity.class)
                .putExtra("bOrgFlag",orgFlag));
                // Dismissed after startActivity, so the menu does not stay open when the user
                // returns.
                popupWindow.dismiss();
            }else if (v.getId() == R.id.llMyGame) {
                startActivity(new Intent(GameCompanyActivity.this, GameActivity.class));
                popupWindow.dismiss();
            }else if (v.getId() == R.id.llHistoryGame) {
                startActivity(new Intent(GameCompanyActivity.this, GameCompanyHistoryActivity.class)
                .putExtra("bOrgFlag",orgFlag));
                popupWindow.dismiss();
            }else if (v.getId() == R.id.tvExistGame) {
                startActivity(new Intent(GameCompanyActivity.this, GameCompanyCreateActivity.class)
                .putExtra("bOrgFlag",orgFlag));
                // Each dialog entry closes the dialog after starting its activity. The cancel
                // entry only closes it.
                DialogUtil.removeDialog(dialogView);
            }else if (v.getId() == R.id.tvCreateGame) {
                // bCreateGame=true is sent only on this path into RGameCreateOneActivity.
                startActivity(new Intent(GameCompanyActivity.this, RGameCreateOneActivity.class)
                .putExtra("bCreateGame",true)
                .putExtra("bOrgFlag",orgFlag));
                DialogUtil.removeDialog(dialogView);
            }else if (v.getId() == R.id.tvCancel) {
                DialogUtil.removeDialog(dialogView);
            }
        }
    };

}
