/*
 * Callback interface that is handed each device of type T while searching.
 */
package com.dortano.Impl;

public interface SC_BlueToothSearchCallBack<T> {
    void onBlueToothSeaching(T device);
}
