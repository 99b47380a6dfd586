package cn.lanroren.ble.bg;

/**
 * getBloodGlucoseInfo returns void, so a reading can only come back through a callback such as
 * onGetBGInfo.
 */
public interface ISFBLEBG {

    /**
     * 初始化
     */
    void Init();

    /**
     * 获取血糖信息
     *
     * @param strMacAddress 蓝牙mac地址
     */
    void getBloodGlucoseInfo(String strMacAddress);

    /**
     * 释放资源
     */
    void UnInit();
}
