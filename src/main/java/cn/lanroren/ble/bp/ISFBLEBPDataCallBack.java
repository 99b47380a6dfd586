/*
 * Single callback that delivers one blood pressure reading as a BloodPressureInfos object.
 */
package cn.lanroren.ble.bp;

public interface ISFBLEBPDataCallBack {

    //获取血压信息
    void onGetBPInfo(SFBLEBPEntity.BloodPressureInfos strBloodPressure);
}
