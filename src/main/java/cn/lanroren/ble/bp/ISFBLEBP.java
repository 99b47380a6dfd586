package cn.lanroren.ble.bp;

import cn.lanroren.ble.SFBLE;

/**
 * Init takes the SFBLE connection here, and getBloodPressureInfo takes no address.
 */
public interface ISFBLEBP {

    /**
     * 初始化
     *
     * @param mConn 接口
     */
    void Init(SFBLE mConn);

    /**
     * 获取血压信息
     */
    void getBloodPressureInfo();

    /**
     * 释放资源
     */
    void UnInit();
}
