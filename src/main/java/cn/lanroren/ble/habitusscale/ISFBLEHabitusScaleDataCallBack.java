/*
 * Scale events: user check and guest mode results as int codes, connection, a ScalesInfo result,
 * and disconnection.
 */
package cn.lanroren.ble.habitusscale;

public interface ISFBLEHabitusScaleDataCallBack {

    //验证用户
    void onSelectUserScale(int iRC);

    //设置纯访客模式
    void onPureGuestMode(int mValue);

    //蓝牙连接成功
    void onConnectSuccess();

    //获取体脂秤数据
    void onGetScaleData(SFBLEHabitusScaleEntity.ScalesInfo mScalesInfo);

    //断开连接
    void onDisconnected();
}
