package com.dortano.Impl;

public interface SC_BlueToothCallBack {
    /** 16 connected, 17 connect error. */
    void onConnectFeedBack(int status);
}
