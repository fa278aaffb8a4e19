/*
 * Fetches a resume PDF over HTTP into a fixed file in the app cache and renders a page of a PDF
 * file into a bitmap. downloadResume checks the status, size, minimum length and PDF signature
 * before returning the file. That file can then be passed to renderFirstPage for a preview. Each
 * download overwrites the same file.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ResumeFiles {
    public static File downloadResume(Context context, String url) throws IOException {
        // Only strings starting with "http" pass, which admits both http and https. A null url
        // also fails here.
        if (url == null || !url.startsWith("http")) {
            throw new IllegalArgumentException("Resume URL unavailable");
        }
        File dir = new File(context.getCacheDir(), "resume_share");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("Resume directory unavailable");
        }
        // One fixed name opened without append, so each download truncates and replaces the
        // previous file.
        File out = new File(dir, "qazvinjobs-professional-resume.pdf");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(90000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Accept", "application/pdf");
            conn.setRequestProperty("User-Agent", "QazvinJobs-Android");
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("Resume download failed: " + code);
            }
            String type = conn.getContentType();
            try (BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                 FileOutputStream output = new FileOutputStream(out, false)) {
                byte[] buffer = new byte[32768];
                long total = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    total += read;
                    // The 20 MiB cap (20,971,520 bytes) is checked after each chunk is written,
                    // and exceeding it aborts with an exception.
                    if (total > 20L * 1024L * 1024L) {
                        throw new IllegalStateException("Resume file too large");
                    }
                }
                output.flush();
            }
            // Bodies under 1024 bytes are rejected, including an empty one.
            if (!out.isFile() || out.length() < 1024L) {
                throw new IllegalStateException("Resume PDF is empty");
            }
            // A declared type containing "pdf", or a null type, skips the sniff. Any other type
            // requires the first four bytes to read %PDF.
            if (type != null && !type.toLowerCase().contains("pdf")) {
                try (BufferedInputStream sniffStream = new BufferedInputStream(new FileInputStream(out))) {
                    byte[] header = new byte[4];
                    if (sniffStream.read(header) != 4
                            || header[0] != '%' || header[1] != 'P'
                            || header[2] != 'D' || header[3] != 'F') {
                        throw new IllegalStateException("Server did not return a PDF");
                    }
                }
            }
            return out;
        } finally {
            if (conn != null) {
                // Runs on success and after every exception above, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }

    public static Bitmap renderFirstPage(File pdfFile, int targetWidth) throws IOException {
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            if (renderer.getPageCount() == 0) {
                throw new IllegalStateException("Empty resume PDF");
            }
            try (PdfRenderer.Page page = renderer.openPage(0)) {
                // Width is at least 360 and height keeps the page's aspect ratio. For a 612x792
                // page with targetWidth 300, width becomes 360 and height round(792/612*360) =
                // 466.
                int width = Math.max(360, targetWidth);
                int height = Math.max(1, Math.round((float) page.getHeight() / (float) page.getWidth() * width));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // A new ARGB_8888 bitmap starts transparent, so it is filled white before the page
                // content is drawn over it.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            }
        }
    }
}
