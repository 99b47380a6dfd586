/*
 * Plays the web page's part against the bridge WebView screen. Calls go into the AndroidBridge
 * JavaScript interface with a handler name, data and a callback id. Each answer is read back from
 * the last URL the WebView loaded, a javascript call that hands the callback id and data to the
 * page. Tests cover the session guid with and without a login through the dialog, the org serial,
 * a picked picture sent as Base64, sharing, closing, and the push-message intent resolving to this
 * screen.
 */
package wxga.lanroren.cn.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.BridgeWebView.BridgeWebView;
import cn.lanroren.notify.util.Notify_Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import standin.StandInService;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.util.ShareUtil;

/** Robolectric's WebView runs no JavaScript: the test makes the page's bridge calls and reads the answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowShareAction.class)
public class BridgeWebViewActivityTest {
    private static final String PAGE = "http://127.0.0.1:18080/mt/jkpg/index.html";
    /**
     * Prefix of the URL with which the screen answers a call; answered and answer look for it.
     */
    private static final String ANSWER = "javascript:WebViewJavascriptBridge._handleResponse(";
    private ShareUtil prefs;
    private BridgeWebViewActivity activity;
    private BridgeWebView web;
    private BridgeWebView.Bridge page;

    @Before
    public void setUp() {
        // Same preferences file as Session.prefs, read and written through the app's own
        // ShareUtil.
        prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "WXGAhealth");
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeWebViewActivity.class).putExtra("url", PAGE);
        activity = Robolectric.buildActivity(BridgeWebViewActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.webView);
        page = (BridgeWebView.Bridge) shadowOf(web).getJavascriptInterface("AndroidBridge");
    }

    private void call(String handler, String data, String callbackId) {
        page.send(handler, data, callbackId);
        // Idling the main looper runs the work the handler posts, so the answer is loaded before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean answered() {
        // Before any answer, the last loaded URL is still the page itself.
        return shadowOf(web).getLastLoadedUrl().startsWith(ANSWER);
    }

    /** The answer that the page's call got back. */
    private String answer(String callbackId) throws Exception {
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, answered());
        // The text between the prefix and the last two characters is wrapped in brackets and
        // parsed as a JSON array: the callback id, then the data.
        JSONArray args = new JSONArray("[" + js.substring(ANSWER.length(), js.length() - 2) + "]");
        assertEquals(callbackId, args.getString(0));
        return args.getString(1);
    }

    private Dialog loginDialog(String user, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etUserName)).setText(user);
        ((EditText) dialog.findViewById(R.id.etPWD)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        return dialog;
    }

    @Test
    public void pageGetsTheSessionGuidAndTheOrgSerial() throws Exception {
        prefs.setStringValue("guid", "6f1c2b");
        open();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // getGUID with false only asks for the stored guid and gets it back unchanged.
        call("getGUID", "false", "cb_1");
        assertEquals("6f1c2b", answer("cb_1"));
        call("getORGSN", "", "cb_2");
        assertEquals("WXGA0001", answer("cb_2"));
    }

    @Test
    public void aBodyCheckMessageOpensItsReportHere() {
        // as the push message's "tjbg" button and notification click start it
        Intent intent = new Intent(Notify_Constants.BridgeWebView).putExtra("url", PAGE).putExtra("PageTitle", 1);
        // Resolving the action through the package manager checks the manifest's intent filter,
        // which the push message relies on.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(BridgeWebViewActivity.class.getName(), target.activityInfo.name);
    }

    @Test
    public void withoutSessionThePageMayLogInThroughTheDialog() throws Exception {
        StandInService service = StandInService.start();
        open();
        call("getGUID", "false", "cb_1");
        // Without a session and with false, the call neither answers nor asks to log in.
        assertFalse(answered());
        assertEquals(null, ShadowDialog.getLatestDialog());

        call("getGUID", "true", "cb_2");
        Dialog dialog = loginDialog("zhangwei", "123456");
        Reply.until(() -> answered());

        String guid = answer("cb_2");
        assertEquals(guid, prefs.getStringValue("guid", ""));
        assertEquals("zhangwei", service.account(guid).get("login").getAsString());
        // A successful login stores the new guid and an expiry in the future.
        assertTrue(prefs.getLongValue("exptime", 0) > System.currentTimeMillis());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyOrRefusedLoginGivesThePageNoGuid() {
        StandInService.start();
        open();
        call("getGUID", "true", "cb_1");
        Dialog dialog = loginDialog("", "");
        // Empty fields are refused at once, without waiting, and the dialog stays open for the
        // next try.
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());

        loginDialog("zhangwei", "654321");
        Reply.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        // A refused login closes the dialog and leaves the page without an answer or a guid.
        assertFalse(dialog.isShowing());
        assertFalse(answered());
        assertEquals("", prefs.getStringValue("guid", ""));
    }

    @Test
    public void uploadPicHandsThePickedPictureToThePageAsBase64() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meal.png");
        // A blank 300 by 200 PNG is written to the cache directory and later returned as the
        // picked file.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        open();
        call("uploadPic", "{\"maxlength\":960}", "cb_1");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picked file comes back as the result of the ACTION_GET_CONTENT request, as a gallery
        // would return it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject image = new JSONObject(answer("cb_1"));
        assertEquals(0, image.getInt("code"));
        assertEquals(".png", image.getString("info"));
        assertEquals("base64", image.getString("type"));
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.getString("bitmapBase64"))));
        assertNotNull(sent);
        // With maxlength 960 the 300-pixel width comes back unchanged.
        assertEquals(300, sent.getWidth());
    }

    @Test
    public void pageSharesTheAppAndClosesTheScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        // Cleared first so the value checked next can only come from this share call;
        // ShadowShareAction is installed by the Config annotation.
        ShadowShareAction.url = null;
        call("share", "", "cb_1");
        assertEquals("https://www.health-app.example/down/Health.aspx", ShadowShareAction.url);

        call("finish", "", "cb_2");
        assertTrue(activity.isFinishing());
    }
}
