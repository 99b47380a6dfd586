/*
 * Opens PdfRendererActivity on a PDF the test writes and checks paging. The txtPage counter reads
 * page/total; btnPrevious is disabled on the first page and btnNext on the last. Clicks past
 * either end change nothing, and imgOpe finishes the screen. A path with no file behind it makes
 * the screen finish with a toast instead. ShadowPdfRenderer takes the page count from the written
 * file's /Count.
 */
package cn.lanroren.control.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.control.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric has no PDF engine (PdfRenderer's pdfium side and ParcelFileDescriptor.detachFd don't run
 * there), so ShadowPdfRenderer stands in for the renderer: it counts the pages of the file the test writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PdfRendererActivityTest {

    @Test
    public void pagesForwardAndBackWithTheCounterFollowing() throws IOException {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        writePdf(pdf, 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfRendererActivity.class);
        // The activity reads the file path from the "sPDFAddress" extra.
        intent.putExtra("sPDFAddress", pdf.getPath());
        PdfRendererActivity activity = Robolectric.buildActivity(PdfRendererActivity.class, intent).setup().get();
        TextView counter = activity.findViewById(R.id.txtPage);
        Button previous = activity.findViewById(R.id.btnPrevious);
        Button next = activity.findViewById(R.id.btnNext);

        // Pages are counted from 1 on screen, so the first of three reads "1/3".
        assertEquals("1/3", counter.getText().toString());
        assertFalse(previous.isEnabled());
        next.performClick();
        next.performClick();
        assertEquals("3/3", counter.getText().toString());
        assertFalse(next.isEnabled());
        assertTrue(previous.isEnabled());
        next.performClick(); // past the last page: ignored
        assertEquals("3/3", counter.getText().toString());
        previous.performClick();
        assertEquals("2/3", counter.getText().toString());
        assertTrue(next.isEnabled());
        previous.performClick();
        assertEquals("1/3", counter.getText().toString());
        assertFalse(previous.isEnabled());

        activity.findViewById(R.id.imgOpe).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A minimal PDF: catalog, one page tree with /Count pages, empty pages, and its cross-reference table. */
    private static void writePdf(File file, int pages) throws IOException {
        StringBuilder kids = new StringBuilder();
        // objects[i] becomes PDF object i + 1. The catalog is object 1, the page tree is object 2
        // and the pages start at object 3. For three pages that gives five objects and Kids "3 0 R
        // 4 0 R 5 0 R".
        String[] objects = new String[2 + pages];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            objects[2 + i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] >>";
        }
        // The page tree is filled in after the loop because its Kids list is only complete then.
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // One entry per object plus the free entry 0, so six entries for three pages. Each in-use
        // entry is the 10-digit offset where its object starts, taken before the object is
        // appended.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // startxref must give the offset of the xref keyword, and /Size counts entry 0 as well.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // US-ASCII writes one byte per char, so offsets counted in chars are byte offsets.
            out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void aFileThatCannotBeOpenedClosesTheScreenWithAToast() {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.pdf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfRendererActivity.class);
        intent.putExtra("sPDFAddress", missing.getPath());

        PdfRendererActivity activity = Robolectric.buildActivity(PdfRendererActivity.class, intent).setup().get();
        // Idling runs work posted during setup before the finish and the toast are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文件打开失败"));
    }
}
