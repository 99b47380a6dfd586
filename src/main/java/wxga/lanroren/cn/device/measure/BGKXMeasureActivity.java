/*
 * Lets the user confirm a blood glucose reading that is already stored on the server, without
 * reading a device. The confirm button fetches records with request 2012 and keeps the newest SBLX
 * 82 record in bloodGlucose, measureType and measureTime. It acts only if that record's date is
 * today. The hasData flag then decides between saving or accepting the record at once and asking
 * the user for a measurement period on a wheel. saveMeasure posts the kept reading with request
 * 2011, and finishWithResult hands IsRefresh and BG back to the caller.
 */
package wxga.lanroren.cn.device.measure;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class BGKXMeasureActivity extends BaseActivity {

  private WheelView wheelView;
  /**
   * Sent back as IsRefresh. It is set true only after a save succeeds, or when today's newest
   * record already has CLSD 2, and false on every back exit.
   */
  private boolean isRefresh = false;// 是否重新载入数据
  /**
   * Read once from the HASDataActivity extra. When true, the prompt text is shown and a record
   * from today is saved or accepted without showing the wheel.
   */
  private boolean hasData = false;// 是否含有调查数据
  private View wheelLayout;

  /**
   * BS value of the newest SBLX 82 record. It stays 0.0 until a record is read, and it is both
   * sent by saveMeasure and returned as BG.
   */
  private double bloodGlucose;

  /**
   * CLSD of the kept record. In the hasData switch only 1, 2 and 3 lead anywhere; any other value
   * leaves the screen open with no message.
   */
  private int measureType = 0;
  /**
   * CLSJ text of the kept record, in the yyyy-MM-dd HH:mm:ss form that parseTime expects. It is
   * sent unchanged as dtTime, and an empty value means no record has been kept.
   */
  private String measureTime = "";// 测量时间

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_devicesysn_kx);
    
    int sysType = StatusBarUtil.getSysType(BGKXMeasureActivity.this);
    // Only a nonzero system type from StatusBarUtil gets the transparent bar over relTitleLay.
    if(sysType != 0) {
    	StatusBarUtil.transparencyBar(BGKXMeasureActivity.this, findViewById(R.id.relTitleLay), true);
    }
    
    initView();
  }

  private void initView() {
    Intent intent = getIntent();
    hasData = intent.getBooleanExtra("HASDataActivity", false);

    ((TextView) findViewById(R.id.txtTitle)).setText("血糖");
    ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
    TextView txtDeviceName = (TextView) findViewById(R.id.txtDeviceName);
    TextView tvPrompt = (TextView) findViewById(R.id.tvPrompt);

    txtDeviceName.setText(getIntent().getStringExtra("nickName"));
    ((ImageView) findViewById(R.id.imgDevice)).setImageBitmap(SFBitMapUtil
        .getImageFromAssetsFile(BGKXMeasureActivity.this, "jkjc/"
            + getIntent().getStringExtra("picName")));
    // btnOK1 does not measure anything; it starts the server lookup in clickListener.
    Button down = (Button) findViewById(R.id.btnOK1);

    imgBack.setOnClickListener(clickListener);
    down.setOnClickListener(clickListener);

    if (hasData) {
      tvPrompt.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Builds the period wheel into wheelLayout but does not show it, so the caller must pass
   * wheelLayout to DialogUtil.showFragment afterwards. Its OK button dismisses the dialog and
   * saves with the chosen position plus one as the period.
   */
  private void showWheelDialog() {
    String[] strings = new String[] { "随机血糖", "空腹血糖", "餐后2小时血糖" };
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(strings,
        3);

    LayoutInflater inflater = LayoutInflater
        .from(BGKXMeasureActivity.this.getBaseContext());
    wheelLayout = inflater.inflate(R.layout.wheel_arraystring, null);
    wheelView = (WheelView) wheelLayout.findViewById(R.id.wheelString);
    wheelView.setValueTextColor(0xff333333);
    Button btnOk = (Button) wheelLayout.findViewById(R.id.btnOK);
    Button btnCancel = (Button) wheelLayout.findViewById(R.id.btnCancel);
    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogUtil.removeDialog(wheelLayout.getContext());
        // Positions 0, 1 and 2 map to periods 1, 2 and 3; for example, choosing the third entry
        // calls saveMeasure(3). Cancel is wired by WheelUtil and saves nothing.
        switch (wheelView.getCurrentItem() + 1) {
        case 1:
          saveMeasure(1);
          break;
        case 2:
          saveMeasure(2);
          break;
        case 3:
          saveMeasure(3);
          break;
        }
      }
    });
    WheelUtil.initWheelArrayStr(BGKXMeasureActivity.this.getBaseContext(),
        adapter, 20, R.drawable.wheel_select_line, 0, wheelView, btnCancel);
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @SuppressWarnings("unused")
    @Override
    public void onClick(View view) {
      if (view.getId() == R.id.imgBack) {
        // Back from the title bar never asks for a refresh, even after a record was read.
        isRefresh = false;
        finishWithResult();
      } else if (view.getId() == R.id.btnOK1) {
        DialogUtil.showProgressDialog(BGKXMeasureActivity.this,
            R.anim.progress_circular,
            getResources().getString(R.string.Loading));
        // Request 2012 asks for records with iSJLX 3 and items 1 to 3; the reply is filtered below
        // to SBLX 82 only.
        String method = "method=2012&guid=" + getGUID() + "&iSJLX=3&iXM=1,2,3"
            + "&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(
            BGKXMeasureActivity.this.getBaseContext(), method, "", true, true,
            new ISFDataListener() {
              @Override
              public void onSuccess(Object data) {
                handleMeasureList((JSONObject) data);
              }

              public void handleMeasureList(JSONObject result) {
                // Dismisses the progress dialog before parsing, so it is gone on every success
                // path, including the error toasts below.
                DialogUtil.removeDialog(BGKXMeasureActivity.this);
                try {
                  if (result.getBoolean("Result")) {
                    // maxTime is local and starts at 0 for each reply. parseTime returns 0 for
                    // CLSJ text it cannot parse, so such a record never replaces one kept earlier.
                    long maxTime = 0;
                    // optJSONArray returns null when Value is absent; the loop then throws, and
                    // the generic catch shows Load_Error.
                    JSONArray jsonArray = result.optJSONArray("Value");
                    for (int i = 0; i < jsonArray.length(); i++) {
                      if (jsonArray.optJSONObject(i).getInt("SBLX") == 82) {
                        // The first SBLX 82 record is taken as it is; after it the else branch
                        // keeps only a record newer than maxTime, so the newest one wins.
                        if (TextUtils.isEmpty(measureTime)) {

                          measureType = jsonArray.optJSONObject(i).getInt(
                              "CLSD");
                          bloodGlucose = jsonArray.optJSONObject(i).getDouble(
                              "BS");
                          measureTime = jsonArray.optJSONObject(i).getString(
                              "CLSJ");

                          maxTime = parseTime(measureTime);
                        } else {
                          long recordTime = parseTime(jsonArray.optJSONObject(i)
                              .getString("CLSJ"));
                          // Example: the kept record is at 08:00 and this one is at 12:30 on the
                          // same day. 12:30 parses to the larger millisecond value, so this record
                          // replaces the kept fields.
                          if (maxTime < recordTime) {
                            measureType = jsonArray.optJSONObject(i).getInt(
                                "CLSD");
                            bloodGlucose = jsonArray.optJSONObject(i).getDouble(
                                "BS");
                            measureTime = jsonArray.optJSONObject(i).getString(
                                "CLSJ");

                            maxTime = parseTime(measureTime);
                          }
                        }

                      }
                    }
                    // CLSJ is expected to start with a yyyy-MM-dd date, which is the first 10
                    // characters. With no type 82 record, measureTime stays "" and the user is
                    // asked to measure.
                    if (!TextUtils.isEmpty(measureTime) && SFDateUtil.isToday(measureTime.substring(0, 10),
                        "yyyy-MM-dd")) {// 如果为当天测量，显示最新一值；如果为当天测量但选择后测量，保存数据；否提示请测量
                      // With hasData set, CLSD 1 or 3 re-saves the same reading as period 2, and
                      // CLSD 2 finishes at once with a refresh. For example, a newest record with
                      // CLSD 3 sends request 2011 with iXM=2.
                      if (hasData) {
                        switch (measureType) {
                        case 1:
                          saveMeasure(2);
                          break;
                        case 2:
                          isRefresh = true;
                          finishWithResult();
                          break;
                        case 3:
                          saveMeasure(2);
                          break;
                        }
                      } else {
                        // showWheelDialog must run first because it creates the wheelLayout that
                        // showFragment displays.
                        showWheelDialog();
                        DialogUtil.showFragment(wheelLayout);
                      }
                    } else {
                      toast("请按操作，完成测量");
                    }

                  } else {
                    // A false Result shows the server's Message and keeps the screen open.
                    toast(result.getString("Message"));
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  toast(R.string.Load_Error);
                } catch (Exception e) {
                  e.printStackTrace();
                  toast(R.string.Load_Error);
                }
              }

              @Override
              public void onFailure(int error, String message) {
                // Failure only dismisses the dialog and shows the message, so the user can tap
                // again.
                DialogUtil.removeDialog(BGKXMeasureActivity.this);
                toast(message);
              }
            });
      }
    }
  };

  /**
   * The parameter shadows the measureType field, so the sent iXM is the chosen period, not the
   * stored CLSD. BS and dtTime come from the fields kept by the lookup.
   */
  private void saveMeasure(int measureType) {
    String method = "method=2011&iSJLX=3&iSBLX=82&iXM=" + measureType
        + "&guid=" + getGUID() + "&BS=" + bloodGlucose + "&dtTime="
        + measureTime;
    SFAccessQueue.getInstance().setOnJsonCall(
        BGKXMeasureActivity.this,
        method,
        "", true, true, new ISFDataListener() {
          @Override
          public void onSuccess(Object data) {
            handleSaveResult((JSONObject) data);
          }

          // Any reply that reaches onSuccess counts as saved, and its body is not read. The
          // success toast is skipped when hasData is set.
          public void handleSaveResult(JSONObject result) {
            if (!hasData) {
              toast(R.string.Save_Success);
            }
            isRefresh = true;
            finishWithResult();
          }

          @Override
          public void onFailure(int error, String message) {
            // On failure the screen stays open and nothing is returned to the caller.
            toast(message);
          }
        });
  }

  /**
   * Back returns without refresh. Other keys go to super.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      isRefresh = false;
      finishWithResult();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Writes onto the launching intent and always returns RESULT_OK, so callers tell the cases apart
   * by IsRefresh. BG is 0.0 when nothing was read.
   */
  private void finishWithResult() {
    Intent intent = getIntent();
    intent.putExtra("IsRefresh", isRefresh);
    intent.putExtra("BG", bloodGlucose);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Parses local time in yyyy-MM-dd HH:mm:ss and returns epoch milliseconds, or 0 when the text
   * does not match the pattern.
   */
  private long parseTime(String strTime) {
    long time = 0;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    try {
      time = sdf.parse(strTime).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return time;
  }

}
