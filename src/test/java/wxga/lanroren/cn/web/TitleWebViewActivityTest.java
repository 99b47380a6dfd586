/*
 * Checks that TitleWebViewActivity opens its page by a POST built from the WXGAhealth preferences
 * rather than by a plain load. A WebView shadow registered through @Config records the posted
 * address and body so the test can compare them exactly, then the chrome client is fed a page
 * title to see which caption the bar keeps.
 */
package wxga.lanroren.cn.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.util.ShareUtil;

/** TitleWebViewActivity has no caller in the app: it posts the user to the page that it is given. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TitleWebViewActivityTest.ShadowPostWebView.class)
public class TitleWebViewActivityTest {

    /** Robolectric's WebView drops posts: this one notes them. */
    @Implements(WebView.class)
    public static class ShadowPostWebView extends ShadowWebView {
        /**
         * Both stay null until the screen calls postUrl; Shadow.extract reaches the one shadow of
         * the screen's WebView.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded as UTF-8 so the assertion compares text; the body is already percent-encoded
            // ASCII.
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void titlePagePostsTheUserToTheGivenAddress() {
        // These stored values build the POST body: name becomes nickname, khbh becomes openid, and
        // photo becomes the id in the avatar address.
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "WXGAhealth");
        prefs.setStringValue("name", "张伟");
        prefs.setIntValue("khbh", 1001);
        prefs.setStringValue("photo", "p17");
        String page = "http://127.0.0.1:18080/mt/qa/mine.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitleWebViewActivity.class).putExtra("url", page);
        TitleWebViewActivity activity = Robolectric.buildActivity(TitleWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webMain);

        ShadowPostWebView shadow = Shadow.extract(web);
        assertEquals(page, shadow.postedUrl);
        assertEquals("nickname=%E5%BC%A0%E4%BC%9F&avatar=http%3A%2F%2F127.0.0.1%3A18080%2FPhoto.ashx%3Fid%3Dp17&openid=1001", shadow.postedData);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "page");
        // The bar keeps its own caption for this page; the reported title "page" is not shown.
        assertEquals("我的问题", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
    }
}
