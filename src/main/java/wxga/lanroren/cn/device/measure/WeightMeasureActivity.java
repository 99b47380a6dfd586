/*
 * Runs one body-composition measurement on a Bluetooth scale and uploads the results. onCreate
 * picks a scale driver from the device's standard name. Once Bluetooth starts, onResume fetches
 * the user's height from the server. That reply starts the scale reading, and each later step runs
 * only from the previous step's success callback: the scale reading, a two-record save, a
 * waist/hip fetch, a two-record body-type upload, and then the activity closes. The fields height,
 * waist, hip and scalesInfo carry values between these asynchronous steps. Each step reads only
 * what an earlier callback has already stored.
 */
package wxga.lanroren.cn.device.measure;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScale;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.device.BodyMimi;
import wxga.lanroren.cn.device.RyFit;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class WeightMeasureActivity extends BaseActivity
{
    /**
     * Set only by initScale, and only for names containing RaldeNex, RyFit or BodyMini. It stays
     * null otherwise, which is why onDestroy checks it before UnInit.
     */
    private ISFBLEHabitusScale scale;
    private SFBLE bleManager;
    private Context context;
    private Intent intent;
    private String address;//设备地址
    /**
     * Static, so every instance shares it and each onCreate overwrites it. Every device-specific
     * branch in the class tests it with contains, so the same substring checks must stay in step
     * across those methods.
     */
    private static String standardName;//设备标准名称

    private ImageView backButton;
    private TextView stateText;
    /**
     * Written by the scale callback. While it is true, onResume skips Bluetooth init and the
     * height request, so resuming a connected screen doesn't start a second measurement chain.
     */
    private boolean connected = false;

    private Calendar calendar;
    /**
     * Fallback used in requestScaleData when "khxb" is not stored; uploadBodyData falls back to 0
     * instead.
     */
    private final int defaultSex = 1;
    private ShareUtil prefs;
    /**
     * Filled from the height reply, or 0 when "HEI" is absent. requestScaleData, both save
     * requests and the body-type upload all read it.
     */
    private double height;// 身高
    private double waist,// 腰围
            hip;// 臀围
    /**
     * The last reading delivered by the scale. The save and upload methods read it, so they are
     * valid only after onGetScaleData has run.
     */
    private SFBLEHabitusScaleEntity.ScalesInfo scalesInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicesysn);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }

        bleManager = SFBLE.GetInstance(WeightMeasureActivity.this, null);
        calendar = Calendar.getInstance();

        // The base context is passed to the scale drivers, the network queue, preferences and
        // asset loading.
        context = getBaseContext();
        intent = getIntent();
        standardName = intent.getStringExtra("standardName");
        address = intent.getStringExtra("Address");
        prefs = new ShareUtil(context, "WXGAhealth");

        // initScale reads standardName, so it must run after the intent extras are read above.
        if (bleManager != null)
            initScale();

        // Views are bound here because onResume, which runs after onCreate, writes to stateText.
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!connected)
        {
            // SFBLE_OK starts the height request, which drives the whole chain. If Bluetooth is
            // off, the system enable dialog opens with request code 1, answered in
            // onActivityResult. Any other return value is ignored.
            int nRlt = bleManager.SFBLE_Init();
            switch (nRlt)
            {
                case SFBLETools.SFBLE_OK:
                    requestHeight();
                    // RaldeNex/RyFit report a connection first, so the status shows connecting.
                    // BodyMini shows the step-on prompt straight away.
                    if (standardName.contains("RaldeNex")
                            || standardName.contains("RyFit"))
                    {
                        stateText.setText(R.string.Device_Connecting);
                    }
                    else if (standardName.contains("BodyMini"))
                    {
                        stateText.setText("请脱鞋脱袜站上体质秤开始测量...");
                    }
                    break;
                case SFBLETools.SFBLE_NOT_SUPPORTED:
                    toast(R.string.Unsupport_Bluetooth4_0);
                    break;
                case SFBLETools.SFBLE_NOT_ENABLED:
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The scale driver is released before the Bluetooth manager it runs on.
        if (scale != null)
            scale.UnInit();
        if (bleManager != null)
            bleManager.SFBLE_UnInit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled enable request (code 1) closes the screen, returning RESULT_OK with the
        // launching intent but no refresh flag. If the user accepts, the following onResume calls
        // SFBLE_Init again.
        if (requestCode == 1 && resultCode == RESULT_CANCELED)
        {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void requestScaleData()
    {
        // Runs once the height is known. It builds UserInfo from the stored sex, the age derived
        // from the stored birthday, and the fetched height, then hands it with the device address
        // to the scale driver.
        int scaleSex;
        // Stored sex 2 maps to 0, and every other value, including the default 1, maps to 1. This
        // mapping applies only to RaldeNex/RyFit. BodyMini receives the stored value unchanged.
        switch (prefs.getIntValue("khxb", defaultSex))
        {
            case 2:
                scaleSex = 0;
                break;
            default:
                scaleSex = 1;
                break;
        }
        // UserInfo is an inner class, so it needs the entity instance from getInstance as its
        // outer object.
        SFBLEHabitusScaleEntity.UserInfo userInfo = SFBLEHabitusScaleEntity.getInstance().new UserInfo();
        if (standardName.contains("RaldeNex")
                || standardName.contains("RyFit"))
        {
            userInfo.setdHeight(height);
            userInfo.setiSex(scaleSex);
            userInfo.setiAge(SFDateUtil.getAge(prefs.getStringValue("birthDay", "")));
            scale.GetScaleData(address, userInfo);
        }
        else if (standardName.contains("BodyMini"))
        {
            userInfo.setiSex(prefs.getIntValue("khxb", defaultSex));
            userInfo.setdHeight(height);
            userInfo.setiAge(SFDateUtil.getAge(prefs.getStringValue("birthDay", "")));
            scale.GetScaleData(address, userInfo);
        }
        else
        {
            // Names matching no known scale only connect the manager by address; no user info is
            // sent.
            bleManager.SFBLE_Connect(address);
        }
    }

    private void initScale()
    {
        // A RyFit scale is created when the name contains either substring. Any name matching
        // neither branch leaves scale unassigned.
        if (standardName.contains("RaldeNex")
                || standardName.contains("RyFit"))
        {
            scale = new RyFit(context, dataCallback);
        }
        else if (standardName.contains("BodyMini"))
        {
            scale = new BodyMimi(context, dataCallback);
        }
    }

    private void initViews()
    {
        TextView tv = findViewById(R.id.txtTitle);
        // The title joins two string resources with no separator.
        tv.setText(getString(R.string.Weight) + getString(R.string.Measure));

        backButton = findViewById(R.id.imgBack);
        tv = findViewById(R.id.txtDeviceName);
        tv.setText(intent.getStringExtra("nickName"));

        stateText = findViewById(R.id.txtStateInfo);

        ImageView imgDevice = findViewById(R.id.imgDevice);
        // Device images are loaded from the assets folder "jkjc" by the picName extra.
        imgDevice.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context,
                "jkjc/" + intent.getStringExtra("picName")));
    }

    private void bindListeners()
    {
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * Only the back image is handled. It returns RESULT_OK with the unchanged launching intent, so
     * the caller gets no IsRefresh flag.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.imgBack:
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    //点击手机键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // The hardware back key ends the screen the same way as the back image, including
            // mid-measurement.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }
        // Other keys are passed to the superclass, which decides whether they are handled.
        return super.onKeyDown(keyCode, event);
    }

    // region 获取身高数据
    private void requestHeight()
    {
        // Query 2012 with data type 6. The reply's "Value" object carries the height under "HEI".
        String sendString = "method=2012"
                + "&guid=" + getGUID()
                + "&iSJLX=6"
                + "&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(context, sendString, "UpdateKey",
                true, true,
                new ISFDataListener()
                {
                    @Override
                    public void onSuccess(Object data)
                    {
                        handleHeightResult((JSONObject) data);
                    }

                    private void handleHeightResult(JSONObject jsonData)
                    {
                        // When Result is false, nothing follows: requestScaleData isn't called and
                        // no message is shown, so the measurement never starts.
                        if (jsonData.optBoolean("Result"))
                        {
                            JSONObject objValue = jsonData.optJSONObject("Value");
                            // optDouble gives 0 for a missing or non-numeric "HEI", and that 0 is
                            // then sent to the scale.
                            height = objValue.optDouble("HEI", 0);
                            requestScaleData();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg)
                    {
                        toast(strMsg);
                    }
                });
    }
    // endregion

    //回调函数
    private ISFBLEHabitusScaleDataCallBack dataCallback = new ISFBLEHabitusScaleDataCallBack()
    {
        @Override
        public void onGetScaleData(SFBLEHabitusScaleEntity.ScalesInfo scalesInfo)
        {
            // Stored on the activity before saving, because saveMeasurement and the later upload
            // read the field rather than the argument.
            WeightMeasureActivity.this.scalesInfo = scalesInfo;
            // A BMI above 0 counts as a valid reading. Zero or less only shows the failure text,
            // and nothing is saved.
            if (scalesInfo.getBMI() > 0)
                saveMeasurement();
            else
                stateText.setText("测量失败，请重新测量");
        }

        @Override
        public void onConnectSuccess()
        {
            // Blocks onResume from reinitialising Bluetooth and re-requesting height while the
            // link is up.
            connected = true;
            if (standardName.contains("RaldeNex")
                    || standardName.contains("RyFit"))
            {
                // BodyMini gets no connected text here; its prompt comes from onSelectUserScale.
                stateText.setText(R.string.Device_Connected);
            }
        }

        @Override
        public void onDisconnected()
        {
            connected = false;//连接断开
            stateText.setText(R.string.Device_DisConnect);
        }

        @Override
        public void onPureGuestMode(int bState)
        {

        }

        @Override
        public void onSelectUserScale(int bFlag)
        {
            // Only flag 0 shows the step-on prompt; other flags change nothing.
            if(bFlag==0)
            {
                stateText.setText("请脱鞋脱袜站上体质秤开始测量...");
            }
        }
    };

    //region 保存体脂测量数据
    private void saveMeasurement()
    {
        // Refreshed so the timestamp is the save moment, not when the activity was created.
        calendar = Calendar.getInstance();
        String bodyParams = buildBodyParams();
        // Two requests joined by CRLF: type 6 carries the summary height, weight, BMI and PBF, and
        // type 7 carries the full parameter set. Both use the same minute-truncated time; for
        // example, 09:05:42 is sent as "09:05:00".
        String sendString = "method=2011"
                + "&iSJLX=6"
                + "&iSBLX=" + scalesInfo.getSBLX()
                + "&iXM=1"
                + "&guid=" + getGUID()
                + "&HEI=" + height
                + "&WEI=" + scalesInfo.getWEI()
                + "&BMI=" + scalesInfo.getBMI()
                + "&PBF=" + scalesInfo.getPBF()
                + "&dtTime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()) + ":00"
                + "\r\nmethod=2011"
                + "&iSJLX=7"
                + "&iSBLX=" + scalesInfo.getSBLX()
                + "&iXM=1"
                + "&guid=" + getGUID()
                + "&" + bodyParams
                + "&dtTime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()) + ":00";

        SFAccessQueue.getInstance().setOnJsonCall(context, sendString, "",
                true, true,
                new ISFDataListener()
                {
                    @Override
                    public void onSuccess(Object data)
                    {
                        handleSaveResult((JSONArray) data);
                    }

                    private void handleSaveResult(JSONArray jsonData)
                    {
                        try
                        {
                            // Index 0 answers the first request line and index 1 the second, and
                            // both must be true. A missing key throws JSONException, which is only
                            // printed, so neither toast appears and the chain stops.
                            boolean result = jsonData.getJSONObject(0).getBoolean("Result") &&
                                    jsonData.getJSONObject(1).getBoolean("Result");
                            if (result)
                            {
                                toast("保存成功");
                                // Waist and hip are fetched only after both records are saved.
                                requestWaistHip();
                            }
                            else
                            {
                                toast("保存失败");
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg)
                    {
                        toast(strMsg);
                    }
                });
    }

    //四舍五入保留2位数字
    private double roundTo2Decimals(double val)
    {
        // BigDecimal.valueOf uses the shortest decimal form of the double, so 2.675 rounds
        // half-up to 2.68.
        return BigDecimal.valueOf(val).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // Body composition parameters for the connected scale type; null for other devices
    private String buildBodyParams()
    {
        // RaldeNex/RyFit divide BONE by 100.0 (285 becomes 2.85), while BodyMini sends it as is
        // and adds the range and score fields. WEI, PBF and PBW are sent unrounded in both
        // branches.
        if (standardName.contains("RaldeNex") || standardName.contains("RyFit"))
        {
            return "HEI=" + height
                    + "&WEI=" + scalesInfo.getWEI()
                    + "&BMI=" + roundTo2Decimals(scalesInfo.getBMI())
                    + "&BFM=" + roundTo2Decimals(scalesInfo.getBFM())
                    + "&PBF=" + scalesInfo.getPBF()
                    + "&TBW=" + roundTo2Decimals(scalesInfo.getTBW())
                    + "&PBW=" + scalesInfo.getPBW()
                    + "&MINE=" + roundTo2Decimals(scalesInfo.getMINE())
                    + "&BONE=" + scalesInfo.getBONE() / 100.0
                    + "&PROT=" + roundTo2Decimals(scalesInfo.getPROT())
                    + "&VL=" + roundTo2Decimals(scalesInfo.getVL())
                    + "&BMR=" + roundTo2Decimals(scalesInfo.getBMR())
                    + "&SLM=" + roundTo2Decimals(scalesInfo.getSLM())
                    + "&FFM=" + roundTo2Decimals(scalesInfo.getFFM())
                    + "&AMB=" + new BigDecimal(scalesInfo.getAMB()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
                    + "&SCF=" + roundTo2Decimals(scalesInfo.getSCF());
        }
        else if (standardName.contains("BodyMini"))
        {
            return "HEI=" + height
                    + "&WEI=" + scalesInfo.getWEI()
                    + "&BMI=" + roundTo2Decimals(scalesInfo.getBMI())
                    + "&BFM=" + roundTo2Decimals(scalesInfo.getBFM())
                    + "&PBF=" + scalesInfo.getPBF()
                    + "&TBW=" + roundTo2Decimals(scalesInfo.getTBW())
                    + "&PBW=" + scalesInfo.getPBW()
                    + "&MINE=" + roundTo2Decimals(scalesInfo.getMINE())
                    + "&BONE=" + scalesInfo.getBONE()
                    + "&PROT=" + roundTo2Decimals(scalesInfo.getPROT())
                    + "&VL=" + roundTo2Decimals(scalesInfo.getVL())
                    + "&BMR=" + roundTo2Decimals(scalesInfo.getBMR())
                    + "&SLM=" + roundTo2Decimals(scalesInfo.getSLM())
                    + "&FFM=" + roundTo2Decimals(scalesInfo.getFFM())
                    + "&AMB=" + new BigDecimal(scalesInfo.getAMB()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
                    + "&SMM=" + roundTo2Decimals(scalesInfo.getSMM())
                    + "&BFM_L=" + roundTo2Decimals(scalesInfo.getBFM_L())
                    + "&BFM_H=" + roundTo2Decimals(scalesInfo.getBFM_H())
                    + "&BMI_L=" + roundTo2Decimals(scalesInfo.getBMI_L())
                    + "&BMI_H=" + roundTo2Decimals(scalesInfo.getBMI_H())
                    + "&SMM_L=" + roundTo2Decimals(scalesInfo.getSMM_L())
                    + "&SMM_H=" + roundTo2Decimals(scalesInfo.getSMM_H())
                    + "&C_BFW=" + roundTo2Decimals(scalesInfo.getC_BFW())
                    + "&PBF_L=" + roundTo2Decimals(scalesInfo.getPBF_L())
                    + "&PBF_H=" + roundTo2Decimals(scalesInfo.getPBF_H())
                    + "&SLM_STA=" + roundTo2Decimals(scalesInfo.getSLM_STA())
                    + "&SCORE=" + scalesInfo.getSCORE();
        }
        return null;
    }

    //获取腰臀
    private void requestWaistHip()
    {
        // The same query method as the height request, with data type 8; the reply holds "WAI" and
        // "HIP".
        String sendString = "method=2012"
                + "&guid=" + getGUID()
                + "&iSJLX=8"
                + "&iGetType=6";

        SFAccessQueue.getInstance().setOnJsonCall(context, sendString, "UpdateKey",
                true, true,
                new ISFDataListener()
                {
                    @Override
                    public void onSuccess(Object data)
                    {
                        handleWaistHipResult((JSONObject) data);
                    }

                    private void handleWaistHipResult(JSONObject jsonData)
                    {
                        // A false Result ends the chain here: body data isn't uploaded and the
                        // screen stays open.
                        if (jsonData.optBoolean("Result"))
                        {
                            JSONObject objValue = jsonData.optJSONObject("Value");

                            // optDouble gives 0 for either value when it is absent or not numeric.
                            waist = objValue.optDouble("WAI", 0);
                            hip = objValue.optDouble("HIP", 0);
                            uploadBodyData();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg)
                    {
                        toast(strMsg);
                    }
                });
    }
    // endregion

    // region 上传报体型数据
    private void uploadBodyData()
    {
        // Shared by both request lines below. KHXB is the raw stored value with fallback 0, not
        // the 0/1 mapping used for the scale.
        String post = "&HEI=" + height
                + "&WEI=" + scalesInfo.getWEI()
                + "&KHXB=" + prefs.getIntValue("khxb", 0)
                + "&CSRQ=" + prefs.getStringValue("birthDay", "");

        // Two 3315 requests: category 1 with height, weight, sex, birthday and age, and category 2
        // with the same fields plus waist and hip.
        String sendString = "method=3315"
                + "&iPGLB=1"
                + "&guid=" + getGUID()
                + post
                + "&AGE=" + SFDateUtil.getAge(prefs.getStringValue("birthDay", ""))
                + "\r\nmethod=3315"
                + "&iPGLB=2"
                + "&guid=" + getGUID()
                + post
                + "&AGE=" + SFDateUtil.getAge(prefs.getStringValue("birthDay", ""))
                + "&WAI=" + waist
                + "&HIP=" + hip;

        SFAccessQueue.getInstance().setOnJsonCall(context, sendString, "",
                true, true,
                new ISFDataListener()
                {
                    @Override
                    public void onSuccess(Object data)
                    {
                        handleBodyDataResult((JSONArray) data);
                    }

                    private void handleBodyDataResult(JSONArray jsonData)
                    {
                        // IsRefresh is set only when both lines report success. finish runs for
                        // any success reply, so when either result is false, no result is set
                        // here.
                        if (jsonData.optJSONObject(0).optBoolean("Result")
                                && jsonData.optJSONObject(1).optBoolean("Result"))
                        {
                            // getIntent returns the same launching intent held in the intent
                            // field, so the flag is added to it.
                            Intent recordIntent = getIntent();
                            recordIntent.putExtra("IsRefresh", true);
                            setResult(RESULT_OK, recordIntent);
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg)
                    {
                        // A transport failure only shows the message; the activity stays open with
                        // the measurement already saved.
                        toast(strMsg);
                    }
                });
    }
    // endregion
}
