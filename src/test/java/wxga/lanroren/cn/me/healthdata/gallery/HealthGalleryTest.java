/*
 * Takes a member's health photo through HealthGalleryActivity and UploadIMGActivity: capture,
 * naming and upload, listing, opening the viewer and deleting after confirmation. The camera and
 * viewer never run. The test writes the JPEG the gallery asked for and reads the intents the
 * screens start, building the next screen from them. photos counts the member's rows in the
 * "healthPhotos" table, so each step is checked against the store as well as against the list.
 */
package wxga.lanroren.cn.me.healthdata.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.control.gallery.ViewIMGAty;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;

@RunWith(RobolectricTestRunner.class)
public class HealthGalleryTest {

    /**
     * Counts rows whose login matches; every row in the table is expected to carry a login string.
     */
    private static int photos(String login) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : store().table("healthPhotos").entrySet()) {
            if (e.getValue().getAsJsonObject().get("login").getAsString().equals(login)) n++;
        }
        return n;
    }

    @Test
    public void takeUploadListViewAndDeleteAPhoto() throws Exception {
        logIn("hd-gallery");
        // Granting these permissions and marking external storage as mounted lets the gallery
        // reach the camera and the photo folder during the run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage card
        HealthGalleryActivity gallery = show(Robolectric.buildActivity(HealthGalleryActivity.class));
        ListView list = gallery.findViewById(R.id.lvPiclst);
        // An empty gallery shows either its empty-text view or an adapter with no rows, so either
        // condition ends the wait.
        until(() -> gallery.findViewById(R.id.txtLstempty).isShown() || list.getAdapter().getCount() == 0);

        // the camera writes the photo where the screen asked for it
        gallery.findViewById(R.id.imgOpe).performClick();
        Intent capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The path joins Constant.HealthPIC, the static photoName the screen chose and ".image".
        // Writing a 40x30 JPEG there gives the upload a non-empty file, as the camera would.
        try (FileOutputStream out = new FileOutputStream(Constant.HealthPIC + HealthGalleryActivity.photoName + ".image")) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        // The capture intent is still queued as a started activity and is taken off first, so the
        // wait below sees only what the result handling starts.
        shadowOf(gallery).getNextStartedActivity(); // the camera
        until(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        // Handling the capture result starts UploadIMGActivity, and its intent is reused to build
        // that screen.
        Intent uploadIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(UploadIMGActivity.class.getName(), uploadIntent.getComponent().getClassName());

        // named and uploaded through the image channel, then registered (2062)
        UploadIMGActivity upload = show(Robolectric.buildActivity(UploadIMGActivity.class, uploadIntent));
        // An upload without a name is refused with the PicName_Require toast, and the screen stays
        // open.
        upload.findViewById(R.id.rb_Upload).performClick();
        assertTrue(toasted(upload.getString(R.string.PicName_Require)));
        ((EditText) upload.findViewById(R.id.etPicName)).setText("体检单");
        upload.findViewById(R.id.rb_Upload).performClick();
        until(upload::isFinishing);
        assertEquals(1, photos("hd-gallery"));
        JsonObject row = null;
        for (Map.Entry<String, JsonElement> e : store().table("healthPhotos").entrySet()) {
            if (e.getValue().getAsJsonObject().get("login").getAsString().equals("hd-gallery")) row = e.getValue().getAsJsonObject();
        }
        // MID ties the row to the uploaded bytes, kept in the store's files as "media-" plus MID.
        // DJSJ holds today's date in day's yyyy-MM-dd form.
        String mid = row.get("MID").getAsString();
        assertTrue(new File(store().files(), "media-" + mid).length() > 0);
        assertEquals(day(0), row.get("DJSJ").getAsString());

        // listed (2061) and viewed from the media channel
        gallery.onResume();
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("体检单", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtPICMC)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ViewIMGAty.class.getName(), view.getComponent().getClassName());
        // The viewer gets a one-element UrlPath array pointing at Media_URL with the photo's MID
        // as id.
        assertEquals(Constant.Media_URL + "?id=" + mid, view.getStringArrayExtra("UrlPath")[0]);

        // deleted after confirming (2063)
        list.getAdapter().getView(0, null, list).findViewById(R.id.rlDelete).performClick();
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> toasted("删除成功"));
        // After the confirmed delete, both the list and the member's rows in the store are empty.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, photos("hd-gallery"));
    }
}
