/*
 * Shows the medicine boxes of one department, picked by the "Key" and "Dep" extras of the
 * launching Intent. onCreate inflates the layout and binds the list to an empty row list. It then
 * fetches the medicine box configuration, and the success callback fills that list from the array
 * named "部门药箱_" plus the Key. The progress dialog opened before the request is removed on both
 * success and failure.
 */
package wxga.lanroren.cn.modules.medicinecabinet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.MegBoxAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class MegBoxListActivity extends BaseActivity {

  private MegBoxAdapter adapter;
  /**
   * One map per box, appended only in ParseDepBoxes; it starts empty, so the list shows no rows
   * until the response arrives.
   */
  private List<HashMap<String,String>> depBoxes = new ArrayList<>();

  private Intent intent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_megboxlist);
    // The title bar is made transparent only when getSysType returns a nonzero value.
    if(StatusBarUtil.getSysType(this)!=0){
      StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
    }

    intent = getIntent();
    initViews();
    loadDepBoxes();
  }

  private void initViews() {
    ((TextView)findViewById(R.id.txtTitle)).setText(intent.getStringExtra("Dep")+"药箱");
    ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(backClickListener);
    ListView lstMegBox = (ListView) findViewById(R.id.lstMegBox);
    adapter = new MegBoxAdapter(this,depBoxes);
    lstMegBox.setAdapter(adapter);
  }

  private void loadDepBoxes() {
    // This is the same request the department list sends; the whole configuration comes back and
    // the Key picks out one department here.
    String strURL = "method=3903&sCFG=药箱代码&guid=" + getGUID();
    DialogUtil.showProgressDialog(this, R.anim.progress_circular,
            getResources().getString(R.string.Loading));
    SFAccessQueue.getInstance().setOnJsonCall(this, strURL, "",
            true, true, new ISFDataListener() {
              @Override
              public void onSuccess(Object returnObject) {
                ParseDepBoxes((JSONObject) returnObject);
              }

              @Override
              public void onFailure(int errorCode, String errorString) {
                DialogUtil.removeDialog(MegBoxListActivity.this);
                toast(errorString);
              }
            });
  }

  private void ParseDepBoxes(JSONObject jObj) {
    DialogUtil.removeDialog(this);
    // With Key "A" this reads the array "部门药箱_A"; if that array is absent, jsonArray is null, the
    // loop condition fails at once and the list stays empty.
    JSONArray jsonArray = jObj.optJSONObject("CodeList").optJSONArray("部门药箱_" + intent.getStringExtra("Key"));
    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
      HashMap<String, String> hashMap = new HashMap<>();
      JSONObject object = jsonArray.optJSONObject(i);
      // Missing fields become empty strings; the box name comes from "Value" and is stored as
      // "DepName".
      hashMap.put("DepName", object.optString("Value",""));
      hashMap.put("Contact", object.optString("contact",""));
      hashMap.put("Tel", object.optString("tel",""));
      hashMap.put("Addr", object.optString("addr",""));
      depBoxes.add(hashMap);
    }
    // Rows were appended to the list handed to the adapter, so this call is what makes them
    // appear.
    adapter.notifyDataSetChanged();
  }

  private View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.imgBack) {
        finish();;
      }
    }
  };

}
