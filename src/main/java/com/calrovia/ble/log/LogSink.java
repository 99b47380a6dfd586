/*
 * Declares LogSink as an interface with no methods.
 */
package com.calrovia.ble.log;

public interface LogSink {
}
