/*
 * Lists the departments that have medicine boxes and opens one department's boxes when it is
 * tapped. The response to method 3903 carries an array "部门药箱" of departments and, for each
 * department, an array named "部门药箱_" plus its Key. ParseDepartments reads both, stores each
 * department's box count and adds it to a running total shown in the title. A tap passes the row's
 * Key and Dep to MegBoxListActivity, which fetches the same configuration again and reads only
 * that department's array.
 */
package wxga.lanroren.cn.modules.medicinecabinet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import wxga.lanroren.cn.adapter.DepMegBoxAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class departmentActivity extends BaseActivity {

  private DepMegBoxAdapter adapter;
  private List<HashMap<String,String>> departments = new ArrayList<>();
  private TextView titleView;
  /**
   * Running sum of box counts over the parsed departments; it starts at 0 and is only ever added
   * to.
   */
  private int totalCount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_department);

    if(StatusBarUtil.getSysType(this)!=0){
      StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
    }

    initViews();
    loadDepartments();
  }

  private void initViews() {
    titleView = (TextView) findViewById(R.id.txtTitle);
    ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(backClickListener);

    ListView deplistView = (ListView) findViewById(R.id.lvDepartment);
    adapter = new DepMegBoxAdapter(this,departments);
    deplistView.setAdapter(adapter);
    deplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        Intent intent = new Intent(departmentActivity.this,MegBoxListActivity.class);
        // Key selects the department's box array in MegBoxListActivity, and Dep becomes that
        // screen's title.
        intent.putExtra("Key",departments.get(pos).get("Key"));
        intent.putExtra("Dep",departments.get(pos).get("Dep"));
        startActivity(intent);
      }
    });
  }

  private View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.imgBack) {
        finish();;
      }
    }
  };

  private void loadDepartments() {
    String strURL = "method=3903&sCFG=药箱代码&guid=" + getGUID();
    DialogUtil.showProgressDialog(this, R.anim.progress_circular,
            getResources().getString(R.string.Loading));
    SFAccessQueue.getInstance().setOnJsonCall(this, strURL, "",
            true, true, new ISFDataListener() {
              @Override
              public void onSuccess(Object returnObject) {
                ParseDepartments((JSONObject) returnObject);
              }

              @Override
              public void onFailure(int errorCode, String errorString) {
                DialogUtil.removeDialog(departmentActivity.this);
                toast(errorString);
              }
            });
  }

  private void ParseDepartments(JSONObject jObj) {
    DialogUtil.removeDialog(this);
    // Each element gives the department name in "Value" and the suffix of its box array in "Key".
    JSONArray jsonArray = jObj.optJSONObject("CodeList").optJSONArray("部门药箱");
    for (int i = 0; i < jsonArray.length(); i++) {
      HashMap<String, String> hashMap = new HashMap<>();
      JSONObject object = jsonArray.optJSONObject(i);
      hashMap.put("Dep", object.optString("Value",""));
      hashMap.put("Key", object.optString("Key",""));
      // A department with Key "K1" looks up "部门药箱_K1"; if no such array exists, it counts as zero
      // boxes.
      JSONArray boxArray = jObj.optJSONObject("CodeList").optJSONArray("部门药箱_"+object.optString("Key",""));
      int boxCount = boxArray == null ? 0 : boxArray.length();
      hashMap.put("Count",String.valueOf(boxCount) );
      totalCount = totalCount + boxCount;
      // The title is rewritten on every pass, so after departments with 3 and 0 boxes it ends as
      // "部门药箱(3)".
      titleView.setText("部门药箱(" + totalCount + ")");
      departments.add(hashMap);
    }
    adapter.notifyDataSetChanged();
  }
}
