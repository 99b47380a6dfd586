package cn.lanroren.control.BridgeWebView;

/** Carries a handler's answer back to the page's call. */
public interface CallBackFunction {
    void onCallBack(String data);
}
