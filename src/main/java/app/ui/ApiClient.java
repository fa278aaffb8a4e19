/*
 * Sends the app's HTTP requests and media uploads and keeps a response cache in preferences. It
 * also holds two helpers that reuse the same untyped fields for other purposes. The ContextWrapper
 * constructor sets up a four-thread pool, a main-looper handler, a map of pending GETs, private
 * preferences and the token store. get, post, patch and put all go to enqueue, which merges
 * identical GETs and hands each request to a RequestRunnable on the pool. executeRequest makes the
 * blocking call with caching and retries; getCachedBody and clearCache work on the same cache
 * keys. The other constructors and methods fill a messaging request bundle or assemble a d0.h_2
 * event from the same fields.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Every method casts the untyped fields to what it needs, so an instance supports only the methods
 * written for the way it was constructed; for example, executeRequest and uploadMedia need the
 * ContextWrapper constructor.
 */
public final class ApiClient {
    // A setting, so runs and tests can point the app at another server.
    public static final String BASE_URL = System.getProperty("qzapp.base_url", "https://api.example/wp-json/mobile-app/v1/");
    // The fields are shared by the request client, the messaging request helper and the event builder, so they stay untyped.
    public Object executor;
    public Object handler;
    public Object context;
    public Object prefs;
    public Object tokenStore;
    public Object pendingRequests;

    /**
     * A null scope set becomes the empty set. context keeps a read-only view of the caller's set
     * and prefs a read-only copy, so later changes to the caller's set show through context but
     * not through prefs.
     */
    public ApiClient(Set scopes, String primaryName, String secondaryName) {
        Set scopeSet;
        if (scopes == null) {
            scopeSet = Collections.EMPTY_SET;
        } else {
            scopeSet = Collections.unmodifiableSet(scopes);
        }
        this.context = scopeSet;
        Map extras = Collections.EMPTY_MAP;
        this.tokenStore = primaryName;
        this.executor = secondaryName;
        this.handler = j1.a.b;
        HashSet allScopes = new HashSet<>(scopeSet);
        Iterator iterator = extras.values().iterator();
        // The map is always empty, so this branch never runs.
        if (iterator.hasNext()) {
            iterator.next().getClass();
            throw new ClassCastException();
        }
        this.prefs = Collections.unmodifiableSet(allScopes);
    }

    /**
     * Sets up the state every HTTP method here relies on; the application context is kept rather
     * than the wrapper itself, so the client does not hold on to a shorter-lived context.
     */
    public ApiClient(ContextWrapper appContext) {
        // At most four requests run at once; further ones wait in the pool's queue.
        this.executor = Executors.newFixedThreadPool(4);
        this.handler = new Handler(Looper.getMainLooper());
        // Maps a GET's merge key to every callback waiting for that response; enqueue guards it by
        // synchronizing on the map itself.
        this.pendingRequests = new HashMap<String, List<ResponseCallback>>();
        this.context = appContext.getApplicationContext();
        this.prefs = appContext.getSharedPreferences("qzapp", Context.MODE_PRIVATE);
        this.tokenStore = new TokenStore(appContext);
    }

    /**
     * Leaves every field null; the fields are public and must be assigned before
     * putDefaultAttributes, addMetadata or build use them, and build reports which required ones
     * are missing.
     */
    public ApiClient() {}

    /**
     * GET is the only method that enqueue merges and executeRequest caches; it never sends a body.
     */
    public void get(String endpoint, ResponseCallback callback) {
        this.enqueue("GET", endpoint, null, callback);
    }

    public void post(String endpoint, JSONObject body, ResponseCallback callback) {
        this.enqueue("POST", endpoint, body, callback);
    }

    public void patch(String endpoint, JSONObject body, ResponseCallback callback) {
        this.enqueue("PATCH", endpoint, body, callback);
    }

    // Updates go through PUT: HttpURLConnection refuses PATCH, and the server takes both.
    public void put(String endpoint, JSONObject body, ResponseCallback callback) {
        this.enqueue("PUT", endpoint, body, callback);
    }

    /**
     * Asks the content resolver for the display name and size. A missing row, column or null
     * value, or any exception, leaves the name "" and the size -1, so callers must treat -1 as
     * unknown rather than as empty.
     */
    public TimestampedText queryFileInfo(Uri uri) {
        Cursor cursor = null;
        String name = "";
        long size = -1L;
        try {
            cursor = ((Context) this.context).getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                    name = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        }
        catch (Exception ignored) {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new TimestampedText(name, size);
    }

    /**
     * Maps a file extension to a MIME type by case-insensitive suffix, so "Photo.JPEG" gives
     * image/jpeg. Any other extension gives "", which uploadMedia then replaces with
     * application/octet-stream. The name must not be null.
     */
    public static String mimeTypeForName(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        if (lower.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (lower.endsWith(".docx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        if (lower.endsWith(".doc")) {
            return "application/msword";
        }
        return "";
    }

    /**
     * Uploads one file from the uri as a single multipart field named file and returns the status,
     * body and error text instead of throwing. It blocks the calling thread, including a possible
     * sleep before its one retry.
     */
    public ProfileUpdateCallback uploadMedia(Uri uri, int attempt, String clientUploadId, boolean compressPhoto) {
        Context appContext = (Context) this.context;
        // The random boundary keeps the file bytes from being mistaken for the part separator.
        String boundary = "----QZApp" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = null;
        int code = 0;
        String body = "";
        String error = "";
        try {
            connection = (HttpURLConnection)new URL(BASE_URL + "media").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            // Chunked mode sends the body as it is written, so a large file is never buffered
            // whole inside the connection.
            connection.setChunkedStreamingMode(65536);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Language", "fa-IR,fa;q=0.9");
            connection.setRequestProperty("X-QZApp-App-Version", String.valueOf(433));
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setRequestProperty("X-Device-Id", this.getDeviceId());
            connection.setRequestProperty("X-QZApp-Upload-Id", clientUploadId);
            connection.setRequestProperty("Connection", "keep-alive");
            String token = ((TokenStore) this.tokenStore).getToken();
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestProperty("X-QZApp-Token", token);
            }
            UploadCompleteCallback uploadPayload = null;
            String uploadFileName;
            String contentType;
            if (compressPhoto) {
                uploadPayload = this.compressImage(uri);
            }
            if (uploadPayload != null) {
                uploadFileName = (String)uploadPayload.fileName;
                contentType = "image/jpeg";
            } else {
                TimestampedText metadata = this.queryFileInfo(uri);
                uploadFileName = metadata.name;
                // 12582912 bytes is 12 × 1024 × 1024. A file whose reported size is above it fails
                // before any bytes are sent, while an unknown size of -1 passes here and is caught
                // by the byte count below.
                if (!compressPhoto && metadata.size > 12582912L) {
                    throw new IOException("حجم فایل بیشتر از ۱۲ مگابایت است.");
                }
                // The type comes from the resolver first, then from the name's extension, and
                // finally falls back to application/octet-stream. sanitizeFileName rejects that
                // fallback when the name also lacks a known extension.
                contentType = appContext.getContentResolver().getType(uri);
                if (contentType == null || contentType.trim().isEmpty()) {
                    contentType = ApiClient.mimeTypeForName(uploadFileName);
                }
            }
            if (contentType == null || contentType.trim().isEmpty()) {
                contentType = "application/octet-stream";
            }
            // A compressed photo already has a generated name; other names are cleaned so that
            // quotes or line breaks cannot break the part header below.
            String safeName = uploadPayload != null ? (String)uploadPayload.fileName : ApiClient.sanitizeFileName(uploadFileName, contentType);
            try (OutputStream output = connection.getOutputStream();){
                byte[] bytes;
                String header = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + safeName + "\"\r\nContent-Type: " + contentType + "\r\n\r\n";
                output.write(header.getBytes(StandardCharsets.UTF_8));
                if (uploadPayload != null) {
                    bytes = (byte[])uploadPayload.payload;
                    if (bytes.length > 12582912L) {
                        throw new IOException("حجم عکس بهینه‌شده بیشتر از حد مجاز است.");
                    }
                    output.write(bytes);
                } else {
                    try (InputStream raw = appContext.getContentResolver().openInputStream(uri);
                         BufferedInputStream input = new BufferedInputStream(raw);){
                        bytes = new byte[65536];
                        int read;
                        long total = 0L;
                        // Counting bytes as they stream enforces the same 12 MiB limit when the
                        // provider reported no size or a wrong one. The exception aborts mid-body,
                        // and the catch below turns it into an error result.
                        while ((read = input.read(bytes)) > 0) {
                            total += read;
                            if (total > 12582912L) {
                                throw new IOException("حجم فایل بیشتر از ۱۲ مگابایت است.");
                            }
                            output.write(bytes, 0, read);
                        }
                    }
                }
                // The closing delimiter ends with two dashes; without it the server cannot tell
                // that the part is complete.
                output.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                output.flush();
            }
            code = connection.getResponseCode();
            // Codes 200 to 399 are read from the normal stream and all others from the error
            // stream. The error stream may be null, which readStream turns into "".
            InputStream stream = code >= 200 && code < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = ApiClient.readStream(stream);
            if (code < 200 || code >= 300) {
                error = ApiClient.extractMessage(body, "بارگذاری فایل انجام نشد.");
            } else if (!ApiClient.isJson(body)) {
                code = HttpURLConnection.HTTP_UNAVAILABLE;
                error = ApiClient.extractMessage(body, "پاسخ بارگذاری از سرور معتبر نبود.");
            }
        }
        catch (FileNotFoundException missing) {
            // Also covers compressImage failing to open the photo. code stays 0 with a non-empty
            // error, so this case is retried once as well.
            error = "فایل انتخاب‌شده در دسترس نیست.";
        }
        catch (Exception networkError) {
            error = ApiClient.errorMessage(networkError);
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Only the first attempt retries, once, after 500 ms, and it sends the same upload id
        // header. A retryable status or a transport failure (code 0 with an error) qualifies. For
        // example, a 2xx HTML reply becomes 503 above, sleeps 500 ms and is sent again as attempt
        // 1, whose result is returned whatever it is.
        if (attempt == 0 && (ApiClient.isRetryableStatus(code) || code == 0 && !error.isEmpty())) {
            long delay = attempt == 0 ? 500L : 1300L;
            try {
                Thread.sleep(delay);
            }
            catch (InterruptedException interrupted) {
                // Restores the interrupt flag so code further up can still see the interruption;
                // the retry then goes ahead without the full pause.
                Thread.currentThread().interrupt();
            }
            return this.uploadMedia(uri, 1, clientUploadId, compressPhoto);
        }
        return new ProfileUpdateCallback(code, body, error);
    }

    /**
     * Removes every cached body together with its _etag and _time entries, because all three keys
     * share the http_cache_ prefix; device_id and other preferences stay. apply writes
     * asynchronously.
     */
    public void clearCache() {
        SharedPreferences prefs = (SharedPreferences) this.prefs;
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith("http_cache_")) continue;
            editor.remove(key);
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public void enqueue(String method, String endpoint, JSONObject body, ResponseCallback callback) {
        if ("GET".equals(method)) {
            String requestKey = Integer.toHexString(((TokenStore) this.tokenStore).getToken().hashCode()) + ":" + endpoint;
            HashMap<String, List<ResponseCallback>> pending = (HashMap<String, List<ResponseCallback>>) this.pendingRequests;
            synchronized (pending) {
                List<ResponseCallback> callbacks = pending.get(requestKey);
                if (callbacks != null) {
                    callbacks.add(callback);
                    return;
                }
                callbacks = new ArrayList<ResponseCallback>();
                callbacks.add(callback);
                pending.put(requestKey, callbacks);
            }
            ((ExecutorService) this.executor).execute(new RequestRunnable(this, method, endpoint, body, requestKey, 0));
        } else {
            ((ExecutorService) this.executor).execute(new RequestRunnable(this, method, endpoint, body, callback, 1));
        }
    }

    /**
     * Performs one blocking request and returns the status, body and a user-facing message instead
     * of throwing. For cacheable GETs it sends the stored ETag and stores new JSON successes. It
     * serves the stored body on a 304, on retryable errors, on transport failures and on HTML
     * success pages. Status 0 with a message means no response arrived.
     */
    public ProfileUpdateCallback executeRequest(String method, String endpoint, JSONObject body, int attempt) {
        SharedPreferences prefs = (SharedPreferences) this.prefs;
        HttpURLConnection connection = null;
        int status = 0;
        String raw = "";
        String networkMessage = "";
        String token = ((TokenStore) this.tokenStore).getToken();
        String lowerEndpoint;
        // Only GETs with a non-blank endpoint are cached, and auth and health endpoints never are.
        // The check runs on the lowercased endpoint, so "Auth/otp/send" is excluded too.
        boolean cacheable = "GET".equals(method) && endpoint != null && !endpoint.trim().isEmpty() && !(lowerEndpoint = endpoint.toLowerCase(Locale.US)).startsWith("auth/") && !lowerEndpoint.startsWith("health");
        // cacheKey hashes the endpoint, so a null endpoint fails here before any connection is
        // opened.
        String cacheKey = ApiClient.cacheKey(endpoint, token);
        String eTagKey = cacheKey + "_etag";
        String timeStampKey = cacheKey + "_time";
        try {
            // An endpoint starting with http is used as a full URL; anything else is appended to
            // BASE_URL, which ends in a slash, so relative endpoints should not start with one.
            connection = (HttpURLConnection)new URL(endpoint.startsWith("http") ? endpoint : BASE_URL + endpoint).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(ApiClient.connectTimeout(endpoint));
            connection.setReadTimeout(ApiClient.readTimeout(endpoint));
            connection.setUseCaches(cacheable);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Language", "fa-IR,fa;q=0.9");
            connection.setRequestProperty("X-QZApp-App-Version", "433");
            // Because gzip is requested explicitly, HttpURLConnection does not decompress the body
            // itself, which is why the stream is wrapped in GZIPInputStream below when the reply
            // says gzip.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("User-Agent", "MobileApp-Android/10.9.6 (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")");
            connection.setRequestProperty("X-Device-Id", this.getDeviceId());
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestProperty("X-QZApp-Token", token);
            }
            if (cacheable) {
                String etag = prefs.getString(eTagKey, "");
                if (!etag.isEmpty()) {
                    // A matching ETag lets the server answer 304 with no body.
                    connection.setRequestProperty("If-None-Match", etag);
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count, not the character count, so non-ASCII text
                // gets a correct Content-Length.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream output = connection.getOutputStream();){
                    output.write(bytes);
                    output.flush();
                }
            }
            status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED && cacheable) {
                raw = prefs.getString(cacheKey, "");
                // Callers never see 304: it becomes 200 with the stored body, or 204 when nothing
                // is stored.
                status = raw.isEmpty() ? HttpURLConnection.HTTP_NO_CONTENT : HttpURLConnection.HTTP_OK;
            } else {
                InputStream stream = status >= 200 && status < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (stream != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    stream = new GZIPInputStream(stream);
                }
                raw = ApiClient.readStream(stream);
            }
            // Only 2xx bodies that start like JSON are stored, together with the current time; the
            // ETag is written only when the server sent one.
            if (status >= 200 && status < 300 && cacheable && ApiClient.isJson(raw)) {
                String etag = connection.getHeaderField("ETag");
                SharedPreferences.Editor editor = prefs.edit().putString(cacheKey, raw).putLong(timeStampKey, System.currentTimeMillis());
                if (etag != null) {
                    editor.putString(eTagKey, etag);
                }
                editor.apply();
            }
            if (status >= 200 && status < 300) {
                // An HTML page with a success status falls back to the cached copy.
                if (!raw.isEmpty() && !ApiClient.isJson(raw) && ApiClient.isHtml(raw)) {
                    String cached = cacheable ? prefs.getString(cacheKey, "") : "";
                    if (!cached.isEmpty()) {
                        status = HttpURLConnection.HTTP_OK;
                        raw = cached;
                    } else {
                        status = HttpURLConnection.HTTP_UNAVAILABLE;
                        networkMessage = ApiClient.extractMessage(raw, "سرور موقتاً پاسخ معتبر نمی‌دهد؛ دوباره تلاش کنید.");
                    }
                }
            } else if (cacheable && status != HttpURLConnection.HTTP_UNAUTHORIZED && ApiClient.isRetryableStatus(status)) {
                // A cacheable GET that failed with a retryable status such as 503 returns the
                // stored body as 200 with no message, so the retry check below does not fire. With
                // nothing stored, the message is taken from the error body.
                String cached = prefs.getString(cacheKey, "");
                if (!cached.isEmpty()) {
                    status = HttpURLConnection.HTTP_OK;
                    raw = cached;
                } else {
                    networkMessage = ApiClient.extractMessage(raw, "خطای ارتباط با سرور (" + status + ")");
                }
            } else {
                networkMessage = ApiClient.extractMessage(raw, "خطای ارتباط با سرور (" + status + ")");
            }
        }
        catch (Exception exception) {
            // Any exception, including timeouts and unreadable responses, falls back to the stored
            // body as a 200 for cacheable GETs.
            String cached = cacheable ? prefs.getString(cacheKey, "") : "";
            if (!cached.isEmpty()) {
                status = HttpURLConnection.HTTP_OK;
                raw = cached;
                networkMessage = "";
            } else {
                // Timeouts get endpoint-specific messages for OTP, AI and chat paths, the same
                // paths that get longer timeouts in readTimeout; other failures go through
                // errorMessage. The status stays 0, which the retry check treats as a network
                // failure.
                String lower = endpoint.toLowerCase(Locale.US);
                networkMessage = lower.startsWith("auth/otp/") && exception instanceof SocketTimeoutException ? "ارتباط با سرویس پیامک طول کشید. اگر کد دریافت شده است همان کد را وارد کنید؛ در غیر این صورت دوباره درخواست دهید." : (exception instanceof SocketTimeoutException && (lower.startsWith("ai/") || lower.startsWith("assistant/") || lower.startsWith("me/resume/ai") || lower.startsWith("me/resume/professional")) ? "پاسخ هوش مصنوعی بیش از ۵ دقیقه طول کشید؛ دوباره تلاش کنید." : (exception instanceof SocketTimeoutException && lower.startsWith("chat/") ? "دریافت یا ارسال پیام طول کشید؛ اتصال اینترنت را بررسی و دوباره تلاش کنید." : ApiClient.errorMessage(exception)));
            }
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A failed GET is retried up to twice, after 500 and then 1300 ms. GETs starting with
        // me, dashboard, applications or my/ are never retried here.
        if ("GET".equals(method)) {
            String lower = endpoint.toLowerCase(Locale.US);
            boolean readOnlyDashboardRequest = lower.startsWith("me") || lower.startsWith("dashboard") || lower.startsWith("applications") || lower.startsWith("my/");
            int nextAttempt = attempt + 1;
            // A cached fallback carries status 200 and so is never retried. A transport failure
            // counts only while its message is non-empty, which the catch above ensures whenever
            // no cache was used, because errorMessage never returns "".
            if (!readOnlyDashboardRequest && nextAttempt < 3 && (ApiClient.isRetryableStatus(status) || status == 0 && networkMessage != null && !networkMessage.isEmpty())) {
                long delay = attempt == 0 ? 500L : 1300L;
                try {
                    Thread.sleep(delay);
                }
                catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
                return this.executeRequest(method, endpoint, body, nextAttempt);
            }
        }
        return new ProfileUpdateCallback(status, raw, networkMessage);
    }

    /**
     * Reads the image three times from the uri: once for its size only, once to decode it
     * downsampled, and once for its EXIF orientation. It returns JPEG bytes with a generated name,
     * and throws rather than returning null when the source cannot be opened or decoded.
     */
    public UploadCompleteCallback compressImage(Uri uri) throws IOException {
        Context appContext = (Context) this.context;
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream bounds = appContext.getContentResolver().openInputStream(uri);){
            if (bounds == null) {
                throw new FileNotFoundException("عکس انتخاب‌شده در دسترس نیست.");
            }
            BitmapFactory.decodeStream(bounds, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("فایل انتخاب‌شده تصویر معتبر نیست.");
        }
        int sample = 1;
        // The sample size doubles until both sides divided by it are at most 1400. For example,
        // 4000×3000 goes to 2 (2000 is still above) and then 4, decoding to about 1000×750, while
        // 2800×2100 stops at 2 with 1400×1050.
        while (Math.max(options.outWidth / sample, options.outHeight / sample) > 1400) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = Math.max(1, sample);
        decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream input = appContext.getContentResolver().openInputStream(uri);){
            if (input == null) {
                throw new FileNotFoundException("عکس انتخاب‌شده در دسترس نیست.");
            }
            bitmap = BitmapFactory.decodeStream(input, null, decode);
        }
        if (bitmap == null) {
            throw new IOException("خواندن عکس انتخاب‌شده انجام نشد.");
        }
        int rotation = 0;
        try {
            // Orientation is read from a fresh stream because the earlier ones were consumed. A
            // missing tag or any error leaves the photo unrotated, and the mirrored orientations
            // are also left as they are.
            try (InputStream exif = appContext.getContentResolver().openInputStream(uri);){
                if (exif != null) {
                    int orientation = new ExifInterface(exif).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : (orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : (orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0));
                }
            }
        }
        catch (Exception ignored) {
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // createBitmap may return the same bitmap, so the old one is recycled only when a new
            // one was made; recycling the same object would leave nothing to draw from.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        // Scales so the longer side is at most 1280 and never enlarges. For example, 1400×1050
        // gets scale 1280/1400 ≈ 0.914 and becomes 1280×960, while 1000×750 stays as it is; each
        // side is kept at least one pixel.
        float scale = Math.min(1.0f, 1280.0f / Math.max(originalWidth, originalHeight));
        if (scale < 1.0f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(originalWidth * scale)), Math.max(1, Math.round(originalHeight * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // The JPEG at quality 82 is written into memory, so the whole result is held as a byte
        // array for the upload. The bitmap is recycled on both the failure and success paths to
        // free its pixels early.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 82, compressed)) {
            bitmap.recycle();
            throw new IOException("بهینه‌سازی عکس انجام نشد.");
        }
        bitmap.recycle();
        // uploadMedia reads payload and fileName. The name is based only on the time, so it
        // carries nothing of the original file name.
        return new UploadCompleteCallback(0, compressed.toByteArray(), "profile-photo-" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Returns a connect timeout in ms chosen by lowercased endpoint prefix, with the first match
     * winning; a null endpoint gets the default. For example, "jobs/42/apply" matches jobs/\d+.*
     * and gets 5000, while "jobs/search" gets 4500.
     */
    public static int connectTimeout(String endpoint) {
        String normalized = endpoint == null ? "" : endpoint.toLowerCase(Locale.US);
        if (normalized.startsWith("auth/otp/")) {
            return 12000;
        }
        if (normalized.startsWith("ai/") || normalized.startsWith("assistant/") || normalized.startsWith("me/resume/ai") || normalized.startsWith("me/resume/professional")) {
            return 20000;
        }
        if (normalized.startsWith("chat/")) {
            return 7000;
        }
        if (normalized.matches("jobs/\\d+.*")) {
            return 5000;
        }
        return 4500;
    }

    /**
     * Read timeouts follow the same prefixes. AI paths get 300000 ms, five minutes, the limit
     * named in executeRequest's AI timeout message; "jobs/42" gets 11000 and any other path 9000.
     */
    public static int readTimeout(String endpoint) {
        String normalized = endpoint == null ? "" : endpoint.toLowerCase(Locale.US);
        if (normalized.startsWith("auth/otp/")) {
            return 26000;
        }
        if (normalized.startsWith("ai/") || normalized.startsWith("assistant/") || normalized.startsWith("me/resume/ai") || normalized.startsWith("me/resume/professional")) {
            return 300000;
        }
        if (normalized.startsWith("chat/")) {
            return 16000;
        }
        if (normalized.matches("jobs/\\d+.*")) {
            return 11000;
        }
        return 9000;
    }

    /**
     * Decodes the whole stream as UTF-8 into one string and closes it, and a null stream yields
     * "". Nothing is decompressed here, so a gzip body must be wrapped before it arrives.
     */
    public static String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));){
            int count;
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            while ((count = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, count);
            }
            return builder.toString();
        }
    }

    /**
     * A cheap check on the first non-blank character only: "{broken" and "  [1]" both count, while
     * null and "" do not.
     */
    public static boolean isJson(String value) {
        if (value == null) {
            return false;
        }
        String trimmed = value.trim();
        return trimmed.startsWith("{") || trimmed.startsWith("[");
    }

    /**
     * The value must not be null. Any text starting with "<" counts, as does text containing an
     * html, h1 or doctype tag anywhere.
     */
    public static boolean isHtml(String value) {
        String lower = value.trim().toLowerCase(Locale.US);
        return lower.startsWith("<") || lower.contains("<html") || lower.contains("<h1") || lower.contains("<!doctype");
    }

    /**
     * 0 is the status left when no response arrived, so network failures are retried like 408,
     * 425, 429, 500, 502, 503 and 504; 401 and the other 4xx codes are final.
     */
    public static boolean isRetryableStatus(int status) {
        return status == 0 || status == 408 || status == 425 || status == 429 || status == 500 || status == 502 || status == 503 || status == 504;
    }

    /**
     * Separates caches per token without storing the token itself. With no token the key is
     * "http_cache_public_" plus the endpoint's hash in hex; otherwise the token's hash replaces
     * "public". The _etag and _time keys append to this key, and both arguments must be non-null.
     */
    public static String cacheKey(String endpoint, String token) {
        String tokenPart = token.isEmpty() ? "public" : Integer.toHexString(token.hashCode());
        return "http_cache_" + tokenPart + "_" + Integer.toHexString(endpoint.hashCode());
    }

    /**
     * Returns the id stored under device_id, creating it on first use from ANDROID_ID, or from a
     * random UUID when that is null or blank. Later calls read the stored value, so the id stays
     * fixed until the app's data is cleared. It needs the prefs and context set by the
     * ContextWrapper constructor.
     */
    public String getDeviceId() {
        SharedPreferences prefs = (SharedPreferences) this.prefs;
        String id = prefs.getString("device_id", "");
        if (!id.isEmpty()) {
            return id;
        }
        String androidId = Settings.Secure.getString(((Context) this.context).getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.trim().isEmpty()) {
            androidId = UUID.randomUUID().toString();
        }
        prefs.edit().putString("device_id", androidId).apply();
        return androidId;
    }

    public static String sanitizeFileName(String name, String mime) throws IOException {
        // Replaces CR, LF, double quotes and slashes with underscores, because the name goes
        // inside a quoted multipart header and should not read as a path.
        String clean = name.trim().replaceAll("[\\r\\n\"\\/]", "_");
        String lower = clean.toLowerCase(Locale.US);
        // A name with a known extension is kept as it is. Otherwise it is replaced by upload- plus
        // the current millis and an extension taken from the MIME type, so "scan" with
        // application/pdf becomes upload-<millis>.pdf. An unknown MIME type yields .bin, and the
        // upload is refused.
        String extension = (lower.endsWith(".pdf") || lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp") || lower.endsWith(".doc") || lower.endsWith(".docx")) ? "" : ApiClient.extensionForMime(mime);
        if (!extension.isEmpty()) {
            if (".bin".equals(extension)) {
                throw new IOException("نوع فایل انتخاب‌شده پشتیبانی نمی‌شود.");
            }
            clean = "upload-" + System.currentTimeMillis() + extension;
        }
        // A name over 120 characters keeps its first 90 characters plus the MIME-derived
        // extension; for example, a 150-character name with image/png ends as 90 characters plus
        // .png.
        if (clean.length() > 120) {
            String ext = ApiClient.extensionForMime(mime);
            clean = clean.substring(0, Math.min(90, clean.length())) + ext;
        }
        return clean;
    }

    /**
     * Matches by substring, with the first hit winning, so any type that mentions png maps to
     * .png. ".bin" is the value sanitizeFileName treats as unsupported.
     */
    public static String extensionForMime(String mime) {
        String lower = mime.toLowerCase(Locale.US);
        if (lower.contains("png")) {
            return ".png";
        }
        if (lower.contains("webp")) {
            return ".webp";
        }
        if (lower.contains("jpeg") || lower.contains("jpg")) {
            return ".jpg";
        }
        if (lower.contains("pdf")) {
            return ".pdf";
        }
        if (lower.contains("wordprocessingml")) {
            return ".docx";
        }
        if (lower.contains("msword")) {
            return ".doc";
        }
        return ".bin";
    }

    /**
     * Returns the last stored body for the endpoint under the current token, or "" if there is
     * none. It uses the same key as executeRequest, so a different token sees a different cache.
     */
    public String getCachedBody(String endpoint) {
        String token = ((TokenStore) this.tokenStore).getToken();
        return ((SharedPreferences) this.prefs).getString(ApiClient.cacheKey(endpoint, token), "");
    }

    /**
     * Turns an exception into a short user-facing message. Timeouts are checked first, then host
     * or connection failures, then TLS problems. Anything else gives the raw message when it is
     * non-empty and under 160 characters, or a generic message otherwise.
     */
    public static String errorMessage(Exception exception) {
        String raw = exception.getMessage() == null ? "" : exception.getMessage();
        String lower = raw.toLowerCase(Locale.US);
        if (exception instanceof SocketTimeoutException || lower.contains("timeout") || lower.contains("timed out")) {
            return "پاسخ سرور طول کشید؛ آخرین اطلاعات ذخیره‌شده نمایش داده می‌شود.";
        }
        if (raw.contains("Unable to resolve host") || raw.contains("Failed to connect") || lower.contains("network is unreachable")) {
            return "اینترنت یا دسترسی به سرور برقرار نیست؛ دوباره تلاش کنید.";
        }
        if (lower.contains("ssl") || lower.contains("handshake")) {
            return "ارتباط امن با سرور برقرار نشد؛ تاریخ و ساعت دستگاه را بررسی کنید.";
        }
        return raw.isEmpty() || raw.length() >= 160 ? "خطای غیرمنتظره در ارتباط با سرور." : raw;
    }

    public static String cleanMessage(String raw, String fallback) {
        if (raw != null) {
            String lower = raw.toLowerCase(Locale.US);
            // Database connection errors are replaced by a fixed notice before any stripping takes
            // place.
            if (lower.contains("error establishing a database connection") || lower.contains("database connection")) {
                return "ارتباط پایگاه‌داده سایت موقتاً قطع است؛ اطلاعات ذخیره‌شده نمایش داده می‌شود و می‌توانید کمی بعد دوباره تلاش کنید.";
            }
            // &amp; is decoded last, so "&amp;lt;" ends as "&lt;" rather than "<". Results longer
            // than 180 chars fall back.
            String clean = raw.replaceAll("(?is)<script.*?</script>", " ").replaceAll("(?is)<style.*?</style>", " ").replaceAll("(?is)<[^>]+>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
            if (!clean.isEmpty() && clean.length() <= 180) {
                return clean;
            }
        }
        return fallback;
    }

    /**
     * Prefers a top-level message, then data.message, and cleans either one. A body that is not a
     * JSON object, or that has neither field, is cleaned as a whole, so an HTML error page becomes
     * its visible text or the fallback.
     */
    public static String extractMessage(String body, String fallback) {
        try {
            JSONObject root = new JSONObject(body);
            String message = root.optString("message", "");
            if (!message.isEmpty()) {
                return ApiClient.cleanMessage(message, fallback);
            }
            JSONObject data = root.optJSONObject("data");
            if (data != null && !data.optString("message", "").isEmpty()) {
                return ApiClient.cleanMessage(data.optString("message"), fallback);
            }
        }
        catch (Exception ignored) {
        }
        return ApiClient.cleanMessage(body, fallback);
    }

    /**
     * Fills the bundle with attributes for a messaging request: sender, app and OS versions, a
     * hash of the app name, the API key if requested, the FIS auth token, an id, the client
     * version and, when one is due, heartbeat fields. context, prefs, pendingRequests, handler and
     * executor must hold the types cast below. A failure to fetch the auth token is logged, not
     * thrown.
     */
    public void putDefaultAttributes(String senderId, Bundle extras, boolean includeApiKey) throws InterruptedException, ExecutionException {
        extras.putString("scope", "*");
        extras.putString("sender", senderId);
        extras.putString("subtype", senderId);
        n1.f_2 app = (n1.f_2) this.context;
        app.a();
        extras.putString("gmp_app_id", app.c.b);
        extras.putString("gmsv", Integer.toString(((com.google.firebase.messaging.u_2) this.prefs).c()));
        extras.putString("osv", Integer.toString(Build.VERSION.SDK_INT));
        extras.putString("app_ver", ((com.google.firebase.messaging.u_2) this.prefs).a());
        com.google.firebase.messaging.u_2 metadata = (com.google.firebase.messaging.u_2) this.prefs;
        String versionName;
        synchronized (metadata) {
            // The version name is computed lazily under the object's lock, so concurrent callers
            // fill it only once.
            if (metadata.c == null) {
                metadata.f();
            }
            versionName = metadata.c;
        }
        extras.putString("app_ver_name", versionName);
        app.a();
        String appName = app.b;
        String appNameHash;
        try {
            // Hashes the app name with SHA-1, using the platform default charset, and
            // Base64-encodes the digest; a placeholder is sent if the algorithm is missing.
            appNameHash = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(appName.getBytes()), 11);
        } catch (NoSuchAlgorithmException e) {
            appNameHash = "[HASH-ERROR]";
        }
        extras.putString("firebase-app-name-hash", appNameHash);
        if (includeApiKey) {
            app.a();
            extras.putString("Goog-Api-Key", app.c.a);
        }
        try {
            String authToken = ((d2.a) b1.a.b(((d2.d_2) this.pendingRequests).d())).a;
            // An empty token is only logged, and the key is then left out of the bundle.
            if (!TextUtils.isEmpty(authToken)) {
                extras.putString("Goog-Firebase-Installations-Auth", authToken);
            } else {
                Log.w("FirebaseMessaging", "FIS auth token is empty");
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.e("FirebaseMessaging", "Failed to get FIS auth token", e);
        }
        extras.putString("appid", (String) b1.a.b(((d2.d_2) this.pendingRequests).c()));
        extras.putString("cliv", "fcm-25.1.1");
        a2.h_2 heartBeatInfo = (a2.h_2) ((c2.a) this.handler).get();
        j2.b_2 userAgentPublisher = (j2.b_2) ((c2.a) this.executor).get();
        // Either provider may yield null, and then no client log fields are added. Under the
        // controller's lock, the storage decides whether a heartbeat is due for the current time
        // and records a date string when it is. Only in that case are the log type and client
        // fields added.
        if (heartBeatInfo != null && userAgentPublisher != null) {
            a2.e_2 heartBeatController = (a2.e_2) heartBeatInfo;
            int heartBeat;
            synchronized (heartBeatController) {
                long now = System.currentTimeMillis();
                a2.n_2 storage = (a2.n_2) heartBeatController.a_2.get();
                boolean shouldSend;
                synchronized (storage) {
                    shouldSend = storage.e(a2.n_2.b, now);
                }
                if (shouldSend) {
                    synchronized (storage) {
                        String date = a2.n_2.b(System.currentTimeMillis());
                        storage.a.a(new a2.l_2(storage, date));
                    }
                    heartBeat = 3;
                } else {
                    heartBeat = 1;
                }
            }
            if (heartBeat != 1) {
                extras.putString("Firebase-Client-Log-Type", Integer.toString(r.h_2.b(heartBeat)));
                extras.putString("Firebase-Client", userAgentPublisher.a());
            }
        }
    }

    /**
     * Puts one entry into the map held in pendingRequests, which must be assigned first; a
     * duplicate key overwrites the earlier value.
     */
    public void addMetadata(String key, String value) {
        HashMap metadata = (HashMap) this.pendingRequests;
        if (metadata == null) {
            throw new IllegalStateException("Property \"autoMetadata\" has not been set");
        }
        metadata.put(key, value);
    }

    /**
     * Checks the five required fields and lists every missing one in a single exception. For
     * example, with context and handler null the message is "Missing required properties:
     * transportName uptimeMillis". prefs is passed through without a check, and a field holding
     * another type fails with ClassCastException.
     */
    public d0.h_2 build() {
        String missing;
        if (this.context == null) {
            missing = " transportName";
        } else {
            missing = "";
        }
        if (this.tokenStore == null) {
            missing = missing.concat(" encodedPayload");
        }
        if (this.executor == null) {
            missing = missing + " eventMillis";
        }
        if (this.handler == null) {
            missing = missing + " uptimeMillis";
        }
        if (this.pendingRequests == null) {
            missing = missing + " autoMetadata";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new d0.h_2((String) this.context, (Integer) this.prefs, (d0.l_2) this.tokenStore, (Long) this.executor, (Long) this.handler, (HashMap) this.pendingRequests);
    }
}
