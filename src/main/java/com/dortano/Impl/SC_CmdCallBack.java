/*
 * Callback interface that is given an integer result code for a command.
 */
package com.dortano.Impl;

public interface SC_CmdCallBack {
    /** 1 done, 0 failed. */
    void onCmdFeedback(int code);
}
