package com.dortano.Impl;

public interface SC_CurrentDataCallBack<T> {
    void onReceiveSucess(T data);

    void onReceiveSyncData(T data);

    /** 1 ready, 2 testing, 3 result, 4 and 5 shutdown. */
    void onStatusChange(int status);
}
