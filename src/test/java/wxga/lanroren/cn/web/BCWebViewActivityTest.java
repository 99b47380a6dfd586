/*
 * Opens the body-check web screen with a URL built the way a message would build it. It checks
 * what the WebView loads and that the page's title reaches the title bar.
 */
package wxga.lanroren.cn.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lanroren.base.util.SFUrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class BCWebViewActivityTest {

    @Test
    public void bodyCheckReportOpensThePageThatTheMessageNames() {
        // as MessageActivity builds it for a "tjbg" message
        String url = SFUrlUtil.DisposeURLParam("url=~/MT/HF/BodyCheckDetail.aspx&param=TJID=88", "6f1c2b");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCWebViewActivity.class).putExtra("url", url);
        BCWebViewActivity activity = Robolectric.buildActivity(BCWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webMain);

        // DisposeURLParam puts the guid first, as a query parameter of the service's login page,
        // and keeps the url and param pairs after it unchanged.
        assertEquals("http://127.0.0.1:18080/MT/login.aspx?guid=6f1c2b&url=~/MT/HF/BodyCheckDetail.aspx&param=TJID=88",
                shadowOf(web).getLastLoadedUrl());
        // The chrome client is called directly since Robolectric's WebView loads no page and never
        // reports a title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "体检报告");
        assertEquals("体检报告", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
    }
}
