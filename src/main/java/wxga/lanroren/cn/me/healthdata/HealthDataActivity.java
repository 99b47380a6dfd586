/*
 * Shows the health data home screen: a header image, three module rows that open the sport,
 * gallery and personal-info screens, and a list of check categories loaded from the server.
 * loadSubjects runs once from onCreate and fills subjectTypes with four SubjectType groups in a
 * fixed order. Each group holds the names found under the matching key of the Value object. The
 * adapter reads subjectTypes directly, so it is notified in the finally block whatever the parse
 * outcome.
 */
package wxga.lanroren.cn.me.healthdata;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.SubjectTypeAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.me.healthdata.gallery.HealthGalleryActivity;
import wxga.lanroren.cn.me.healthdata.sport.SportActivity;
import wxga.lanroren.cn.model.Subject;
import wxga.lanroren.cn.model.SubjectType;
import wxga.lanroren.cn.util.StatusBarUtil;

public class HealthDataActivity extends BaseActivity {
    private SubjectTypeAdapter adapter = null;
    /**
     * Filled only by loadSubjects and never cleared. That works because the load runs once per
     * activity creation.
     */
    private List<SubjectType> subjectTypes = new ArrayList<SubjectType>();
    /**
     * Scratch references reused while building each category. After a load they hold the last
     * category and subject built.
     */
    private SubjectType currentType;
    private Subject currentSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthdata);
        if (StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        }
        ImageView imgback=(ImageView)findViewById(R.id.imgBack);
         // clickListener is declared at the end of the class but initialised at construction, so
         // it is set before onCreate runs.
         imgback.setOnClickListener(clickListener);
        TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Health_Data);
        ImageView heaImg=(ImageView)findViewById(R.id.imgType);
        // The header icon is decoded from the app's assets folder rather than from a drawable
        // resource.
        heaImg.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(HealthDataActivity.this, "jkda/icon_data5.png"));
        SFListView heaLv=(SFListView)findViewById(R.id.lvHealthData);
        LinearLayout lineModuleSports=(LinearLayout) findViewById(R.id.lineModuleSports);
        lineModuleSports.setOnClickListener(clickListener);
        LinearLayout lineModuleHealthPic=(LinearLayout) findViewById(R.id.lineModuleHealthPic);
        lineModuleHealthPic.setOnClickListener(clickListener);

        LinearLayout lineModuleBasicInfo=(LinearLayout) findViewById(R.id.lineModuleBasicInfo);
        lineModuleBasicInfo.setOnClickListener(clickListener);
        adapter = new SubjectTypeAdapter(HealthDataActivity.this, subjectTypes);
        heaLv.setAdapter(adapter);
        // Starts the only fetch of categories for this screen.
        loadSubjects();
    }
    private void loadSubjects() {
        DialogUtil.showProgressDialog(HealthDataActivity.this,
                R.anim.progress_circular, getResources().getString(R.string.Loading));

        StringBuilder paras = new StringBuilder();
        paras.append("method=3327"); // 方法参数：接口
        paras.append("&guid=" + getGUID()); // 用户ID
        // The method code and user GUID are sent with bAllSubjects=true. The handler then reads a
        // Value object holding one array per category key.
        paras.append("&bAllSubjects=true");

        String url = paras.toString();
        SFAccessQueue.getInstance().setOnJsonCall(HealthDataActivity.this, url,
                "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object jToken) {
                        handleSuccess((JSONObject) jToken);
                    }

                    protected void handleSuccess(JSONObject jobj) {
                        try {

                            currentType = new SubjectType();
                            currentType.setName("一般检查");
                            // optJSONObject and optJSONArray return null for a missing key. So a
                            // response without Value, or without this key, throws a
                            // NullPointerException in the loop test, which the catch below
                            // handles.
                            for (int i = 0; i < jobj.optJSONObject("Value").optJSONArray("一般检查").length(); i++) {
                                currentSubject = new Subject();
                                currentSubject.setName(jobj.optJSONObject("Value").optJSONArray("一般检查").optString(i));
                                currentType.addDataItem(currentSubject);
                            }
                            // A category is appended even when its array is empty, giving a group
                            // with no items.
                            subjectTypes.add(currentType);

                            // Categories are built one after another. If a later key is missing,
                            // the earlier ones are already in subjectTypes and are still shown
                            // after the exception.
                            currentType = new SubjectType();
                            currentType.setName("物理检查");
                            for (int i = 0; i < jobj.optJSONObject("Value").optJSONArray("物理检查").length(); i++) {
                                currentSubject = new Subject();
                                currentSubject.setName(jobj.optJSONObject("Value").optJSONArray("物理检查").optString(i));
                                currentType.addDataItem(currentSubject);
                            }
                            subjectTypes.add(currentType);

                            currentType = new SubjectType();
                            currentType.setName("常规检查");
                            for (int i = 0; i < jobj.optJSONObject("Value").optJSONArray("常规检查").length(); i++) {
                                currentSubject = new Subject();
                                currentSubject.setName(jobj.optJSONObject("Value").optJSONArray("常规检查").optString(i));
                                currentType.addDataItem(currentSubject);
                            }
                            subjectTypes.add(currentType);

                            currentType = new SubjectType();
                            currentType.setName("生化检查");
                            for (int i = 0; i < jobj.optJSONObject("Value").optJSONArray("生化检查").length(); i++) {
                                currentSubject = new Subject();
                                currentSubject.setName(jobj.optJSONObject("Value").optJSONArray("生化检查").optString(i));
                                currentType.addDataItem(currentSubject);
                            }
                            subjectTypes.add(currentType);

                        } catch (Exception e) {
                            // Parse errors are printed and, like a network failure, a toast is
                            // shown.
                            e.printStackTrace();
                            toast("数据解析失败");
                        }finally {
                            // Runs after success and after a parse exception. Whatever categories
                            // were added get displayed, and the dialog closes in both cases.
                            adapter.notifyDataSetChanged();
                            DialogUtil.removeDialog(HealthDataActivity.this);
                        }
                    }

                    // 网络访问失败
                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        // On a network failure subjectTypes stays empty and the adapter is not
                        // notified, so the list shows no categories.
                        DialogUtil.removeDialog(HealthDataActivity.this);
                        toast(errorMessage);
                    }
                });
    }
    /**
     * Back closes the screen, and the three module rows open their screens through gotoActivity.
     * Any other id is ignored.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.imgBack) {
                finish();
            }else if(v.getId()==R.id.lineModuleSports){
                gotoActivity(SportActivity.class);
            }else if(v.getId()==R.id.lineModuleHealthPic){
                gotoActivity(HealthGalleryActivity.class);
            }else if(v.getId()==R.id.lineModuleBasicInfo){
                gotoActivity(SelfInfoActivity.class);
            }
        }
    };
}
