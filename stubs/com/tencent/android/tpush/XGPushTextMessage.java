// Stand-in for Tencent XG push's XGPushTextMessage (not served): the app reads nothing from it.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
