package com.dortano.Exception;

/**
 * Thrown by initSDK() when the SDK's keys cannot be read from the manifest.
 */
public class DeviceNoAuthenticateException extends RuntimeException {
    public DeviceNoAuthenticateException() {
        super("SDK keys not found in the manifest");
    }
}
