/*
 * Drives BridgeWebView through its JavaScript interface. A send with a handler name, data and
 * callback id reaches the registered handler. The handler's answer is loaded back as a
 * _handleResponse call for that same callback id. A name with no handler goes to DefaultHandler,
 * whose answer is expected to be empty.
 */
package cn.lanroren.control.BridgeWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView runs no JavaScript: the test makes the calls that the bridge script makes. */
@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

    @Test
    public void aPageCallReachesItsHandlerAndTheAnswerGoesBackToThatCall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BridgeWebView webView = new BridgeWebView(activity);
        final List<String> received = new ArrayList<>();
        webView.registerHandler("getGUID", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                received.add(data);
                function.onCallBack("guid-" + data);
            }
        });
        webView.setDefaultHandler(new DefaultHandler());
        // The object registered under JS_OBJECT is what the page script calls, so holding it lets
        // the test make the page's calls.
        BridgeWebView.Bridge page = (BridgeWebView.Bridge) shadowOf(webView).getJavascriptInterface(BridgeWebView.JS_OBJECT);

        page.send("getGUID", "true", "cb_1_99");
        // The handler is only seen to have run after the main looper is idled, so idling comes
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("true"), received);
        assertEquals("javascript:WebViewJavascriptBridge._handleResponse(\"cb_1_99\",\"guid-true\");",
                shadowOf(webView).getLastLoadedUrl());

        page.send("notRegistered", "{\"a\":1}", "cb_2_99");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:WebViewJavascriptBridge._handleResponse(\"cb_2_99\",\"\");",
                shadowOf(webView).getLastLoadedUrl());
    }
}
