/*
 * Receives blood glucose events: status text, connection success, a BloodGlucoseInfos reading, and
 * disconnection.
 */
package cn.lanroren.ble.bg;

public interface ISFBLEBGDataCallBack {

    //状态回调
    void onState(String strState);

    //蓝牙连接成功
    void onConnectSuccess();

    //获取血糖信息
    void onGetBGInfo(SFBLEBGEntity.BloodGlucoseInfos strBloodGlucoseInfos);

    //断开连接
    void onDisconnected();
}
