/*
 * Robolectric shadows for PdfRenderer and PdfRenderer.Page, registered through @Config in the
 * activity test. The renderer's constructor parses the file once and keeps the page count and
 * size. openPage and ShadowPage.close share the renderer's open field, so each page must be closed
 * before the next opens. The empty close and finalize bodies stop the real native code from
 * running.
 */
package cn.lanroren.control.gallery;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support: Robolectric has no PDF engine, so this reads the page count from the file's page tree
 * (the largest /Count, i.e. the root's) and the size from its first /MediaBox, and renders blank pages.
 * Like the real renderer it allows one open page at a time and refuses indexes outside the document.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer real;
    private int pageCount;
    /**
     * Kept when no /MediaBox in the file matches the pattern.
     */
    private int width = 612, height = 792;
    private ShadowPage open;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The array is the descriptor's full size, so readFully reads the file whole or throws
        // EOFException.
        byte[] bytes = new byte[(int) input.getStatSize()];
        // Not closed: the stream shares the descriptor that the caller closes.
        new DataInputStream(new FileInputStream(input.getFileDescriptor())).readFully(bytes);
        // ISO-8859-1 maps each byte to one char, so binary content never fails to decode and the
        // regexes see keywords as written.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        Matcher count = Pattern.compile("/Count\\s+(\\d+)").matcher(text);
        while (count.find()) {
            // Every /Count is scanned and the largest kept, since the root's count covers all
            // nested trees; a three-page file gives 3.
            pageCount = Math.max(pageCount, Integer.parseInt(count.group(1)));
        }
        // Checked after the scan, so a file with no /Count (pageCount still 0) is refused like a
        // non-PDF.
        if (!text.startsWith("%PDF-") || pageCount == 0) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // Only the first box that starts at 0 0 is read, and its next two numbers become the size:
        // [0 0 200 300] gives 200 by 300.
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)").matcher(text);
        if (box.find()) {
            width = Integer.parseInt(box.group(1));
            height = Integer.parseInt(box.group(2));
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (open != null) throw new IllegalStateException("Current page not closed");
        if (index < 0 || index >= pageCount) throw new IllegalArgumentException("Invalid page index");
        // The Page is built through its (PdfRenderer, int) constructor, which the empty shadow
        // constructor replaces. That is why renderer and index are set on the extracted shadow
        // here.
        PdfRenderer.Page page = Shadow.newInstance(PdfRenderer.Page.class,
                new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {real, index});
        open = Shadow.extract(page);
        open.renderer = this;
        open.index = index;
        return page;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void finalize() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer renderer;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return renderer.width;
        }

        @Implementation
        protected int getHeight() {
            return renderer.height;
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            bitmap.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
            // Clearing open is what lets the renderer's next openPage succeed.
            renderer.open = null;
        }

        @Implementation
        protected void finalize() {
        }
    }
}
