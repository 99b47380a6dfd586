/*
 * Checks in Robolectric that ExternalH5WebViewActivity loads the address given as the "url" extra
 * and answers the page's file inputs. Each test plays the page's side by calling the WebView's
 * chrome client directly. A photo menu popup then stands between the request and the system
 * picker. Every value the page's chooser callback gets is appended to one list, so the tests count
 * the answers and read them in order.
 */
package wxga.lanroren.cn.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class ExternalH5WebViewActivityTest {
    /** An address as 4030 hands it to MedicalServiceActivity. */
    private static final String PAGE = "https://h5.partner.example/consult?entrance_type=free_ask";
    private ExternalH5WebViewActivity activity;
    private WebView web;
    /**
     * One entry per callback call, null answers included; JUnit builds a new test instance for
     * each test, so the list starts empty every time.
     */
    private final List<Uri[]> chosen = new ArrayList<>();

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalH5WebViewActivity.class).putExtra("url", PAGE);
        // setup() runs the create-to-resume lifecycle, so the page load the tests check has
        // already been requested when this returns.
        activity = Robolectric.buildActivity(ExternalH5WebViewActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.webMain);
    }

    /** The page's file input asks for a file: the photo menu shows. */
    private PopupWindow chooseFile() {
        // The params argument is null, so the test passes only while the screen reads nothing from
        // it before it shows its menu.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        }, null);
        // Takes the newest popup the application showed, so this relies on the menu being the last
        // popup opened by the request.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void loadsThePageAndHandsAPickedFileToItsChooser() {
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        PopupWindow menu = chooseFile();
        menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri photo = Uri.parse("content://media/external/images/media/42");
        // The gallery's answer is one content Uri in the result's data; the looper is then drained
        // so that work the screen posts from the result has run before the checks.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[]{photo}, chosen.get(0));
        assertFalse(menu.isShowing());
    }

    @Test
    public void closingTheMenuOrCancellingThePickerAnswersNoFile() {
        // Cancel answers the waiting callback with null at once, without a looper drain.
        chooseFile().getContentView().findViewById(R.id.btn_cancel).performClick();
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));

        // Same screen, second request: the list already holds the earlier null, so this answer is
        // expected at index 1.
        chooseFile().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled picker with no data must also end in a null answer, not leave the page's
        // chooser waiting.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));
    }
}
