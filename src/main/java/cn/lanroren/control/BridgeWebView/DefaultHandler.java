package cn.lanroren.control.BridgeWebView;

/** Answers calls that name no registered handler with an empty answer, so the page's callback still runs. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null)
            function.onCallBack("");
    }
}
