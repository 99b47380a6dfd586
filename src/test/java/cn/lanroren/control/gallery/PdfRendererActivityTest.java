package cn.lanroren.control.gallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Robolectric has no PDF engine: PdfRenderer's pdfium side and its ParcelFileDescriptor.detachFd
 * do not run there, so paging cannot be driven here. What runs is the open-failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfRendererActivityTest {

    @Test
    public void aFileThatCannotBeOpenedClosesTheScreenWithAToast() {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.pdf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfRendererActivity.class);
        intent.putExtra("sPDFAddress", missing.getPath());

        PdfRendererActivity activity = Robolectric.buildActivity(PdfRendererActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文件打开失败"));
    }
}
