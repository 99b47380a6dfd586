package cn.lanroren.ble.habitusscale;

/**
 * The MAC address and the user's profile go into the same call, and Init takes no connection.
 */
public interface ISFBLEHabitusScale {

    /**
     * 初始化
     */
    void Init();

    /**
     * 获取秤状态信息
     * @param mMacAddress 蓝牙mac地址
     * @param mUserInfo 个人信息
     */
    void GetScaleData(String mMacAddress, SFBLEHabitusScaleEntity.UserInfo mUserInfo);

    /**
     * 释放资源
     */
    void UnInit();
}
