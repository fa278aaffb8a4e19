/*
 * Runs one of several jobs, picked by kind, with its inputs passed as three untyped objects that
 * each branch casts. Image loading (kind 0) reads a disk cache or downloads into it and fills the
 * loader's memory cache. It then posts a kind 1 task to the loader's main handler, which shows the
 * bitmap only if the view still carries that URL. Font download (kind 4) writes a font file and
 * then runs a callback task, and font loading (kind 3) builds typefaces from such a file and posts
 * its callback. Other kinds prefill a profile form from cached JSON, forward a messaging intent,
 * or hand an event to a backend looked up by name.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Spinner;

import fonts.FontState;
import ir.qazvinjobs.mobile.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Runnable whose work is chosen by {@code kind}; the three objects carry that work's arguments.
 */
public final class BackgroundTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Selects the branch of run. Each of 0 through 5 has its own case, and every other value,
     * including the 6 set by the second constructor, runs the default branch.
     */
    public final int kind;

    /**
     * Arguments are stored as given with no type check, so a mismatch surfaces as a
     * ClassCastException when run reaches the cast.
     */
    public BackgroundTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Here first is the ImageLoader, second the URL and third the view that will receive
            // the image.
            case 0: {
                ImageLoader loader = (ImageLoader) first;
                final String url = (String) second;
                final ImageView target = (ImageView) third;
                Bitmap bitmap = null;
                // The name is ImageLoader.cacheKey(url) plus .img, and the same key plus .tmp
                // names the download's staging file.
                File cached = new File(loader.diskCacheDir, ImageLoader.cacheKey(url) + ".img");
                try {
                    // An empty or missing file is skipped, and a file whose decode yields null
                    // falls through to the download below.
                    if (cached.isFile() && cached.length() > 0) {
                        bitmap = ImageLoader.decodeFile(cached);
                    }
                    if (bitmap == null) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        try {
                            connection.setConnectTimeout(4500);
                            connection.setReadTimeout(7500);
                            connection.setUseCaches(true);
                            connection.setInstanceFollowRedirects(true);
                            connection.setRequestProperty("Accept", "image/avif,image/webp,image/*,*/*;q=0.8");
                            connection.setRequestProperty("User-Agent", "SampleApp-Android/10.9.6");
                            // Downloading into a separate .tmp file keeps a partial body from
                            // being read as the cached image, because only a complete body within
                            // the limit is renamed into place.
                            File tmp = new File(loader.diskCacheDir, ImageLoader.cacheKey(url) + ".tmp");
                            long total = 0;
                            // Both streams are closed even when the read or the write fails.
                            try (InputStream in = new BufferedInputStream(connection.getInputStream()); FileOutputStream out = new FileOutputStream(tmp)) {
                                byte[] buf = new byte[8192];
                                int n;
                                // Stop once the download grows past 8 MiB.
                                while ((n = in.read(buf)) > 0) {
                                    total += n;
                                    if (total > 8L * 1024 * 1024) break;
                                    out.write(buf, 0, n);
                                }
                                out.flush();
                            }
                            // A body of 8,388,608 bytes is kept; one byte more leaves total above the
                            // limit, so the temp file is deleted. An empty body (total == 0) is
                            // deleted too.
                            if (total > 0 && total <= 8L * 1024 * 1024) {
                                // The old cache file is deleted first so the rename targets a free
                                // path, and the decode then reads the renamed file.
                                if (cached.exists()) cached.delete();
                                tmp.renameTo(cached);
                                bitmap = ImageLoader.decodeFile(cached);
                            } else {
                                tmp.delete();
                            }
                        } finally {
                            connection.disconnect();
                        }
                    }
                    // Only a decoded bitmap is put in the memory cache, so a failure leaves no
                    // entry behind.
                    if (bitmap != null) {
                        loader.memoryCache.put(url, bitmap);
                    }
                } catch (Exception ignored) {}
                // This is posted even when bitmap is null or an exception was swallowed, and the
                // kind 1 branch then does nothing.
                loader.mainHandler.post(new BackgroundTask(bitmap, url, target, 1));
                break;
            }
            case 1: {
                Bitmap bitmap = (Bitmap) first;
                String url = (String) second;
                ImageView target = (ImageView) third;
                // The tag check drops a stale result. If the view's tag was set to a different URL
                // after this load started, the bitmap is not shown.
                if (bitmap != null && url.equals(target.getTag())) {
                    target.setImageBitmap(bitmap);
                }
                break;
            }
            case 2: {
                final MainActivity self = (MainActivity) first;
                final Spinner categorySpinner = (Spinner) second;
                final Spinner citySpinner = (Spinner) third;
                try {
                    // A missing me_cache preference parses as an empty object. When the JSON has
                    // no user object, its top level is read as the user, so either shape fills the
                    // same fields.
                    JSONObject me = new JSONObject(self.prefs.getString("me_cache", "{}"));
                    JSONObject user = me.optJSONObject("user");
                    if (user == null) user = me;

                    // A missing or zero city_term_id skips selection. Otherwise the first index
                    // whose cityIdAt matches is chosen, and if none matches the spinner is left
                    // unchanged.
                    int cityTerm = user.optInt("city_term_id", 0);
                    if (cityTerm > 0) {
                        for (int i = 0; i < citySpinner.getCount(); i++) {
                            if (cityTerm == self.cityIdAt(i)) {
                                citySpinner.setSelection(i);
                                break;
                            }
                        }
                    }

                    String fullAddress = MainActivity.joinAddress(
                            user.optString("address", ""),
                            user.optString("location", ""));
                    self.setFieldText("address", fullAddress);

                    JSONObject policy = me.optJSONObject("category_policy");
                    // With no category_policy object, primary is empty and the category spinner
                    // keeps its current choice.
                    String primary = policy != null ? policy.optString("primary_key", "") : "";
                    if (!primary.isEmpty()) {
                        for (int i = 0; i < categorySpinner.getCount(); i++) {
                            if (primary.equals(self.categoryKeyAt(i))) {
                                categorySpinner.setSelection(i);
                                break;
                            }
                        }
                    }

                    if ("job_seeker".equals(self.role)) {
                        JSONObject resume = user.optJSONObject("resume");
                        if (resume != null) {
                            // Only the job_seeker role with a resume object gets those fields
                            // filled, by a ProfileFormFiller posted 520 ms later on the activity's
                            // main handler.
                            self.mainHandler.postDelayed(new ProfileFormFiller(0, self, resume), 520);
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 3: {
                java.io.File file = (java.io.File) first;
                FontCallback callback = (FontCallback) second;
                Handler mainHandler = (Handler) third;
                try {
                    // A file of 20,000 bytes or less is not loaded, which is the same threshold
                    // the download branch uses before keeping a file.
                    if (file.isFile() && file.length() > 20_000) {
                        android.graphics.Typeface custom = Typeface.createFromFile(file);
                        if (custom != null) {
                            // From API 28, TypefaceUtils derives each weight. Below that, medium
                            // and bold both use the BOLD style, extra-bold reuses bold, and
                            // regular is the face as loaded.
                            int sdk = Build.VERSION.SDK_INT;
                            Typeface reg = sdk >= 28 ? TypefaceUtils.regular(custom) : custom;
                            Typeface med = sdk >= 28 ? TypefaceUtils.medium(custom) : Typeface.create(custom, Typeface.BOLD);
                            Typeface bold = sdk >= 28 ? TypefaceUtils.bold(custom) : Typeface.create(custom, Typeface.BOLD);
                            Typeface extra = sdk >= 28 ? TypefaceUtils.extraBold(custom) : bold;
                            ColorPalette.initFonts(reg, med, bold, extra);
                        }
                    }
                } catch (Exception ignored) {}
                // The flag is set and the callback posted whether or not a font was applied, so
                // waiters are released even when loading failed.
                FontState.loaded = true;
                mainHandler.post(callback);
                break;
            }
            case 4: {
                final android.content.Context context = (android.content.Context) first;
                final java.io.File target = (java.io.File) second;
                final BackgroundTask callback = (BackgroundTask) third;
                // Staging the download in the cache directory means a failed or short download
                // never overwrites the target.
                java.io.File temp = new java.io.File(context.getCacheDir(), "estedad-vf.tmp");
                java.net.HttpURLConnection connection = null;
                try {
                    File dir = target.getParentFile();
                    if (dir != null && !dir.exists()) dir.mkdirs();
                    // A setting like the API's base URL, so runs and tests need not reach the public font host.
                    connection = (HttpURLConnection) new java.net.URL(System.getProperty("qzapp.font_url", "https://raw.githubusercontent.com/google/fonts/main/ofl/estedad/Estedad%5Bwght%5D.ttf")).openConnection();
                    connection.setConnectTimeout(7000);
                    connection.setReadTimeout(12000);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("User-Agent", "SampleApp-Android");
                    // Any status outside 200 to 299 skips writing and leaves an existing target
                    // file as it was.
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(temp)) {
                            byte[] b = new byte[16384]; int n; while ((n = in.read(b)) > 0) out.write(b, 0, n);
                        }
                        // A body of 20,000 bytes or fewer is discarded, and the target keeps its
                        // old contents.
                        if (temp.length() > 20_000) {
                            if (target.exists()) target.delete();
                            // Fall back to copying when the rename fails.
                            if (!temp.renameTo(target)) try (InputStream in = new FileInputStream(temp); FileOutputStream out = new FileOutputStream(target)) {
                                byte[] b = new byte[16384]; int n; while ((n = in.read(b)) > 0) out.write(b, 0, n);
                            }
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // The callback runs on this same thread in every outcome, after the connection
                    // is closed and the temp file removed, including after the copy fallback.
                    if (connection != null) connection.disconnect(); if (temp.exists()) temp.delete(); callback.run();
                }
                break;
            }
            // The callback is invoked with null in a finally block, so it fires even if
            // handleIntent throws, and that exception still propagates out of run.
            case 5: {
                final com.google.firebase.messaging.g_2 service = (com.google.firebase.messaging.g_2) first;
                final Intent intent = (Intent) second;
                final m1.j_2 callback = (m1.j_2) third;
                try { service.handleIntent(intent); } finally { callback.a(null); }
                break;
            }
            // Kind 6 from the second constructor also lands here. The backend is found by the
            // event's name through self.c.
            default: {
                final i0.b_2 self = (i0.b_2) first;
                final d0.i_2 event = (d0.i_2) second;
                final String backendName = event.a;
                final d0.h_2 inputEvent = (d0.h_2) third;
                try {
                    e0.e_2 backend = self.c.a(backendName);
                    // A name with no backend only logs a warning, and nothing is scheduled.
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        i0.b_2.f.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        // The input event passes through the backend, and the result goes with the
                        // original event into a dispatch task handed to self.e.
                        final d0.h_2 encoded = ((b0.d_2) backend).a(inputEvent);
                        final i0.a dispatchTask = new i0.a(self, event, encoded, 0);
                        ((k0.i_2) self.e).f(dispatchTask);
                    }
                } catch (Exception e) {
                    i0.b_2.f.warning("Error scheduling event " + e.getMessage());
                }
                break;
            }
        }
    }

    /**
     * Builds a task for the default branch with kind 6. The third argument is not stored, and
     * inputEvent becomes third.
     */
    public BackgroundTask(i0.b_2 self, d0.i_2 event, com.google.firebase.messaging.j_2 ignored, d0.h_2 inputEvent) {
        this.kind = 6;
        this.first = self;
        this.second = event;
        this.third = inputEvent;
    }
}
