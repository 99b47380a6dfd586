package cn.lanroren.control.BridgeWebView;

/** Java side of a bridge call: gets the page's data and answers through the function. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
