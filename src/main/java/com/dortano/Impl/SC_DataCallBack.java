/*
 * Callback that gets each data item with its current position and total count.
 */
package com.dortano.Impl;

public interface SC_DataCallBack<T> {
    void onReceiveSucess(T data, int current, int total);
}
