/*
 * Talks to the SDK server over HTTP. The auth calls obtain an access token and session key and
 * store them through SCDataBaseUtils. uploadDatas sends glucose readings signed with that token
 * and encrypted with that session key. Each request body carries a signature made by ACSignerUtil
 * over the sorted request fields and Consts.SecretKey, and is POSTed asynchronously with xUtils
 * HttpUtils, so results arrive only in the callbacks. A successful upload marks rows committed
 * through SCDataBaseUtils.updateDatas, and the upload callbacks reset the shared
 * SN_MainHandler.isUploadBusy flag; uploading expects credentials stored by an earlier successful
 * authentication.
 */
package com.dortano.Dao;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;
import com.dortano.services.SN_ReportProtoBufLib;
import com.dortano.utils.ACSignerUtil;
import com.dortano.utils.AesUtil;
import com.dortano.utils.LogUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUtils {
    /**
     * auth http request
     * @param requestCode
     */
    public static void authHttpRequest(final int requestCode ){
           //查看数据库中sessionKey和AccessToken是否有效
            if(SCDataBaseUtils.isTokenValid()){
              // When isTokenValid accepts the stored token (always so in Consts.mode 1), the
              // caller is answered at once for requestCode and no request is made.
              SN_ReportProtoBufLib.AuthResponse(requestCode);
            }else{
                // Otherwise a fresh token is requested; the answer for requestCode is sent only
                // from the success callback and only on status "00", so any other status produces
                // neither an answer nor an error message.
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();
                String serverUrl = "http://sdk.example:5000/SDK/v1/getSDKAuth";
                long timeStamp = System.currentTimeMillis();
                // The nonce is derived from the same timestamp and is 16 characters long per the
                // length argument; both values go into the body and into the signed string, so
                // they must stay the same pair.
                String randomNumber = ACSignerUtil.genNonce(timeStamp, 16);
                params.addHeader("Content-Type", "text/json");
                params.addHeader("X-Zc-Major-Domain", "dortano");
                params.addHeader("X-Zc-Access-Mode", "1");
                // The device id is the connected device's address with every colon removed.
                String scanéedCode = SN_Device.getDevice().getAddress().replace(":","");
                String deviceType = "1";
                String accessKey = Consts.AccessKey;
                String phoneId = SN_MainHandler.IMEI;
                // The signed string covers exactly the six values placed in the body below; a
                // field added to the body but not here is not covered by the signature.
                String rawStr = ACSignerUtil.getCombineSortedString("" + timeStamp, randomNumber, scanéedCode, deviceType, accessKey, phoneId);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("timeStamp", "" + timeStamp);
                    jo.put("randomNumber", randomNumber);
                    jo.put("deviceId", scanéedCode);
                    jo.put("deviceType", deviceType);
                    jo.put("accessKey", accessKey);
                    jo.put("phoneId", phoneId);
                    // Signed with Consts.SecretKey, which is not itself placed in the body.
                    jo.put("signature", ACSignerUtil.genSignature(Consts.SecretKey, rawStr));
                    String params_str = jo.toString();
                    params.setBodyEntity(new StringEntity(params_str, "UTF-8"));
                } catch (Exception e) {
                    // A failure while building the body is only printed; the POST below still goes
                    // out.
                    e.printStackTrace();
                }
                // HttpUtils.send is asynchronous: this method returns before the server replies,
                // and the callbacks below continue the flow.
                http.send(HttpRequest.HttpMethod.POST, serverUrl,params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.log("AuthenticateUtils","responseInfo.result:[" + responseInfo.result+"]");
                        try{

                            // A parse error, a missing key or a non-numeric expiry all land in the
                            // catch below and are reported through the error message.
                            JSONObject jo = new JSONObject(responseInfo.result);
                            String statusCode = jo.getString("statusCode");
                            if("00".equals(statusCode)){

                                BaseInfo baseInfo = new BaseInfo();
                                baseInfo.setAccessToken(jo.getString("accessToken"));
                                // Round-tripping through Long keeps only a plain decimal number of
                                // seconds, which isTokenValid later compares with the current time
                                // in seconds; for example "0017" is stored as "17".
                                baseInfo.setAccessTokenExpire(String.valueOf(Long.valueOf(jo.getString("accessTokenExpire"))));
                                baseInfo.setSessionKey(jo.getString("sessionKey"));
                                // The device address is stored with the token so isTokenValid can
                                // reject it once a different device is connected.
                                baseInfo.setMacAddress(SN_Device.getDevice().getAddress());
                                baseInfo.setBleDevice(SN_MainHandler.isBleState());
                                // saveInfo2DB replaces any earlier row, so only the newest
                                // credentials are kept, and the row is written before the caller
                                // is answered.
                                SCDataBaseUtils.saveInfo2DB(baseInfo);
                                SN_ReportProtoBufLib.AuthResponse(requestCode);
                            }

                        }catch (Exception e){
                            LogUtil.log("AuthenticateUtils","error" + e);
                            SN_MainMsg.sendMsg(8205, 16);//异常错误码
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String error) {
                        LogUtil.log("AuthenticateUtils","error" + error);
                        SN_MainMsg.sendMsg(8205, 16);//异常错误码
                    }
                });


            }
    }

    /**
     * auth httpRequest
     */
    public static void authHttpRequest(){

            // Same token request as the overload above but answers no caller: on status "00" it
            // only stores the credentials, and it first makes sure a phone id exists.
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            String serverUrl = "http://sdk.example:5000/SDK/v1/getSDKAuth";
            long timeStamp = System.currentTimeMillis();
            String randomNumber = ACSignerUtil.genNonce(timeStamp, 16);
            params.addHeader("Content-Type", "text/json");
            params.addHeader("X-Zc-Major-Domain", "dortano");
            params.addHeader("X-Zc-Access-Mode", "1");
            String scanéedCode = SN_Device.getDevice().getAddress().replace(":","");
            String deviceType = "1";
            String accessKey = Consts.AccessKey;
            String phoneId = SN_MainHandler.IMEI;
            // With no IMEI available, a 15-character id is cut from a random UUID's hex digits and
            // written back to SN_MainHandler.IMEI, so later uploads sign with the same phoneId
            // that was sent here.
            if(TextUtils.isEmpty(SN_MainHandler.IMEI)) {
                phoneId = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
                SN_MainHandler.IMEI = phoneId;
            }
            String rawStr = ACSignerUtil.getCombineSortedString("" + timeStamp, randomNumber, scanéedCode, deviceType, accessKey, phoneId);
            JSONObject jo = new JSONObject();
            try {
                jo.put("timeStamp", "" + timeStamp);
                jo.put("randomNumber", randomNumber);
                jo.put("deviceId", scanéedCode);
                jo.put("deviceType", deviceType);
                jo.put("accessKey", accessKey);
                jo.put("phoneId", phoneId);
                jo.put("signature", ACSignerUtil.genSignature(Consts.SecretKey, rawStr));
                String params_str = jo.toString();
                params.setBodyEntity(new StringEntity(params_str, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            http.send(HttpRequest.HttpMethod.POST, serverUrl,params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtil.log("AuthenticateUtils","responseInfo.result:[" + responseInfo.result+"]");
                    try{

                        JSONObject jo = new JSONObject(responseInfo.result);
                        String statusCode = jo.getString("statusCode");
                        if("00".equals(statusCode)){
                            BaseInfo baseInfo = new BaseInfo();
                            baseInfo.setAccessToken(jo.getString("accessToken"));
                            baseInfo.setAccessTokenExpire(String.valueOf(Long.valueOf(jo.getString("accessTokenExpire"))));
                            baseInfo.setSessionKey(jo.getString("sessionKey"));
                            baseInfo.setMacAddress(SN_Device.getDevice().getAddress());
                            baseInfo.setBleDevice(SN_MainHandler.isBleState());
                            SCDataBaseUtils.saveInfo2DB(baseInfo);
                        }

                    }catch (Exception e){
                        LogUtil.log("AuthenticateUtils","error" + e);
                        SN_MainMsg.sendMsg(8205, 16);//异常错误码
                    }
                }

                @Override
                public void onFailure(HttpException e, String error) {
                    LogUtil.log("AuthenticateUtils","error" + error);
                    SN_MainMsg.sendMsg(8205, 16);//异常错误码

                }
            });


    }

    /**
     * Sends the given readings in one POST; the list must be non-empty and hold only
     * BloodSugarData or only SC_BloodSuger, since encryptGlucoseDatas picks its branch from the
     * first element.
     */
    public static <T> void uploadDatas(final ArrayList<T> datas){


        // we will upload datas to the server
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String serverUrl = "http://sdk.example:5000/SDK/v1/sendData";
        long timeStamp = System.currentTimeMillis();
        String randomNumber = ACSignerUtil.genNonce(timeStamp, 16);

        params.addHeader("Content-Type", "text/json");
        params.addHeader("X-Zc-Major-Domain", "dortano");
        params.addHeader("X-Zc-Access-Mode", "1");
        try {
            // The head block carries no device id; it is signed over timestamp, nonce, access
            // token, access key and IMEI, the same values placed in it.
            JSONObject header = new JSONObject();
            header.put("timeStamp", "" + timeStamp);
            header.put("randomNumber", randomNumber);
            header.put("accessKey", Consts.AccessKey);
            header.put("phoneId", SN_MainHandler.IMEI);//手机IMEI号
            // Index 0 is the access token stored by the last successful authentication.
            String accessToken = SCDataBaseUtils.getTokenAndSession()[0];
            header.put("accessToken",accessToken );
            String rawStr = ACSignerUtil.getCombineSortedString("" + timeStamp, randomNumber,accessToken, Consts.AccessKey, SN_MainHandler.IMEI);
            header.put("signature", ACSignerUtil.genSignature(Consts.SecretKey, rawStr));
            JSONObject jo = new JSONObject();
            jo.put("head", header);
            jo.put("reservedCode","00");
            // The readings travel only inside msgData; if encryption fails the helper returns
            // null, and org.json's put with a null value leaves the msgData key out.
            String msg = encryptGlucoseDatas(datas);
            jo.put("msgData",msg);
            String params_str = jo.toString();
            params.setBodyEntity(new StringEntity(params_str, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callbacks reset SN_MainHandler.isUploadBusy directly on a non-"00" status, a parse
        // error or a transport failure, and through updateDatas after a "00" status.
        http.send(HttpRequest.HttpMethod.POST, serverUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.log("AuthenticateUtils", "responseInfo.result:[" + responseInfo.result + "]");
                try {

                    JSONObject jo = new JSONObject(responseInfo.result);
                    String statusCode = jo.getString("statusCode");
                    if ("00".equals(statusCode)) {
                        // Only a "00" status marks the sent rows as committed; on any other
                        // outcome they stay uncommitted and getUnCommitedDatas will return them
                        // again.
                        SCDataBaseUtils.updateDatas(datas);
                    } else {
                        SN_MainHandler.isUploadBusy = false;
                    }

                } catch (Exception e) {
                    LogUtil.log("AuthenticateUtils", "error" + e);
                    SN_MainHandler.isUploadBusy = false;
                }
            }

            @Override
            public void onFailure(HttpException e, String error) {
                LogUtil.log("AuthenticateUtils", "error" + error);
                SN_MainHandler.isUploadBusy = false;

            }
        });

    }

    /**
     * Builds an object with glucoseDataCount and a glucoseDatas array, then encrypts its JSON text
     * with AesUtil using the stored session key; returns null if building or encryption fails.
     */
    private static <T>  String encryptGlucoseDatas(ArrayList<T> datas){
        String encodeStr = null;
        // data encrypt
        try {
        JSONObject glucosedatas = new JSONObject();
        // The count is sent as a string, e.g. three readings give "3".
        glucosedatas.put("glucoseDataCount",""+datas.size());
        JSONObject jo = null;
        JSONArray ja = new JSONArray();
        // The first element's type decides the branch for the whole list; live readings take the
        // connected device's address, stored SC_BloodSuger rows their own saved address.
        if(datas.get(0) instanceof BloodSugarData) {
            for (int j = 0; j < datas.size(); j++) {
                jo = new JSONObject();
                BloodSugarData bloodSugarData = (BloodSugarData)datas.get(j);
                jo.put("deviceId", SN_Device.getDevice().getAddress().replace(":",""));//mac地址去掉：上传
                jo.put("unit", "1");//单位
                float a = bloodSugarData.getBloodSugarValue();
                // Pattern ".00" with US symbols gives a dot and two decimals whatever the phone's
                // locale: 5.5 becomes "5.50" and 0.5 becomes ".50", since the pattern asks for no
                // integer digit.
                DecimalFormat decimalFormat1 = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
                String p1 = decimalFormat1.format(a);
                jo.put("result", p1);//血糖数据
                jo.put("deviceType", "1");
                jo.put("foodStatus", "1");//进食情况
                // Times are sent as whole seconds since the epoch; milliseconds are divided by
                // 1000, e.g. 1500 ms gives "1".
                jo.put("testTime", "" + (long) (bloodSugarData.getCreatTime().getTime() / 1000));
                jo.put("isHistoricalData", bloodSugarData.getIsHistory());//是否是历史数据
                ja.put(j, jo);
            }
        }else {
            for (int j = 0; j < datas.size(); j++) {
                jo = new JSONObject();
                SC_BloodSuger bloodSugarData = (SC_BloodSuger)datas.get(j);
                jo.put("deviceId", bloodSugarData.getMacAddress().replace(":",""));//mac地址去掉：上传
                jo.put("unit", "1");//单位
                // The stored value is a string written with String.valueOf of a float, so it is
                // parsed back before the same formatting.
                double a = Double.valueOf(bloodSugarData.getBloodSuger());
                DecimalFormat decimalFormat1 = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
                String p1 = decimalFormat1.format(a);
                jo.put("result", p1);//血糖数据
                jo.put("deviceType", "1");
                jo.put("foodStatus", "1");//进食情况
                jo.put("testTime", "" + (long) (bloodSugarData.getCreatTime().getTime() / 1000));
                jo.put("isHistoricalData", bloodSugarData.getIsHistory());//是否是历史数据
                ja.put(j, jo);
            }
        }
            glucosedatas.put("glucoseDatas",ja);
            String ret = glucosedatas.toString();
            // Index 1 is the session key saved at authentication and serves as the encryption key
            // here.
            String session = SCDataBaseUtils.getTokenAndSession()[1];
            try {
                encodeStr = AesUtil.encrypt(ret, session);
            }catch (Exception e){
            e.printStackTrace();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  encodeStr;
    }
}
