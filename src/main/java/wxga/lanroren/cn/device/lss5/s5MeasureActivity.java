/*
 * Runs one server-side measurement session for the scale titled LS_S5, using the operate button's
 * tag as its state. With tag "1", a tap calls startMeasure, which asks the server (method 2162) to
 * prepare the device named by the "Address" extra; on success the tag becomes "2". With tag "2", a
 * tap or the back key opens a confirmation, and confirming sends method 2163. A successful stop
 * returns IsRefresh=true to the caller, while backing out with tag "1" returns the unchanged
 * launch intent.
 */
package wxga.lanroren.cn.device.lss5;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class s5MeasureActivity extends BaseActivity {

    private TextView stateInfoText;
    private Button operateButton;
    /**
     * Device number from the "Address" extra, sent as sSBBH in both the start request and the stop
     * request.
     */
    private String address;
    /**
     * The launch intent is kept so that handleBack can return it unchanged as the result.
     */
    private Intent intent;
    /**
     * 重写获取数据方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s5measure);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        }
        intent = getIntent();
        address = intent.getStringExtra("Address");
        initViews();
    }
    /**
     * 重写活动恢复方法
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * 重写活动销毁方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * 返回按钮和开始/结束按钮的点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                handleBack();
            } else if (view.getId() == R.id.btnOpe) {
                // The code here only ever sets the tag to "2". A tag other than "1" or "2" makes
                // the tap do nothing.
                if (view.getTag().equals("1")) {
                    startMeasure();
                } else if (view.getTag().equals("2")) {
                    stopMeasure();
                }
            }
        }
    };
    /**
     * 初始化页面布局
     */
    private void initViews() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("LS_S5体质秤测量");
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);
        stateInfoText = (TextView) findViewById(R.id.txtStateInfo);
        operateButton = (Button) findViewById(R.id.btnOpe);
        operateButton.setOnClickListener(clickListener);
        stateInfoText.setText("点击开始按钮，准备测量");
    }

    /**
     * 重写按键监听方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Returning true consumes the back key, so the default handler does not finish the
            // activity and handleBack decides what happens.
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 按键监听后续方法
     */
    private void handleBack(){
        // While a measurement is running, back does not leave directly. It opens the stop
        // confirmation, and the screen closes only after the server accepts the stop.
        if (operateButton.getTag().equals("2")) {
            stopMeasure();
        } else if (operateButton.getTag().equals("1")) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    /**
     * 开始测量方法
     */

    private void startMeasure() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, "正在准备...");
        // Example with address "A1": the query becomes method=2162&guid=<current
        // GUID>&iSBLX=77&sSBBH=A1. The stop request differs only in method=2163.
        String url = "method=2162&guid=" + getGUID() + "&iSBLX=77&sSBBH=" + address;
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleStartSuccess((JSONObject) result);
            }
            public void handleStartSuccess(JSONObject result) {
                DialogUtil.removeDialog(s5MeasureActivity.this);
                // The tag changes to "2" only after the server succeeds, so a failed start leaves
                // the button in its start state and the user can tap it again.
                operateButton.setTag("2");
                operateButton.setText("结束");
                stateInfoText.setText("准备完毕，站上体质秤进行测量；测量结束，下秤以后点击结束按钮");
            }

            @Override
            public void onFailure(int status, String error) {
                DialogUtil.removeDialog(s5MeasureActivity.this);
                // The progress dialog is removed on failure too; otherwise it would stay over the
                // screen.
                toast(error);
            }
        });

    }
    /**
     * 停止测量方法
     */
    private void stopMeasure() {
        // Choosing the negative button does nothing, so the measurement stays running and the tag
        // stays "2".
        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "测量是否结束？", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void onPositiveClick() {
                String url = "method=2163&guid=" + getGUID() + "&iSBLX=77&sSBBH=" + address;
                SFAccessQueue.getInstance().setOnJsonCall(s5MeasureActivity.this, url, "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {
                        handleStopSuccess((JSONObject) result);
                    }
                    public void handleStopSuccess(JSONObject result) {
                        Intent intent = getIntent();
                        // IsRefresh=true is set only on this path; the idle back path returns the
                        // intent without it.
                        intent.putExtra("IsRefresh", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    @Override
                    public void onFailure(int status, String error) {
                        // On failure the screen stays open with the tag still "2", so the user can
                        // try stopping again.
                        toast(error);
                    }
                });
            }
            @Override
            public void onNegativeClick() {
            }
        });
    }
}
