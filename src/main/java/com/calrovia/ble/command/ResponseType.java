/*
 * Tags a queued response packet with the exchange it answers: A5 or WeChat auth, init and data
 * confirms, pushes, queries and calls.
 */
package com.calrovia.ble.command;

/**
 * What a queued response packet answers.
 */
public enum ResponseType {
    UNKNOWN,
    RESPONSE_A5_AUTH,
    RESPONSE_A5_DATA_CONFIRM,
    RESPONSE_PUSH_COMMAND,
    RESPONSE_QUERY_MESSAGE,
    RESPONSE_CALL_MESSAGE,
    RESPONSE_WECHAT_AUTH,
    RESPONSE_WECHAT_INIT,
    RESPONSE_WECHAT_DATA_CONFIRM
}
