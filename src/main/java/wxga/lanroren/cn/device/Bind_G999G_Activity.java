/*
 * Binds a device whose serial number comes from a scanned QR code. The scan button opens the
 * scanner; on Android 6.0 and later a permission check with request code 4 comes first. The scan
 * text comes back in onActivityResult, and bindDeviceBySn checks it, signs it and makes two
 * chained requests: a marking call to a remote open API and, only when that returns code 200, a
 * bind call through SFAccessQueue. When the bind call succeeds, the activity returns the serial to
 * its caller as the Address extra with RESULT_OK and closes.
 */
package wxga.lanroren.cn.device;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.control.qrcode.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 扫描二维码绑定设备
 */
public class Bind_G999G_Activity extends BaseActivity
{

    /**
     * Set as soon as a valid serial is accepted and read later inside both network callbacks, so a
     * second scan before they finish changes the serial they use.
     */
    private String deviceSn;
    /**
     * Lets onActivityResult tell the scanner's result apart from other activity results.
     */
    private final int scanRequestCode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_g999g);
        if (StatusBarUtil.getSysType(this) != 0)
        {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        initViews();

    }

    private void initViews()
    {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        Button btnScan =  (Button) findViewById(R.id.btnScan);
        txtTitle.setText(R.string.KANGXUN360_BG);
        imgBack.setOnClickListener(clickListener);
        btnScan.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.imgBack)
            {
                Bind_G999G_Activity.this.finish();
            } else if (view.getId() ==R.id.btnScan)
            {
                //启动二维码扫描器
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // When this returns true the scanner starts at once; when it returns false,
                    // the scanner is started only from onRequestPermissionsResult once request
                    // code 4 comes back granted.
                    if (PermissionsUtil.requestActivityPermission(Bind_G999G_Activity.this, 4))
                    {
                        Intent intent = new Intent(Bind_G999G_Activity.this, CaptureActivity.class);
                        startActivityForResult(intent, scanRequestCode);
                    }
                } else
                {
                    // Below Android 6.0 permissions are granted at install time, so the scanner
                    // opens with no runtime check.
                    Intent intent = new Intent(Bind_G999G_Activity.this, CaptureActivity.class);
                    startActivityForResult(intent, scanRequestCode);
                }

            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Must match the request code 4 passed to PermissionsUtil in the click handler, or a grant
        // would never open the scanner.
        if (requestCode == 4)
        {
            //相机权限
            boolean isResult = PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "");
            if (isResult)
            {
                //启动二维码扫描器
                Intent intent = new Intent(Bind_G999G_Activity.this, CaptureActivity.class);
                startActivityForResult(intent, scanRequestCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so any returned intent goes on to binding; a cancel that
        // returns no intent has null data and is skipped.
        if (requestCode == scanRequestCode && data != null)
        {
            //回调扫描信息
            String result = data.getExtras().getString("result");
            bindDeviceBySn(result);
        }
    }

    private void bindDeviceBySn(String sn)
    {
        // Only exactly ten digits pass: "0123456789" is accepted, while "12345" or "A123456789"
        // shows the unrecognised-code toast.
        if (SFCheckUtil.isNumberic(sn) && sn.length() == 10)
        {
            deviceSn = sn;
            String appKey = "YOUR_APP_KEY";
            String appSecret = "YOUR_APP_SECRET";
            //标记设备签名: appKey + "sn" + sn（序列号）+ appSecret
            //参数的顺序不得改变
            StringBuffer signSource = new StringBuffer();
            signSource.append(appKey);
            signSource.append("sn");
            signSource.append(deviceSn);
            signSource.append(appSecret);
            // The signed string joins the parts with no separators; for example, key "k", serial
            // "0123456789" and secret "s" give "ksn0123456789s", whose MD5 hex digest is
            // lower-cased to become sign.
            String sign = SFEncryptionUtil.MD5(signSource.toString()).toLowerCase();

            String url = "http://v4.api.kangxun360.com/open/markingEquipment";
            // The query carries appKey, sn and sign, but not appSecret, which enters only the
            // signature.
            String param = "appKey=" + appKey + "&sn=" + sn + "&sign=" + sign;
            SFAccessQueue.getInstance().setOnJsonHttpCallWithUrl(this, url, param, "GET", "", new ISFDataListener()
            {
                @Override
                public void onSuccess(Object o)
                {
                    parseMarkingResult((JSONObject) o);
                }

                public void parseMarkingResult(JSONObject o)
                {
                    try
                    {
                        // Only code 200 moves on to binding; any other code shows the server's msg
                        // text, and the activity stays open.
                        if (o.getInt("code") == 200)
                        {
                            // The bind request uses the GUID from getGUID and the serial saved in
                            // deviceSn, not the local sn parameter.
                            String url2 = "guid=" + getGUID() + "&method=2162&iSBLX=82&sSBBH=" + deviceSn;
                            SFAccessQueue.getInstance().setOnJsonCall(Bind_G999G_Activity.this, url2, "", true, true, new ISFDataListener()
                            {
                                @Override
                                public void onSuccess(Object o)
                                {
                                    parseBindResult((JSONObject) o);
                                }

                                // The reply's content is not read, so any successful response
                                // counts as a completed binding.
                                public void parseBindResult(JSONObject o)
                                {

                                    // The launching intent is reused as the result, so its
                                    // existing extras go back to the caller together with Address.
                                    Intent intent = getIntent();
                                    intent.putExtra("Address",deviceSn);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void onFailure(int i, String s)
                                {
                                    // A failed bind call only shows the error text; the activity
                                    // stays open so the user can scan again.
                                    toast(s);
                                }
                            });


                        }
                        else
                        {
                            toast(o.getString("msg"));
                        }
                    } catch (JSONException e)
                    {
                        // A malformed reply is logged, and the user sees a failure message.
                        e.printStackTrace();
                        toast("绑定失败");
                    }
                }

                @Override
                public void onFailure(int i, String s)
                {
                    // A failed marking request shows its error text and stops there, so the bind
                    // call is never made.
                    toast(s);
                }


            });
        } else
        {
            toast("无法识别此二维码");
        }
    }
}
