// Stand-in for pdfium-android's native PDF renderer (its .so files do not load under Robolectric): plain Java, no drawing.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only the members the PDF view calls. The page count is read from the document's own page
 * objects (or, when they sit in compressed object streams, the page tree's /Count); every page is
 * A4 and renders as a white page.
 */
public class PdfiumCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final int A4_WIDTH_POINTS = 595;
    private static final int A4_HEIGHT_POINTS = 842;

    private final int dpi;
    private final Map<PdfDocument, Integer> pageCounts = new WeakHashMap<>();

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PdfDocument document = open(readAll(new FileInputStream(fd.getFileDescriptor())));
        document.parcelFileDescriptor = fd;
        return document;
    }

    private PdfDocument open(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF document");
        }
        int count = 0;
        Matcher pages = PAGE.matcher(text);
        while (pages.find()) {
            count++;
        }
        if (count == 0) {
            Matcher counts = COUNT.matcher(text);
            while (counts.find()) {
                count = Math.max(count, Integer.parseInt(counts.group(1)));
            }
        }
        if (count == 0) {
            throw new IOException("PDF document has no pages");
        }
        PdfDocument document = new PdfDocument();
        synchronized (pageCounts) {
            pageCounts.put(document, count);
        }
        return document;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (pageCounts) {
            Integer count = pageCounts.get(doc);
            return count == null ? 0 : count;
        }
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return new Size(A4_WIDTH_POINTS * dpi / 72, A4_HEIGHT_POINTS * dpi / 72);
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (pageCounts) {
            pageCounts.remove(doc);
        }
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException ignored) {
            }
            doc.parcelFileDescriptor = null;
        }
    }
}
