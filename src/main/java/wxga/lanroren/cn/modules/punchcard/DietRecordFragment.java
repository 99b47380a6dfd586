/*
 * Diet record page inside PunchCardActivity: it shows the day's total, switches pages, starts
 * photo or text meal entry and asks the server for a diet analysis. On attach it registers its
 * Handler with the activity. Each message sets the total text, copies the activity's current date
 * into recordDate and hides the analysis button when the total is "0". recordDate then feeds the
 * entry screens and the analysis request, whose parsed items are passed as one string to
 * TrophicAnalysisActivity. Text entry returns through onActivityResult, which flags the activity
 * for refresh, saves the date and shows a reward prompt.
 */
package wxga.lanroren.cn.modules.punchcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.DietData;
import wxga.lanroren.cn.modules.vipdiet.TrophicAnalysisActivity;
import wxga.lanroren.cn.util.ShareUtil;

public class DietRecordFragment extends Fragment {
  private DietData dietData;
  private Gson gson;
  private String analysisList;
  /**
   * Replaced by the parsed response in ParseAnalysis; the initial empty list is not read before
   * that.
   */
  private ArrayList<DietData.DietDataInfo> dietInfos = new ArrayList<>();
  private BaseActivity activity;
  private ShareUtil shareUtil;
  private TextView totalText,analysisButton;
  /**
   * Null until the first Handler message, and set only in handleMessage.
   */
  private String recordDate;

  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      totalText.setText(String.valueOf(msg.obj));
      // The date is read when the message arrives, so later taps use the date from the latest
      // total update, not the date shown when the button is pressed.
      recordDate = ((PunchCardActivity) activity).txtDate.getText().toString();
      if (totalText.getText().toString().equals("0")) {
        analysisButton.setVisibility(View.GONE);
      } else {
        analysisButton.setVisibility(View.VISIBLE);
      }
    }
  };

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ((PunchCardActivity) context).setHandler(handler, 0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The host must be a BaseActivity; the click and result handling also cast it to
    // PunchCardActivity.
    activity = (BaseActivity) getContext();
    shareUtil = new ShareUtil(activity,"WXGAhealth");
    gson=new Gson();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_dietrecord, container, false);
    LinearLayout llFood = (LinearLayout) view.findViewById(R.id.llFood);
    LinearLayout llsport = (LinearLayout) view.findViewById(R.id.llSport);
    llFood.setOnClickListener(clickListener);
    llsport.setOnClickListener(clickListener);
    totalText = (TextView) view.findViewById(R.id.txtSSRL);
    analysisButton = (TextView) view.findViewById(R.id.txt_Diet_Analysis);
    analysisButton.setOnClickListener(clickListener);
    ((RelativeLayout) view.findViewById(R.id.rel_foodrecord_photo)).setOnClickListener(clickListener);
    ((RelativeLayout) view.findViewById(R.id.rel_foodrecord_word)).setOnClickListener(clickListener);
    return view;
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.txt_Diet_Analysis) {
        requestAnalysis();
      } else if (v.getId() == R.id.llFood) {
        ((PunchCardActivity) activity).showPage(0);
      } else if (v.getId() == R.id.llSport) {
        ((PunchCardActivity) activity).showPage(1);
      } else if (v.getId() == R.id.rel_foodrecord_photo) {
        Intent intent = new Intent(activity, PhotoPunchCardActivity.class);
        intent.putExtra("RQ", recordDate);
        intent.putExtra("Type", 0);
        // Started without a result, so returning from photo entry does not reach onActivityResult.
        startActivity(intent);
      } else if (v.getId() == R.id.rel_foodrecord_word) {
        Intent intent = new Intent(activity, DietWordActivity.class);
        intent.putExtra("RQ", recordDate);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);
      }
    }
  };

  private void requestAnalysis() {

    // dtSSRQ carries recordDate exactly as it was read from the activity's date text.
    String strURL = "method=2092&guid=" + activity.getGUID() + "&iVer=2&iGetType=4&dtSSRQ=" + recordDate;
    DialogUtil.showProgressDialog(activity, R.anim.progress_circular,
        getResources().getString(R.string.Loading));
    SFAccessQueue.getInstance().setOnJsonCall(activity, strURL, "",
        true, true, new ISFDataListener() {
          @Override
          public void onSuccess(Object returnObject) {
            ParseAnalysis((JSONObject) returnObject);
          }

          @Override
          public void onFailure(int errorCode, String errorString) {
            DialogUtil.removeDialog(activity);
            activity.toast(errorString);
          }
        });
  }

  private void ParseAnalysis(JSONObject object) {
    DialogUtil.removeDialog(activity);
    dietData = gson.fromJson(object.toString(),DietData.class);
    dietInfos = dietData.Value;
    StringBuilder sb = new StringBuilder();
    // Each inner item adds "SSCB,CPID,SSSL;". For example, a meal with SSCB 1 and items (CPID 5,
    // SSSL 100) and (CPID 8, SSSL 50) gives "1,5,100;1,8,50;".
    for (int i=0;i<dietInfos.size();i++){
      for (int j=0;j<dietInfos.get(i).Value.size();j++){
        sb.append(dietInfos.get(i).SSCB).append(",").append(dietInfos.get(i).Value.get(j).CPID).append(",").append(dietInfos.get(i).Value.get(j).SSSL).append(";");
      }
    }
    analysisList = sb.toString();
    if (!TextUtils.isEmpty(analysisList)){
      // Drops the trailing semicolon, giving "1,5,100;1,8,50" in the example; an empty string
      // means there were no items, and the prompt is shown instead.
      analysisList=analysisList.substring(0,analysisList.length()-1);
      Intent intent=new Intent(activity,TrophicAnalysisActivity.class);
      intent.putExtra("SSLIST",analysisList);
      intent.putExtra("Title","膳食分析");
      startActivity(intent);
    }else {
      activity.toast("分析前请先录入用餐数据");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1) {
      if (data != null && data.getExtras() != null) {
        // When isRefresh is false or missing, nothing is changed.
        if (data.getExtras().getBoolean("isRefresh", false)) {
          ((PunchCardActivity) activity).setIsRefresh(true);
          // Stores the returned RQ date through shareUtil under "FHPDietExptimeDate".
          shareUtil.setStringValue("FHPDietExptimeDate", data.getExtras().getString("RQ"));
          // JFSL values 110 and 510 each get a fixed message. Any other positive value, for
          // example 20, shows "本次奖励积分: 20积分", and zero or a negative value shows no prompt.
          if (data.getExtras().getInt("JFSL", 0) == 110) {
            ((PunchCardActivity) activity).initPromptView("完成打卡\n本次奖励积分: 10积分\n" +
                    "连续打卡30天赠送积分：100积分");
          } else if (data.getExtras().getInt("JFSL", 0) == 510) {
            ((PunchCardActivity) activity).initPromptView("完成打卡\n本次奖励积分: 10积分\n" +
                    "连续打卡90天赠送积分：500积分");
          } else if (data.getExtras().getInt("JFSL", 0) > 0) {
            ((PunchCardActivity) activity).initPromptView("完成打卡\n本次奖励积分: " + data.getExtras().getInt("JFSL") + "积分");
          }
        }
      }
    }
  }
}
