/*
 * Lists the groups the user has created or joined, fetched with server method 3211 and reloaded in
 * onResume. Tapping a row opens RGameHomePageActivity and the join button opens RGameJionActivity,
 * both for a result, while the create button starts RGameCreateOneActivity without one.
 * onActivityResult, which the platform runs before the following onResume, sets isLoadData to
 * decide whether that onResume reloads. Rows whose DWBH is not positive are dropped while parsing.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.RGameAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.RGameItem;
import wxga.lanroren.cn.util.StatusBarUtil;

public class RGameActivity extends BaseActivity {

    private ImageView back;  //返回图标
    private TextView txt_title; //标题
    private TextView tvEmpty;  //空数据提示view
    private ListView lv_rfgame;  //我创建和加入的群列表
    private RGameAdapter adapter; //适配器
    private List<RGameItem> items=new ArrayList<>();
    private Button btn_join;
    private Button btn_creat;
    private String requestUrl;   //请求服务器的地址
    /**
     * When false, the next onResume skips its reload and resets this to true, so only one resume
     * is skipped; it becomes false only through a result code of 1 whose isUpdateData extra is
     * false or missing.
     */
    private boolean isLoadData = true;  //是否加载数据
    private final int homeRequestCode = 1;  //群主页请求码
    private final int joinRequestCode = 2;
    /**
     * From the bOrgFlag extra, and passed unchanged to every screen this one opens.
     */
    private boolean orgFlag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rgame);
        if(StatusBarUtil.getSysType(this)!=0) {
          StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
          StatusBarUtil.statusBarLightMode(this);
        }
        orgFlag=getIntent().getBooleanExtra("bOrgFlag",false);
        initViews();
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.imgBack);
        back.setOnClickListener(clickListener);
        txt_title = (TextView) findViewById(R.id.txtTitle);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        lv_rfgame = (ListView) findViewById(R.id.lvRFGame);
        btn_join = (Button) findViewById(R.id.btnJionGame);
        btn_creat = (Button) findViewById(R.id.btnCreatGame);
        btn_join.setOnClickListener(clickListener);
        btn_creat.setOnClickListener(clickListener);
        txt_title.setText(R.string.My_Run_Group);
        adapter=new RGameAdapter(this,items);
        lv_rfgame.setEmptyView(tvEmpty);
        tvEmpty.setVisibility(View.VISIBLE);
        lv_rfgame.setAdapter(adapter);
        //设置监听器
        lv_rfgame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RGameActivity.this, RGameHomePageActivity.class);
                // The home page is told which group to show by its GPID.
                intent.putExtra("iGPID",items.get(position).getiGPID());
                intent.putExtra("bOrgFlag",orgFlag);
                // Opened for a result so the home page can report through isUpdateData whether the
                // list needs reloading.
                startActivityForResult(intent, homeRequestCode);
            }
        });
    }

    private  View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.getId()==R.id.imgBack){
            finish();
          }else if(v.getId()==R.id.btnJionGame){
            Intent intent=new Intent(RGameActivity.this, RGameJionActivity.class);
            intent.putExtra("bOrgFlag",orgFlag);
            startActivityForResult(intent, joinRequestCode);
          }else if(v.getId()==R.id.btnCreatGame){
            Intent intent=new Intent(RGameActivity.this, RGameCreateOneActivity.class);
            intent.putExtra("bOrgFlag",orgFlag);
            // No result is asked for; isLoadData is true at this point, so coming back from
            // creation reloads the list in onResume.
            startActivity(intent);
          }
        }
    };
    //加载数据
    private void loadGames(String url) {
        // Clearing before the request means a failed or empty answer leaves the list empty instead
        // of showing old groups.
        if (!items.isEmpty()) {
          items.clear();
          adapter.notifyDataSetChanged();
        }
        DialogUtil.showProgressDialog(this,R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogUtil.removeDialog(RGameActivity.this);
                toast(errorMsg);
            }

            public void handleResponse(JSONObject data) {
                DialogUtil.removeDialog(RGameActivity.this);
                try {
                    // A missing Value array throws and ends in the catch below, which shows
                    // Load_Error.
                    JSONArray arr_Value = data.getJSONArray("Value");
                    if (arr_Value != null && arr_Value.length() > 0) {
                        for (int i = 0; i < arr_Value.length(); i++) {
                            //过滤删除的群
                            JSONObject jObject_iDWBH = arr_Value.getJSONObject(i);
                            // getInt makes DWBH required: a row without it stops the whole parse
                            // with Load_Error, keeping the rows parsed so far. Rows with a DWBH
                            // of 0 or less are skipped.
                            int iDWBH = jObject_iDWBH.getInt("DWBH");
                            if (iDWBH > 0) {
                                RGameItem item = new RGameItem();
                                // Fetches the same element again as jObject_iDWBH; both names
                                // refer to one row.
                                JSONObject jo_item = arr_Value.getJSONObject(i);
                                item.setbSELF(jo_item.optBoolean("SELF", false));//自己的标志
                                item.setbJRYZ(jo_item.optBoolean("JRYZ", false));//加入认证
                                item.setbRZBZ(jo_item.optBoolean("RZBZ", false));//去掉认证图标

                                item.setiGPID(jo_item.optInt("GPID", 0));//游戏编号
                                item.setiDWBH(jo_item.optInt("DWBH", 0));//单位编号
                                // A missing CYSL counts as one member.
                                item.setiCYSL(jo_item.optInt("CYSL", 1));//群参与人数
                                item.setiFLAG(jo_item.optInt("FLAG", 0));//群状态
                                item.setiSLXZ(jo_item.optInt("SLXZ", 0));//分享隐藏

                                item.setsGNAME(jo_item.optString("GNAME", ""));//群名称
                                item.setsKHNC(jo_item.optString("KHNC", ""));//群昵称
                                item.setsGDESC(jo_item.optString("GDESC", ""));//群公告
                                item.setsICON(jo_item.optString("ICON", ""));//群头像
                                item.setsDWMC(jo_item.optString("DWMC", ""));//单位名称
                                items.add(item);
                            }
                        }
                    }
                    // Notified even when nothing was added, so an empty answer brings up the empty
                    // view tvEmpty.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // The catch also refreshes the adapter, so rows added before the failing one
                    // are shown.
                    adapter.notifyDataSetChanged();
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return; isLoadData only suppresses one reload after the
        // home page reports no change.
        if (isLoadData) {
            requestUrl = "method=3211&guid=" + getGUID();
            loadGames(requestUrl);
        } else {
            isLoadData = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branches test resultCode, not requestCode: a result code of 1 reads isUpdateData
        // from the returned intent's extras, which must then be present.
        if (resultCode == homeRequestCode) {
            Bundle rGame=data.getExtras();
            isLoadData = rGame.getBoolean("isUpdateData");
        }else if(resultCode==joinRequestCode){
            // A result code of 2 always makes the following onResume reload the list.
            isLoadData=true;
        }
    }
}
