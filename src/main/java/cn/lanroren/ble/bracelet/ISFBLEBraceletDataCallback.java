/*
 * Events the bracelet layer reports back: connection lifecycle, service discovery, binding and
 * parameter results as booleans, device info, and data results. History arrives as lists of
 * SportInfo or SleepInfo, heart rate as one int, a full sync as one JSONObject, and live steps as
 * a single SportInfo through onGetSetpData.
 */
package cn.lanroren.ble.bracelet;

import java.util.List;

import org.json.JSONObject;

public interface ISFBLEBraceletDataCallback {

    //发现服务
    void onDiscoverServices(boolean bIsBind);

    //链接成功
    void onConnectSuccess();

    //断开连接
    void onDisconnected();

    //步环绑定
    void onBindBracelet(boolean bIsBind);

    //设置用户信息
    void onSetBraceletParam(boolean bIsSuccess);

    //获取个人设置的步环信息
    void onGetBraceletInfo(SFBLEBraceletEntity.BraceletInfo mBraceletInfo);

    //获取心率信息
    void onGetHeartRateData(int sHeartRate);

    //获取运动信息
    void onGetSportData(List<SFBLEBraceletEntity.SportInfo> mSportInfos);

    //获取睡眠信息
    void onGetSleepData(List<SFBLEBraceletEntity.SleepInfo> mSleepInfos);

    //同步数据
    void onGetAllData(JSONObject mObject);

    //获取实时步数据（摇实时步数）
    void onGetSetpData(SFBLEBraceletEntity.SportInfo mSportInfo);
}
