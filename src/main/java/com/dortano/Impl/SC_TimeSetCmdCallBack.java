/*
 * Callback interface that is given a Date as a time-set command's feedback.
 */
package com.dortano.Impl;

import java.util.Date;

public interface SC_TimeSetCmdCallBack {
    void onTimeSetCmdFeedback(Date date);
}
