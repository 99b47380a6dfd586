/*
 * Tests photo punches: photos are picked from the gallery into the editor's grid, the punch is
 * posted with its text, and the test checks the stored row and uploaded media, then follows the
 * detail and share screens. A second test checks the editor's refusals in turn: nothing filled,
 * text with no photo, and a photo with no text. The pick helper taps the grid's trailing add cell
 * and the menu's pick button, then answers the gallery intent with a generated PNG, so each call
 * adds one photo.
 */
package wxga.lanroren.cn.modules.punchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.modules.punchcard.DietPunchTest.text;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.day;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.popup;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.until;
import static wxga.lanroren.cn.modules.punchcard.PunchCardTesting.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoPunchTest {
    @After
    public void closeDialogs() {
        PunchCardTesting.closeDialogs();
    }

    /** Taps the "+" cell, "pick photo" in the menu, and picks a photo file in the gallery. */
    static void pick(PhotoPunchCardActivity editor, String name) throws Exception {
        // Camera and storage permissions are granted on the application before the tap, so the
        // picker does not depend on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView grid = editor.findViewById(R.id.gvAddTZPIC);
        // The add cell is always last: with one photo already picked, the grid has 2 cells and
        // position 1 is tapped.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        // The gallery request must be ACTION_GET_CONTENT, and it is answered with a file Uri of a
        // fresh PNG named after the pick.
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(name))));
    }

    @Test
    public void pickUploadPostOpenTheDetailAndShare() throws Exception {
        logIn("pc-photo");
        PunchCardActivity page = punchPage(new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class));
        // A new member's intake shows 0 once the page has its first answer.
        until(() -> "0".equals(text(page, R.id.txtSSRL)));
        page.findViewById(R.id.rel_foodrecord_photo).performClick();
        PhotoPunchCardActivity editor = Robolectric.buildActivity(PhotoPunchCardActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        pick(editor, "lunch1");
        pick(editor, "lunch2");
        assertEquals(3, ((GridView) editor.findViewById(R.id.gvAddTZPIC)).getAdapter().getCount()); // two photos and "+"
        ((EditText) editor.findViewById(R.id.edText)).setText("午餐 清蒸鱼");
        editor.findViewById(R.id.txtContent).performClick();
        // The editor finishes only after its upload and post, so waiting on isFinishing waits for
        // both.
        until(editor::isFinishing);

        // the punch (3253) holds both uploaded photos
        Intent infoIntent = shadowOf(editor).getNextStartedActivity();
        // The editor started other activities earlier, such as the gallery, so intents are drained
        // until the detail screen's turns up.
        while (!infoIntent.getComponent().getClassName().equals(PhotoPunchCardInfoActivity.class.getName())) {
            infoIntent = shadowOf(editor).getNextStartedActivity(); // past the gallery's
        }
        // DKID on the detail intent is the new punch's key in the photoPunches table; if it were
        // missing, the default 0 would find no row.
        JsonObject stored = row("photoPunches", String.valueOf(infoIntent.getIntExtra("DKID", 0)));
        assertEquals("午餐 清蒸鱼", stored.get("WBNR").getAsString());
        assertEquals(2, stored.getAsJsonArray("TPList").size());
        // TPList holds media ids, and the second id must be a key of the media table.
        assertTrue(service.store().table("media").has(stored.getAsJsonArray("TPList").get(1).getAsString()));

        // its detail (3252) with the points of the day's first punch
        PhotoPunchCardInfoActivity info = Robolectric.buildActivity(PhotoPunchCardInfoActivity.class, infoIntent).setup().get();
        until(() -> text(info, R.id.txt_WBNR).contains("午餐 清蒸鱼"));
        // A punch made today gets a title beginning with 今天.
        assertTrue(text(info, R.id.txtTitle).startsWith("今天 "));
        assertEquals(2, ((GridView) info.findViewById(R.id.gvTP)).getAdapter().getCount());
        // The points popup shows on the detail of the day's first punch, and it is closed before
        // the share tap.
        assertTrue(((TextView) popup(info).findViewById(R.id.tvContent)).getText().toString().contains("本次奖励积分: 10积分"));
        popup(info).findViewById(R.id.imgCancel).performClick();

        // the share screen
        info.findViewById(R.id.txtContent).performClick();
        SharePhotoPunchCardInfoActivity share = Robolectric.buildActivity(SharePhotoPunchCardInfoActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("午餐 清蒸鱼", text(share, R.id.txt_WBNR));
        share.findViewById(R.id.txtContent).performClick();
        // The share reports success only through a toast, which the test waits for.
        until(() -> "QQ 分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPhotoPunchNeedsTextAndAPhoto() throws Exception {
        logIn("pc-photo0");
        // RQ set to today and Type 1 open the editor directly, without the punch page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPunchCardActivity.class)
                .putExtra("RQ", day(0)).putExtra("Type", 1);
        PhotoPunchCardActivity editor = Robolectric.buildActivity(PhotoPunchCardActivity.class, intent).setup().get();
        editor.findViewById(R.id.txtContent).performClick();
        // With neither text nor photo, the combined message shows.
        assertEquals("请完善照片及运动情况", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edText)).setText("跑步");
        editor.findViewById(R.id.txtContent).performClick();
        // Text alone is refused for want of a photo.
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edText)).setText("");
        pick(editor, "run");
        editor.findViewById(R.id.txtContent).performClick();
        // A photo with no text is refused as well.
        assertEquals("请描述您的运动情况", ShadowToast.getTextOfLatestToast());
        assertFalse(DietPunchTest.busy(editor)); // nothing uploaded
    }
}
