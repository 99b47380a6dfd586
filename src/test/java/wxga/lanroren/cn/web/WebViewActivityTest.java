package wxga.lanroren.cn.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;

import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowShareAction.class)
public class WebViewActivityTest {
    private static final String PAGE = "http://127.0.0.1:18080/mt/wxga/policy_4.html";
    private WebViewActivity activity;
    private WebView web;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", PAGE);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webMain);
        // ShadowShareAction keeps its notes in static fields, which outlive each test instance, so
        // url is reset here; title is only read after url has been checked.
        ShadowShareAction.url = null;
    }

    private void link(String url) {
        // Plays a link tap through the client, then drains the looper so dialogs, loads or
        // activity starts the screen posts have happened before the caller checks them.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void loadsTheGivenPageAndFollowsItsLinks() {
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The screen appends its marker, with a leading space, to the WebView's own agent string.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" AnyHealth/4.0"));

        link("http://127.0.0.1:18080/mt/wxga/policy_5.html");
        assertEquals("http://127.0.0.1:18080/mt/wxga/policy_5.html", shadowOf(web).getLastLoadedUrl());

        link("tel:110");    // a phone link goes to the dialler, and the page stays
        assertEquals("http://127.0.0.1:18080/mt/wxga/policy_5.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(Uri.parse("tel:110"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void showLinkShowsTheMessageAndKeepsThePage() throws Exception {
        // Commands come as links on the sfmt scheme: cmd names the action and desc carries
        // URL-encoded text, which the dialog must show decoded.
        link("sfmt://?cmd=show&desc=" + URLEncoder.encode("已保存", "utf-8"));
        assertEquals("信息", shadowOf(dialog()).getTitle().toString());
        assertEquals("已保存", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // show only informs: confirming it leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void completeLinkClosesWithRefreshOnceConfirmed() throws Exception {
        link("sfmt://?cmd=complete&desc=" + URLEncoder.encode("提交成功", "utf-8"));
        assertEquals("提交成功", shadowOf(dialog()).getMessage().toString());
        // complete waits for the user: nothing finishes before OK.
        assertFalse(activity.isFinishing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // getIntExtra's default of 0 makes a missing IsRefresh extra fail this check.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("IsRefresh", 0));
    }

    @Test
    public void exitLinkClosesTheScreenAndAnAdsPageGoesOnToTheMainScreen() {
        link("sfmt://?cmd=exit");
        assertTrue(activity.isFinishing());
        // Without backTMain, exit finishes the screen and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // as AdvActivity opens the page of a tapped ad
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", PAGE).putExtra("backTMain", true);
        // A second screen in the same test; activity and web are replaced so that link() acts on
        // it.
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.webMain);
        link("sfmt://?cmd=exit");
        assertTrue(activity.isFinishing());
        // With backTMain true, exit also starts MainActivity, checked by its class name.
        assertEquals("wxga.lanroren.cn.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharesThePageThroughUmengOnceStorageIsAllowed() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "基金会政策");
        // A finished page makes the screen load a javascript: URL that calls getHtmlValue on the
        // local_obj bridge, so it shows up as the last loaded address.
        client.onPageFinished(web, PAGE);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.getHtmlValue("));
        TextView share = activity.findViewById(R.id.txtContent);
        // The share label stays empty until the page answers through the bridge.
        assertEquals("", share.getText().toString());

        // the page answers with its description and icon (not served: the app's logo is the thumbnail)
        ((WebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("local_obj")).getHtmlValue("政策说明", "icon.png");
        // Idling runs whatever the bridge call posted to the main thread before the label is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享", share.getText().toString());

        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap alone shares nothing: url stays null until the permission request is answered.
        assertNull(ShadowShareAction.url);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Answers with request code 8 and two grants, in the order the permissions were asked.
        activity.onRequestPermissionsResult(8, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, ShadowShareAction.url);
        // The share carries the page address and the title from the chrome client, not the
        // description the bridge passed.
        assertEquals("基金会政策", ShadowShareAction.title);
    }

    @Test
    public void aFailedPageLoadShowsTheErrorAndClosesOnOk() {
        // API 23+ reports a page that fails to load through the request form
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            // The failed request is the main page itself, not a sub-resource of it.
            public android.net.Uri getUrl() { return android.net.Uri.parse(PAGE); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // The dialog is expected to show the error's description text, not its code.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new android.webkit.WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming this error closes the screen, unlike the dialog of the show command.
        assertTrue(activity.isFinishing());
    }
}
