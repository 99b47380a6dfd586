/*
 * xUtils-mapped table holding the credentials from the last successful authentication together
 * with the device they were requested for; saveInfo2DB deletes all rows before saving, so readers
 * expect at most one row and take the first.
 */
package com.dortano.Dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="BaseInfo")
public class BaseInfo {

    @Id
    @NotNull
    private int id ;

    @Column(column = "accessToken")
    private String  accessToken;

    @Column(column = "sessionKey")
    private String  sessionKey;

    /**
     * Kept as a decimal string of epoch seconds; isTokenValid parses it with Long.valueOf.
     */
    @Column(column = "accessTokenExpire")
    private String  accessTokenExpire;

    @Column(column = "macAddress")
    private String macAddress;

    /**
     * Whether the stored device supports Bluetooth tests; read by isSupportBleDevice and rewritten
     * by upgradeBleDeviceInfo.
     */
    @Column(column = "isBleDevice")
    private boolean isBleDevice;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isBleDevice() {
        return isBleDevice;
    }

    public void setBleDevice(boolean bleDevice) {
        isBleDevice = bleDevice;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getAccessTokenExpire() {
        return accessTokenExpire;
    }

    public void setAccessTokenExpire(String accessTokenExpire) {
        this.accessTokenExpire = accessTokenExpire;
    }

}
