package com.calrovia.wificonfig;

/**
 * Result of a Wi-Fi configuration.
 */
public enum LSWifiConfigCode {
    Success,
    TimeOut,
    Error
}
