package cn.lanroren.ble.bracelet;

import cn.lanroren.ble.SFBLE;

/**
 * Init takes the SFBLE connection. Every other call returns void, so each result can only come
 * back through ISFBLEBraceletDataCallback.
 */
public interface ISFBLEBracelet {

    /**
     * 初始化data调用
     *
     * @param mConn 蓝牙接口
     */
    void Init(SFBLE mConn);

    /**
     * 绑定手环
     */
    void BindBracelet();

    /**
     * 设置步环基础参数服务
     *
     * @param mBraceletParam 用户信息
     */
    void SetBraceletParam(SFBLEBraceletEntity.BraceletParam mBraceletParam);

    /**
     * 获取步环基础参数
     */
    void GetBraceletInfo();

    /**
     * 获取心率数据(手环本地缓存的历史心率数据)
     */
    void GetHeartRateData();

    /**
     * 获取运动数据(手环本地缓存的历史运动数据)
     */
    void GetSportData(String strDate);
    /**
     * Takes no date, unlike GetSportData(String).
     */
    void GetSleepData();
    void GetAllData();

    /**
     * 获取实时步数
     */
    void GetStepData();

    /**
     * 释放相关资源
     */
    void UnInit();
}
