/*
 * Feeds CaptureActivity preview frames by hand. A frame carrying a QR code made by EncodingHandler
 * must finish the screen with RESULT_OK and the decoded text. A frame without a code must leave it
 * scanning.
 */
package cn.lanroren.control.qrcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import cn.lanroren.control.qrcode.encoding.EncodingHandler;

/** The camera is Robolectric's; the test hands the screen preview frames (NV21) itself. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Builds an NV21 frame the size of the preview: width*height luma bytes followed by half as
     * many chroma bytes, so 640x480 needs 460800 bytes. Every byte starts at 0xEB. When a picture
     * is given, the low (blue) byte of each pixel is copied into the luma plane at the same x and
     * y, placing the code in the top-left corner. Null leaves a uniform frame with no code.
     */
    private static byte[] frame(Camera.Size size, Bitmap picture) {
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xEB);
        if (picture != null) {
            for (int y = 0; y < picture.getHeight(); y++)
                for (int x = 0; x < picture.getWidth(); x++)
                    nv21[y * size.width + x] = (byte) (picture.getPixel(x, y) & 0xFF);
        }
        return nv21;
    }

    @Test
    public void aCodeFromEncodingHandlerIsReturnedAsTheResult() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        // The code is as wide as the shorter preview side, so it fits inside the frame.
        Bitmap code = EncodingHandler.createQRCode("G999G-20240001", Math.min(size.width, size.height));

        // The camera argument is null, and the result is read from the activity's state right
        // after the call returns.
        activity.onPreviewFrame(frame(size, code), null);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("G999G-20240001", shadow.getResultIntent().getExtras().getString("result"));
    }

    @Test
    public void aFrameWithoutACodeKeepsScanning() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera.Size size = Camera.open().getParameters().getPreviewSize();

        activity.onPreviewFrame(frame(size, null), null);

        assertFalse(activity.isFinishing());
    }
}
