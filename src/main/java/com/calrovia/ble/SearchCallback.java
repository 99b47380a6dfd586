package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * The devices a search of LsBleManager finds.
 */
public interface SearchCallback {

    void onSearchResults(LsDeviceInfo deviceInfo);
}
