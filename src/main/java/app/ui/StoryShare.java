/*
 * Renders a job as a 1080 by 1920 JPEG story image and sends it to other apps. buildStoryImage
 * downloads the job image or company logo and paints a cover image, gradients and a label pill. It
 * then draws a white card with the wrapped title and details, a call-to-action button and a
 * footer, and writes one cache file that each call overwrites. shareStory takes a content Uri for
 * that file and tries the Instagram story intent before a generic chooser.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ir.qazvinjobs.mobile.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class StoryShare {
    /**
     * This executor has a single worker thread, so tasks submitted here run one after another in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * WIDTH is both the canvas width and the cover width. Wrapped text is right-aligned at x 945
     * and limited to 840 px, so it spans from x 945 leftward to x 105.
     */
    private static final int WIDTH = 1080;
    private static final int CONTENT_RIGHT_EDGE = 945;
    private static final float MAX_LINE_WIDTH = 840f;

    public static void drawRoundedRect(Canvas canvas, float left, float top, float width, float height, float radius, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(left, top, left + width, top + height), radius, radius, paint);
    }

    public static void drawAlignedText(Activity activity, Canvas canvas, String text, float x, float y, float textSizePx, int color, boolean bold, Paint.Align align) {
        Paint paint = createTextPaint(activity, textSizePx, color, bold, align);
        // Null text is drawn as an empty string instead of failing.
        canvas.drawText(text != null ? text : "", x, y, paint);
    }

    /**
     * Packs whitespace-separated words greedily into lines no wider than MAX_LINE_WIDTH and draws
     * each line at x 945. It returns startY plus lineHeight for each drawn line; for example,
     * three lines from 1133 with height 78 return 1367.
     */
    public static float drawWrappedText(Canvas canvas, String text, Paint paint, float startY, float lineHeight, int maxLines) {
        List<String> lines = new ArrayList<>();
        String line = "";
        String value = text != null ? text : "";
        // Null or blank text splits into a single empty word, which never becomes a line, so
        // nothing is drawn and startY is returned.
        String[] words = value.trim().split("\\s+");
        for (String word : words) {
            String test = line.isEmpty() ? word : line + " " + word;
            // A single word wider than the limit is never split; it takes its own line and
            // overflows.
            if (!line.isEmpty() && paint.measureText(test) > MAX_LINE_WIDTH) {
                lines.add(line);
                line = word;
            } else {
                line = test;
            }
        }

        if (!line.isEmpty()) {
            lines.add(line);
        }
        // Extra lines are cut, and the last kept line loses whole trailing words until it fits
        // with an ellipsis. A one-word last line keeps its word and may overflow. maxLines must be
        // at least 1 whenever the text is not blank.
        if (lines.size() > maxLines) {
            lines = new ArrayList<>(lines.subList(0, maxLines));
            String last = lines.get(maxLines - 1);
            while (paint.measureText(last + "…") > MAX_LINE_WIDTH && last.contains(" ")) {
                last = last.substring(0, last.lastIndexOf(' '));
            }
            lines.set(maxLines - 1, last + "…");
        }

        float y = startY;
        for (String item : lines) {
            canvas.drawText(item, CONTENT_RIGHT_EDGE, y, paint);
            y += lineHeight;
        }

        return y;
    }

    public static Paint createTextPaint(Activity activity, float textSizePx, int color, boolean bold, Paint.Align align) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTextSize(textSizePx);
        paint.setColor(color);
        paint.setTextAlign(align);
        // The default typeface is used when the palette returns no font.
        Typeface font = bold ? ColorPalette.getBoldFont(activity) : ColorPalette.loadBaseFont(activity);
        paint.setTypeface(font != null ? font : Typeface.DEFAULT);
        return paint;
    }

    public static File buildStoryImage(Activity activity, JSONObject job) throws IOException {
        // The download and the file write both block the calling thread until they finish.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ColorPalette.cardColor);
        String imageUrl = job.optString("image_url", "");
        // The company logo is used when image_url is missing or blank.
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            imageUrl = job.optString("company_logo_url", "");
        }

        Bitmap remote = null;
        if (imageUrl != null && !imageUrl.trim().isEmpty()) {
            HttpURLConnection conn = null;
            // Any connection or decode failure, including a timeout of 6 s to connect or 12 s to
            // read, leaves remote null, so the bundled background is used instead.
            try {
                conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(12000);
                conn.setUseCaches(true);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Accept", "image/avif,image/webp,image/*,*/*;q=0.8");
                conn.setRequestProperty("User-Agent", "Karnama-Android/10.9.6");
                try (InputStream input = new BufferedInputStream(conn.getInputStream())) {
                    remote = BitmapFactory.decodeStream(input);
                }
            } catch (Exception ignored) {
                remote = null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // The bundled background is decoded even when a remote image is drawn, and it is recycled
        // at the end in either case.
        Bitmap bundledBackground = BitmapFactory.decodeResource(activity.getResources(), R.drawable.story_bg);
        if (remote != null) {
            // A remote image covers only the top 1040 px. The gradient from y 600 to 1110 fades it
            // into the card color, and rows 540 to 600 get the clamped, fully transparent start
            // color.
            drawCoverImage(canvas, remote, 1040, 8);
            Paint fade = new Paint(Paint.ANTI_ALIAS_FLAG);
            fade.setShader(new LinearGradient(0, 600, 0, 1110, new int[]{Color.argb(0, 20, 38, 63), ColorPalette.cardColor}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 540, WIDTH, 1110, fade);
        } else if (bundledBackground != null) {
            // Without a remote image, the bundled background covers the full 1920 px height with a
            // 10 px crop inset.
            drawCoverImage(canvas, bundledBackground, 1920, 10);
        }

        Paint darker = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This overlay darkens from nearly clear at y 450 to almost opaque at the bottom; rows 420
        // to 450 get the clamped start color.
        darker.setShader(new LinearGradient(0, 450, 0, 1920, new int[]{Color.argb(10, 8, 24, 43), Color.argb(247, 8, 24, 43)}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 420, WIDTH, 1920, darker);

        // Only an ad_type of job_seeker switches to the teal colors and the seeker texts; a
        // missing or different value is treated as employer.
        boolean jobSeeker = "job_seeker".equals(job.optString("ad_type", "employer"));
        int accent = jobSeeker ? ColorPalette.tealColor : ColorPalette.orangeColor;
        int accentDark = jobSeeker ? ColorPalette.tealDarkColor : ColorPalette.orangeDarkColor;
        String roleLabel = jobSeeker ? "درخواست کار" : "فرصت استخدام";
        String ctaText = jobSeeker ? "مشاهده درخواست کار و دعوت به همکاری" : "مشاهده آگهی و ارسال رزومه";
        String footer = jobSeeker ? "برای بررسی کامل پروفایل و دعوت به همکاری وارد کارنما شوید" : "اطلاعات تماس فقط در صفحه اصلی آگهی نمایش داده می‌شود";

        drawRoundedRect(canvas, 70, 105, 390, 82, 41, accent);
        drawAlignedText(activity, canvas, roleLabel, 425, 159, 34, Color.WHITE, true, Paint.Align.RIGHT);
        // The white card runs from y 945 to 1670 and holds the site line, the title, the details
        // and the call-to-action button.
        drawRoundedRect(canvas, 64, 945, 952, 725, 42, Color.WHITE);
        drawAlignedText(activity, canvas, "کارنما | karnama.example", CONTENT_RIGHT_EDGE, 1035, 33, accent, true, Paint.Align.RIGHT);

        Paint titlePaint = createTextPaint(activity, 57, Color.rgb(20, 47, 74), true, Paint.Align.RIGHT);
        String title = job.optString("title", "آگهی کاریابی");
        // The title takes up to three 78 px lines from baseline 1133, so y here is between 1133
        // and 1367.
        float y = drawWrappedText(canvas, title, titlePaint, 1133, 78, 3);

        Paint detailPaint = createTextPaint(activity, 27, Color.rgb(82, 100, 119), true, Paint.Align.RIGHT);
        // The 24 px gap puts the first detail baseline between 1157 and 1391.
        y += 24;
        String company = job.optString("company_name", "");
        String category = job.optString("category_name", "");
        if (category == null || category.trim().isEmpty()) {
            category = job.optString("category_label", "");
        }
        String location = job.optString("city_name", "");
        if (location == null || location.trim().isEmpty()) {
            location = job.optString("location", "");
        }
        String salary = job.optString("salary", "");

        String[] lines = new String[]{
                company,
                category,
                location,
                salary.isEmpty() ? "" : "حقوق: " + salary
        };
        // The shown < 4 guard can never stop the loop, since there are only four candidates. Each
        // entry is capped at two lines of 48 px, and at the lines whose baselines stay at or above
        // y 1500, since the call-to-action button drawn next covers y 1510 down.
        int shown = 0;
        for (String value : lines) {
            // For example, at y 1391 room is floor(109 / 48) + 1 = 3, so two lines may be drawn;
            // at y 1487 room is 1, so one line is drawn, with an ellipsis if needed.
            int room = (int) Math.floor((1500 - y) / 48f) + 1;
            if (value != null && !value.trim().isEmpty() && shown < 4 && room > 0) {
                // The bullet is added to the text before wrapping, so only the first line of each
                // entry carries it.
                y = drawWrappedText(canvas, "• " + value.trim(), detailPaint, y, 48, Math.min(2, room));
                shown++;
            }
        }

        drawRoundedRect(canvas, 138, 1510, 804, 94, 28, accentDark);
        drawAlignedText(activity, canvas, ctaText, 540, 1569, 30, Color.WHITE, true, Paint.Align.CENTER);
        drawAlignedText(activity, canvas, footer, 540, 1750, 25, Color.WHITE, false, Paint.Align.CENTER);
        drawAlignedText(activity, canvas, "karnama.example", 540, 1815, 42, accent, true, Paint.Align.CENTER);

        // A missing or non-positive id draws no ad code line.
        int id = job.optInt("id", 0);
        if (id > 0) {
            drawAlignedText(activity, canvas, ViewUtils.appendInt(id, "کد آگهی: "), 540, 1867, 25, Color.WHITE, true, Paint.Align.CENTER);
        }

        File dir = new File(activity.getCacheDir(), "story_share");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each call writes to the same file name, replacing the previous story image.
        File file = new File(dir, "qazvinjobs-story.jpg");
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 94, out);
            out.flush();
        }

        // The bitmaps are recycled only after compress has finished reading the canvas bitmap into
        // the file.
        bitmap.recycle();
        if (remote != null) {
            remote.recycle();
        }
        if (bundledBackground != null) {
            bundledBackground.recycle();
        }
        return file;
    }


    /**
     * uri must point at the built image. Read permission is granted explicitly to the Instagram
     * package, and by intent flag to the chooser's targets.
     */
    public static void shareStory(Activity activity, JSONObject job, Uri uri, boolean instagramFirst) {
        if (instagramFirst) {
            Intent insta = new Intent("com.instagram.share.ADD_TO_STORY");
            insta.setDataAndType(uri, "image/jpeg");
            insta.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            insta.setPackage("com.instagram.android");
            activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // On success the method returns here. If no app handles the story intent, the
                // exception is swallowed and the generic share sheet follows.
                activity.startActivity(insta);
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // The text extra carries the title and the permalink, each with a fixed fallback when its
        // key is missing.
        share.putExtra(Intent.EXTRA_TEXT, job.optString("title", "آگهی کارنما") + "\n" + job.optString("permalink", "https://karnama.example"));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(share, "اشتراک‌گذاری استوری آگهی"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "برنامه‌ای برای اشتراک‌گذاری پیدا نشد.", Toast.LENGTH_LONG).show();
        }

    }

    public static void drawCoverImage(Canvas canvas, Bitmap source, int targetHeight, int cropPadding) {
        if (source.getWidth() <= 0 || source.getHeight() <= 0) {
            return;
        }

        // The crop inset is capped at a quarter of the shorter side, so at least half of each
        // dimension remains; for example, a 20 by 20 image with padding 8 is cropped by 5 to 10 by
        // 10.
        int safeCrop = Math.max(0, Math.min(cropPadding, Math.min(source.getWidth(), source.getHeight()) / 4));
        Rect srcRect = new Rect(safeCrop, safeCrop, source.getWidth() - safeCrop, source.getHeight() - safeCrop);

        // Scale so the cropped source covers the whole area, overdrawing a few pixels on each side.
        int expand = 4;
        float srcCropWidth = Math.max(1f, srcRect.width());
        float srcCropHeight = Math.max(1f, srcRect.height());
        // For example, a cropped 500 by 500 source at height 1040 gives scale max(1088/500,
        // 1048/500) = 2.176. It is drawn 1088 wide and centred, and its sides spill past the
        // canvas and are clipped.
        float scale = Math.max((WIDTH + 2 * expand) / srcCropWidth, (targetHeight + 2 * expand) / srcCropHeight);

        float drawWidth = srcCropWidth * scale;
        float drawHeight = srcCropHeight * scale;
        float left = (WIDTH - drawWidth) / 2f;
        float top = (targetHeight - drawHeight) / 2f;
        RectF destRect = new RectF(left - expand, top - expand, left + drawWidth + expand, top + drawHeight + expand);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // Save and restore limit the clip to this one draw, so later drawing can use the whole
        // canvas.
        canvas.save();
        canvas.clipRect(0, 0, WIDTH, targetHeight);
        canvas.drawBitmap(source, srcRect, destRect, paint);
        canvas.restore();
    }
}
