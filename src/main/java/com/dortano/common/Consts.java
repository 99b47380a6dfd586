package com.dortano.common;

import com.dortano.protocols.ProtocolVersion;

/**
 * SDK-wide settings. AccessKey and SecretKey are read by SN_MainHandler.initSDK() from the
 * meta-data of the SN_BluetoothLeService declaration in the manifest. mode selects how the SDK
 * treats its licence token and local store (see SCDataBaseUtils.isTokenValid()): 0 keeps the
 * token's expiry and stores and uploads readings, 1 needs no token, 3 keeps a token without
 * expiry.
 */
public class Consts {
    public static String AccessKey;
    public static String SecretKey;
    public static int mode = 0;
    public static ProtocolVersion protocolVersion = ProtocolVersion.WL_1;
}
