/*
 * Serves each request on a pool of four daemon threads: read parses the path, query, JSON body and
 * bearer session, route picks a handler by method and path pattern while the Store is locked, and
 * handle writes the JSON or file reply, or the error body, adding an ETag to 200 GET replies.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, which can't be had here: the mobile JSON API under
 * /wp-json/mobile-app/v1/ on 127.0.0.1 and a free port, with in-memory state seeded from
 * stubs/server/seed.json. OTP codes are "sent" by printing them and are readable through
 * {@link #lastCode}; tests read the other state through the public getters.
 */
public final class StandInServer {
    private static final String PREFIX = "/wp-json/mobile-app/v1/";
    private static final long MAX_UPLOAD = 12L * 1024 * 1024;
    private static final Set<String> UPLOAD_TYPES = Set.of("image/jpeg", "image/png", "image/webp", "application/pdf",
            "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    // Profile keys kept on the user itself; a job seeker's other keys go into the resume.
    private static final Set<String> PROFILE_KEYS = Set.of("first_name", "last_name", "email", "address", "category_key",
            "company_name", "company_activity", "company_desc", "company_size", "phone_visibility", "photo_visibility", "gender_visibility");
    private static final Set<String> IGNORED_KEYS = Set.of("id", "phone", "role", "profile_role", "user", "category_policy",
            "registration_token", "device_id", "device_name", "app_version", "display_name", "location", "pdf_key");
    private static final Comparator<JSONObject> AS_IS = (a, b) -> 0;
    private static final Comparator<JSONObject> NEWEST = Comparator.comparingLong(r -> -r.optLong("created_ms"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store db = new Store();

    private StandInServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Daemon threads, so a test that forgets stop() still lets the JVM end.
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer server = new StandInServer(http, pool);
        server.db.root = "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
        server.db.load(Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json").toString());
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public String baseUrl() {
        return db.root;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String lastCode(String phone) {
        synchronized (db) {
            return db.lastCodes.get(phone);
        }
    }

    /** The ad in the shape the app reads, or null. */
    public JSONObject ad(int id) throws JSONException {
        synchronized (db) {
            return db.ads.containsKey(id) ? db.job(db.ads.get(id)) : null;
        }
    }

    /** Every ad, trashed ones included. */
    public List<JSONObject> ads() throws JSONException {
        synchronized (db) {
            return pick(db.ads.values(), a -> true, AS_IS, db::job);
        }
    }

    /** The "me" object of the user with that phone, or null. */
    public JSONObject userByPhone(String phone) throws JSONException {
        synchronized (db) {
            JSONObject user = byPhone(phone);
            return user == null ? null : db.me(user);
        }
    }

    public List<JSONObject> users() throws JSONException {
        synchronized (db) {
            return pick(db.users.values(), u -> true, AS_IS, db::me);
        }
    }

    public List<JSONObject> applications() throws JSONException {
        synchronized (db) {
            return pick(db.applications.values(), a -> true, AS_IS, a -> db.application(a, a.optInt("owner_id")));
        }
    }

    public List<JSONObject> messages() throws JSONException {
        synchronized (db) {
            return pick(db.messages.values(), m -> true, AS_IS, m -> Store.visible(m).put("created_at", Store.time(m.optLong("created_ms"))));
        }
    }

    public List<JSONObject> notifications(int userId) throws JSONException {
        synchronized (db) {
            return pick(db.notifications.values(), n -> n.optInt("user_id") == userId, AS_IS,
                    n -> Store.visible(n).put("created_at", Store.time(n.optLong("created_ms"))));
        }
    }

    public Set<Integer> favourites(int userId) {
        synchronized (db) {
            return new LinkedHashSet<>(db.favourites.getOrDefault(userId, Set.of()));
        }
    }

    public List<JSONObject> stories() throws JSONException {
        synchronized (db) {
            return pick(db.liveStories(), s -> true, AS_IS, db::story);
        }
    }

    public List<JSONObject> pushTokens() throws JSONException {
        synchronized (db) {
            return pick(db.pushTokens.values(), t -> true, AS_IS, Store::copy);
        }
    }

    /** A failed request: HTTP status, error slug and the Persian text the app shows. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;
        final JSONObject extra;

        ApiError(int status, String code, String message, JSONObject extra) {
            super(message);
            this.status = status;
            this.code = code;
            this.extra = extra;
        }
    }

    static void failIf(boolean bad, int status, String code, String message) throws ApiError {
        if (bad) {
            throw new ApiError(status, code, message, null);
        }
    }

    private interface Shape {
        JSONObject of(JSONObject record) throws JSONException;
    }

    /** The records that pass the filter, in the given order, each turned into its reply shape. */
    private static List<JSONObject> pick(Collection<JSONObject> rows, Predicate<JSONObject> keep, Comparator<JSONObject> order, Shape shape) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows.stream().filter(keep).sorted(order).toList()) {
            out.add(shape.of(row));
        }
        return out;
    }

    /** A served file instead of JSON. */
    private record Raw(String type, byte[] bytes) {}

    private static final class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        int id;
        byte[] raw;
        String contentType;
        String uploadId;
        String token;
        JSONObject body;
        JSONObject user;

        String q(String key) {
            return query.getOrDefault(key, "").trim();
        }

        int qInt(String key, int fallback) {
            return q(key).matches("\\d{1,9}") ? Integer.parseInt(q(key)) : fallback;
        }

        String s(String key) {
            return body.optString(key, "").trim();
        }

        int me() {
            return user.optInt("id");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            Req r = read(ex);
            synchronized (db) {
                reply = route(r);
            }
        } catch (ApiError e) {
            status = e.status;
            reply = errorBody(e);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = errorBody(new ApiError(500, "internal_error", "خطای داخلی سرور.", null));
        }
        byte[] bytes = reply instanceof Raw file ? file.bytes() : reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof Raw file ? file.type() : "application/json; charset=utf-8");
        // A plain ETag on GET replies; a client that already holds this body gets 304 without it.
        String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(bytes)) + "\"";
        if (status == 200 && ex.getRequestMethod().equalsIgnoreCase("GET")) {
            ex.getResponseHeaders().set("ETag", etag);
            if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                ex.sendResponseHeaders(304, -1);
                ex.close();
                return;
            }
        }
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static JSONObject errorBody(ApiError e) {
        try {
            JSONObject data = e.extra == null ? new JSONObject() : e.extra;
            return obj("code", e.code, "message", e.getMessage(), "data", data.put("status", e.status));
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private Req read(HttpExchange ex) throws IOException, ApiError {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        // Only paths under the prefix are served; WordPress also reaches its REST routes through a
        // rest_route query parameter, which gets 404 here.
        failIf(!path.startsWith(PREFIX), 404, "rest_no_route", "مسیر درخواست‌شده پیدا نشد.");
        r.path = path.substring(PREFIX.length()).replaceAll("/+$", "");
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            r.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        try (InputStream in = ex.getRequestBody()) {
            r.raw = in.readAllBytes();
        }
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.uploadId = ex.getRequestHeaders().getFirst("X-QZApp-Upload-Id");
        String text = new String(r.raw, StandardCharsets.UTF_8).trim();
        try {
            // Any body starting with "{" is parsed as JSON whatever its Content-Type, and a bad
            // one gives invalid_json; WordPress's REST server parses JSON only for a JSON content
            // type and reports rest_invalid_json.
            r.body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
        } catch (JSONException e) {
            throw new ApiError(400, "invalid_json", "بدنه درخواست JSON معتبر نیست.", null);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : ex.getRequestHeaders().getFirst("X-QZApp-Token");
        synchronized (db) {
            Store.Session session = r.token == null ? null : db.tokens.get(r.token);
            if (session != null && session.untilMs() < System.currentTimeMillis()) {
                db.tokens.remove(r.token);
                session = null;
            }
            r.user = session == null ? null : db.users.get(session.userId());
        }
        return r;
    }

    /** Numeric path segments become "#" (the id goes to r.id), so one key names each route. */
    private Object route(Req r) throws Exception {
        if (r.method.equals("GET") && r.path.startsWith("media/file/")) {
            return mediaFile(r.path.substring(11));
        }
        if (r.method.equals("GET") && r.path.startsWith("files/resume/")) {
            return resumePdf(r.path.substring(13), !r.q("ai").isEmpty());
        }
        List<String> pattern = new ArrayList<>();
        for (String seg : r.path.split("/")) {
            boolean number = seg.matches("\\d{1,9}");
            r.id = number && r.id == 0 ? Integer.parseInt(seg) : r.id;
            pattern.add(number ? "#" : seg);
        }
        String path = String.join("/", pattern);
        // The app updates with PUT or PATCH alike, and the profile form POSTs to "me".
        String method = r.method.equals("PUT") || r.method.equals("POST") && path.equals("me") ? "PATCH" : r.method;
        switch (method + " " + path) {
            case "GET health": return obj("ok", true, "time", Store.time(System.currentTimeMillis()));
            case "GET init": return obj("categories", db.seed.get("categories"), "cities", db.seed.get("cities"), "options", db.seed.get("options"),
                    "ai", db.seed.get("ai"), "ad_form", db.seed.get("ad_form"), "support", db.seed.get("support"), "stories", new JSONArray(stories()));
            case "POST auth/otp/request": return otpRequest(r);
            case "POST auth/otp/verify": return otpVerify(r);
            case "POST auth/register": return register(r);
            case "POST auth/logout": db.tokens.remove(String.valueOf(r.token)); return obj("ok", true);
            case "POST auth/web-link": return webLink(r);
            case "GET auth/web-link/open": return webLinkOpen(r);
            case "GET me": return db.me(need(r));
            case "PATCH me": return updateMe(r);
            case "POST me/resume/professional":
            case "POST me/resume/ai": return obj("url", db.pdfUrl(need(r), true), "ai_enhanced", true, "message", "رزومه حرفه‌ای آماده شد.");
            case "POST media": return upload(r);
            case "GET jobs": return jobs(r);
            case "GET jobs/#": return jobDetail(r);
            case "GET recommendations": return recommendations(r);
            case "GET favorites": return favourites(r);
            case "POST favorites/#": return toggleFavourite(r);
            case "POST applications": return apply(r);
            case "GET applications/sent": return applicationList(r, "sender_id");
            case "GET applications/received": return applicationList(r, "owner_id");
            case "PATCH applications/#/status": return applicationStatus(r);
            case "PATCH applications/#": return applicationNotes(r);
            case "GET applications/#/resume": return applicantResume(r);
            case "GET dashboard": return dashboard(r);
            case "POST invitations": return invite(r);
            case "GET chat/messages": return chatThread(r);
            case "POST chat/messages": return chatSend(r);
            case "GET notifications": return notificationList(r);
            case "POST ads": return saveAd(r, 0);
            case "PATCH ads/#": return saveAd(r, r.id);
            case "DELETE ads/#": ownAd(r, r.id).put("status", "trash"); return obj("id", r.id, "status", "trash", "message", "آگهی به زباله‌دان منتقل شد.");
            case "GET my/ads": return myAds(need(r).optInt("id"));
            case "POST ads/#/bump": return paidAction(r, "bump");
            case "POST ads/#/promote": return paidAction(r, "promote");
            case "POST billing/bazaar/prepare": return billingPrepare(r);
            case "POST billing/bazaar/verify": return billingVerify(r);
            case "POST billing/bazaar/use": return billingUse(r);
            case "GET stories": return obj("items", new JSONArray(stories()));
            case "POST stories": return addStory(r);
            case "POST push/register": return pushRegister(r);
            case "POST assistant/text": return obj("text", Assistant.text(db, need(r), r.body));
            case "POST assistant/suggest-ad-fields": return obj("fields", Assistant.adFields(db, need(r), r.body));
            case "POST assistant/profile-photo": return profilePhoto(r);
            case "POST ai/chat": return obj("text", Assistant.chat(db, need(r), r.s("message")));
            default: throw new ApiError(404, "rest_no_route", "مسیر درخواست‌شده پیدا نشد.", null);
        }
    }

    static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JSONObject need(Req r) throws ApiError {
        failIf(r.user == null, 401, "rest_not_logged_in", "نشست شما منقضی شده است؛ دوباره وارد شوید.");
        return r.user;
    }

    private JSONObject byPhone(String phone) {
        return accounts(phone).stream().findFirst().orElse(null);
    }

    /** A phone may hold several accounts (an employer's and a job seeker's), told apart by e-mail. */
    private List<JSONObject> accounts(String phone) {
        return db.users.values().stream().filter(u -> u.optString("phone").equals(phone)).toList();
    }

    /** Ads that exist and are not in the trash; others are as good as missing. */
    private JSONObject liveAd(int id) throws ApiError {
        JSONObject ad = db.ads.get(id);
        failIf(ad == null || "trash".equals(ad.optString("status")), 404, "not_found", "آگهی پیدا نشد.");
        return ad;
    }

    private JSONObject ownAd(Req r, int id) throws ApiError {
        JSONObject ad = liveAd(id);
        failIf(ad.optInt("author_id") != need(r).optInt("id"), 403, "forbidden", "این آگهی متعلق به شما نیست.");
        return ad;
    }

    private static String digits(String raw) {
        return Store.norm(raw).replaceAll("[^0-9]", "");
    }

    // ---- Accounts ----

    private JSONObject otpRequest(Req r) throws Exception {
        String phone = digits(r.s("phone"));
        failIf(!phone.matches("09\\d{9}"), 422, "invalid_phone", "شماره موبایل معتبر نیست.");
        String code = String.format("%04d", db.random.nextInt(10000));
        db.otps.put(phone, new Store.Otp(code, System.currentTimeMillis() + 5 * 60_000L, 0));
        db.lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return obj("message", "کد ورود به شماره " + phone + " پیامک شد.", "resend_after", 60);
    }

    private JSONObject otpVerify(Req r) throws Exception {
        String phone = digits(r.s("phone"));
        Store.Otp sent = db.otps.get(phone);
        if (sent == null || sent.untilMs() < System.currentTimeMillis() || !sent.code().equals(digits(r.s("code")))) {
            // Four digits are few, so a code dies after five wrong tries.
            if (sent != null && sent.wrongTries() < 4) {
                db.otps.put(phone, new Store.Otp(sent.code(), sent.untilMs(), sent.wrongTries() + 1));
            } else {
                db.otps.remove(phone);
            }
            throw new ApiError(422, "invalid_code", "کد واردشده نادرست است یا منقضی شده است.", null);
        }
        // Several accounts on one phone: the e-mails come back and the code stays for the chosen one.
        List<JSONObject> accounts = accounts(phone);
        if (accounts.size() > 1 && r.s("email").isEmpty()) {
            return obj("phone", phone, "emails", new JSONArray(accounts.stream().map(u -> u.optString("email")).toList()));
        }
        JSONObject user = accounts.stream().filter(u -> accounts.size() == 1 || u.optString("email").equalsIgnoreCase(r.s("email"))).findFirst().orElse(null);
        failIf(user == null && !accounts.isEmpty(), 422, "invalid_email", "حسابی با این ایمیل روی این شماره نیست.");
        db.otps.remove(phone); // a code works once
        if (user != null) {
            return login(user);
        }
        String registration = db.hex(16);
        db.registrations.put(registration, phone);
        return obj("registration_required", true, "registration_token", registration, "phone", phone);
    }

    private JSONObject login(JSONObject user) throws JSONException {
        String token = db.hex(24);
        long until = System.currentTimeMillis() + 30 * Store.DAY;
        db.tokens.put(token, new Store.Session(user.optInt("id"), until));
        return obj("token", token, "user", db.me(user), "expires_at", Store.time(until));
    }

    private JSONObject register(Req r) throws Exception {
        String phone = digits(r.s("phone"));
        String role = r.s("role");
        failIf(!phone.equals(db.registrations.get(r.s("registration_token"))), 422, "registration_expired", "مهلت ثبت‌نام تمام شده است؛ دوباره کد ورود بگیرید.");
        failIf(byPhone(phone) != null, 409, "already_registered", "این شماره قبلاً ثبت‌نام کرده است.");
        failIf(!role.equals("employer") && !role.equals("job_seeker"), 422, "invalid_role", "نوع حساب را انتخاب کنید.");
        failIf(r.s("first_name").isEmpty() || r.s("last_name").isEmpty(), 422, "name_required", "نام و نام خانوادگی را وارد کنید.");
        JSONObject user = obj("id", db.newId(), "role", role, "phone", phone, "pdf_key", db.hex(8), "resume", new JSONObject());
        applyProfile(user, r.body);
        failIf(db.cityName(user.optInt("city_term_id")).isEmpty(), 422, "city_required", "شهر را انتخاب کنید.");
        if (role.equals("employer")) {
            user.remove("resume");
        }
        db.users.put(user.getInt("id"), user);
        db.registrations.remove(r.s("registration_token"));
        return login(user);
    }

    private JSONObject webLink(Req r) throws Exception {
        String code = db.hex(16);
        db.webCodes.put(code, need(r).optInt("id"));
        String redirect = r.s("redirect").isEmpty() ? db.root : r.s("redirect");
        return obj("url", db.root + "auth/web-link/open?code=" + code + "&redirect=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8));
    }

    /** The web link works once. */
    private JSONObject webLinkOpen(Req r) throws Exception {
        Integer userId = db.webCodes.remove(r.q("code"));
        failIf(userId == null, 410, "link_expired", "این پیوند ورود قبلاً استفاده شده یا معتبر نیست.");
        return obj("ok", true, "user_id", userId, "display_name", Store.displayName(db.users.get(userId)), "redirect", r.q("redirect"));
    }

    /** Changes a copy first, so a refused key leaves the profile as it was. */
    private JSONObject updateMe(Req r) throws Exception {
        JSONObject user = Store.copy(need(r));
        applyProfile(user, r.body);
        db.users.put(r.me(), user);
        return db.me(user);
    }

    /** Merges profile keys: attachments by id, known keys on the user, other keys into a seeker's resume. */
    private void applyProfile(JSONObject user, JSONObject body) throws Exception {
        boolean seeker = "job_seeker".equals(user.optString("role"));
        for (String key : Store.keys(body)) {
            Object value = body.get(key) instanceof String text ? text.trim() : body.get(key);
            if (IGNORED_KEYS.contains(key) || key.endsWith("_url")) {
                continue;
            }
            if (key.equals("profile_photo") || key.equals("company_logo") || key.equals("resume_file")) {
                Media m = db.media.get(body.optInt(key));
                failIf(m == null || m.ownerId != user.optInt("id"), 422, "invalid_attachment", "فایل بارگذاری‌شده پیدا نشد.");
                user.put(key + "_id", m.id);
                if (key.equals("profile_photo")) {
                    user.remove("ai_photo_id"); // a new face photo is shown until the next AI photo
                }
            } else if (key.equals("city_term_id")) {
                failIf(db.cityName(body.optInt(key)).isEmpty(), 422, "invalid_city", "شهر انتخاب‌شده معتبر نیست.");
                user.put(key, body.optInt(key));
            } else if (PROFILE_KEYS.contains(key) || !seeker) {
                failIf(key.equals("email") && !value.toString().isEmpty() && !value.toString().contains("@"), 422, "invalid_email", "ایمیل معتبر نیست.");
                user.put(key, value);
            } else if (key.equals("resume") && value instanceof JSONObject given) {
                for (String k : Store.keys(given)) {
                    user.getJSONObject("resume").put(k, given.get(k));
                }
            } else {
                user.getJSONObject("resume").put(key, value);
            }
        }
    }

    // ---- Files ----

    private JSONObject upload(Req r) throws Exception {
        String retryKey = need(r).optInt("id") + ":" + r.uploadId;
        // The client retries once with the same upload id; that must not make a second file.
        Media m = r.uploadId == null ? null : db.media.get(db.uploads.getOrDefault(retryKey, 0));
        if (m == null) {
            Media.Part file = Media.parseMultipart(r.contentType, r.raw).stream().filter(p -> p.name.equals("file")).findFirst().orElse(null);
            failIf(file == null || file.data.length == 0, 422, "no_file", "فایلی ارسال نشد.");
            failIf(file.data.length > MAX_UPLOAD, 413, "file_too_large", "حجم فایل بیشتر از ۱۲ مگابایت است.");
            String mime = file.type.split(";")[0].trim();
            failIf(!UPLOAD_TYPES.contains(mime), 415, "unsupported_type", "این نوع فایل پشتیبانی نمی‌شود.");
            m = new Media(db.newId(), r.me(), mime, file.filename, file.data);
            db.media.put(m.id, m);
            db.uploads.put(retryKey, m.id);
        }
        return obj("id", m.id, "url", db.mediaUrl(m.id), "mime_type", m.mime, "filename", m.name);
    }

    private Object mediaFile(String name) throws ApiError {
        String id = name.replaceAll("\\..*$", "");
        Media m = id.matches("\\d{1,9}") ? db.media.get(Integer.parseInt(id)) : null;
        failIf(m == null, 404, "not_found", "فایل پیدا نشد.");
        return new Raw(m.mime, m.bytes);
    }

    /** files/resume/<user id>-<key>.pdf: built from the current profile on each download. */
    private Object resumePdf(String name, boolean ai) throws ApiError {
        String[] parts = name.replace(".pdf", "").split("-", 2);
        JSONObject user = parts.length == 2 && parts[0].matches("\\d{1,9}") ? db.users.get(Integer.parseInt(parts[0])) : null;
        failIf(user == null || !user.optString("pdf_key").equals(parts[1]), 404, "not_found", "فایل رزومه پیدا نشد.");
        JSONObject resume = user.optJSONObject("resume") == null ? new JSONObject() : user.optJSONObject("resume");
        List<String> lines = new ArrayList<>(List.of(ai ? "Professional resume" : "Resume", "", "Candidate ID: " + user.optInt("id"),
                "Role: " + user.optString("role"), "Phone: " + ascii(user.optString("phone")), "Email: " + ascii(user.optString("email")),
                "City ID: " + user.optInt("city_term_id")));
        for (String key : List.of("resume_headline", "skills", "software_skills", "languages", "resume_level", "portfolio_url", "linkedin_url")) {
            lines.add(key.replace('_', ' ') + ": " + ascii(Store.text(resume.opt(key))));
        }
        if (ai) {
            lines.add("Summary: candidate " + user.optInt("id") + " with " + ascii(Store.text(resume.opt(resume.has("software_skills") ? "software_skills" : "skills"))) + ".");
        }
        lines.add("Generated " + Store.time(System.currentTimeMillis()) + " by the local stand-in server.");
        return new Raw("application/pdf", Media.pdf(lines));
    }

    /** Helvetica has no Persian glyphs: keep the ASCII part, digits folded first. */
    private static String ascii(String text) {
        String out = Store.asciiDigits(text).replaceAll("[^\\x20-\\x7e]", " ").replaceAll("\\s+", " ").trim();
        return out.isEmpty() ? "-" : out;
    }

    // ---- Jobs ----

    private JSONObject jobs(Req r) throws Exception {
        Set<String> terms = new LinkedHashSet<>(List.of(Store.norm(r.q("search")).split("\\s+")));
        terms.remove("");
        String category = r.q("category");
        String type = r.q("type");
        int city = r.qInt("city", 0);
        Predicate<JSONObject> match = ad -> db.published(ad) && (category.isEmpty() || category.equals(ad.optString("category_key")))
                && (city == 0 || city == ad.optInt("city_term_id")) && (type.isEmpty() || type.equals(ad.optString("ad_type")))
                && terms.stream().allMatch(Store.norm(ad.optString("title") + " " + ad.optString("content") + " " + ad.optString("company_name"))::contains);
        Comparator<JSONObject> newest = Comparator.comparingLong(a -> -db.sortTime(a));
        Comparator<JSONObject> order = switch (r.q("sort")) {
            case "popular" -> Comparator.<JSONObject>comparingInt(a -> -a.optInt("views")).thenComparing(newest);
            case "salary_high" -> Comparator.<JSONObject>comparingLong(a -> -Store.salaryValue(a.optString("salary"))).thenComparing(newest);
            default -> newest;
        };
        List<JSONObject> found = pick(db.ads.values(), match, order, ad -> ad);
        int perPage = Math.max(1, Math.min(50, r.qInt("per_page", 10)));
        int page = Math.max(1, r.qInt("page", 1));
        List<JSONObject> slice = found.subList(Math.min(found.size(), (page - 1) * perPage), Math.min(found.size(), page * perPage));
        return obj("items", new JSONArray(pick(slice, a -> true, AS_IS, ad -> withScore(r.user, ad))),
                "total", found.size(), "total_pages", (found.size() + perPage - 1) / perPage, "page", page, "per_page", perPage);
    }

    /** Job seekers see how well each ad fits their profile; a signed-in user sees whether it is saved. */
    private JSONObject withScore(JSONObject user, JSONObject ad) throws JSONException {
        JSONObject job = db.job(ad);
        if (user != null) {
            job.put("saved", db.favourites.getOrDefault(user.optInt("id"), Set.of()).contains(ad.optInt("id")));
        }
        return user != null && "job_seeker".equals(user.optString("role")) ? job.put("match_score", db.matchScore(user, ad)) : job;
    }

    private JSONObject jobDetail(Req r) throws Exception {
        JSONObject ad = liveAd(r.id);
        boolean mine = r.user != null && r.me() == ad.optInt("author_id");
        failIf(!db.published(ad) && !mine, 404, "not_found", "آگهی پیدا نشد.");
        ad.put("views", ad.optInt("views") + (mine ? 0 : 1));
        JSONObject job = withScore(r.user, ad);
        if (job.has("match_score")) {
            job.put("matching_score", job.getInt("match_score"));
        }
        return obj("job", job);
    }

    /** Ads of the other side (job ads for seekers, seeker ads for employers), best match first. */
    private JSONObject recommendations(Req r) throws Exception {
        JSONObject user = need(r);
        String wanted = "job_seeker".equals(user.optString("role")) ? "employer" : "job_seeker";
        List<JSONObject> scored = pick(db.ads.values(), ad -> db.published(ad) && wanted.equals(ad.optString("ad_type")) && ad.optInt("author_id") != r.me(),
                Comparator.<JSONObject>comparingInt(ad -> -db.matchScore(user, ad)).thenComparingLong(ad -> -db.sortTime(ad)),
                ad -> withScore(user, ad).put("match_score", db.matchScore(user, ad)));
        return obj("items", new JSONArray(scored.subList(0, Math.min(scored.size(), Math.max(1, r.qInt("per_page", 12))))), "total", scored.size());
    }

    private JSONObject favourites(Req r) throws Exception {
        List<JSONObject> saved = new ArrayList<>();
        for (int id : db.favourites.getOrDefault(need(r).optInt("id"), Set.of())) {
            saved.add(0, db.ads.get(id)); // last saved first
        }
        return obj("items", new JSONArray(pick(saved, db::published, AS_IS, ad -> withScore(r.user, ad))));
    }

    private JSONObject toggleFavourite(Req r) throws Exception {
        liveAd(r.id);
        Set<Integer> saved = db.favourites.computeIfAbsent(need(r).optInt("id"), k -> new LinkedHashSet<>());
        boolean now = !saved.remove(r.id) && saved.add(r.id);
        return obj("saved", now, "message", now ? "آگهی ذخیره شد." : "آگهی از نشان‌شده‌ها حذف شد.");
    }

    // ---- Applications ----

    private JSONObject apply(Req r) throws Exception {
        JSONObject user = need(r);
        failIf(!"job_seeker".equals(user.optString("role")), 403, "job_seekers_only", "فقط کارجوها می‌توانند رزومه بفرستند.");
        JSONObject ad = liveAd(r.body.optInt("ad_id"));
        failIf(!db.published(ad) || !"employer".equals(ad.optString("ad_type")), 422, "not_a_job", "برای این آگهی نمی‌توان رزومه فرستاد.");
        failIf(db.applications.values().stream().anyMatch(a -> a.optInt("ad_id") == ad.optInt("id") && a.optInt("sender_id") == r.me()),
                409, "already_applied", "قبلاً برای این آگهی رزومه فرستاده‌اید.");
        int id = db.newId();
        long now = System.currentTimeMillis();
        db.applications.put(id, obj("id", id, "ad_id", ad.optInt("id"), "sender_id", r.me(), "owner_id", ad.optInt("author_id"),
                "message", r.s("message"), "status", "pending", "created_ms", now,
                "status_history", new JSONArray().put(obj("status", "pending", "changed_at", Store.time(now)))));
        db.notify(ad.optInt("author_id"), "درخواست جدید", Store.displayName(user) + " برای آگهی «" + ad.optString("title") + "» رزومه فرستاد.", ad.optInt("id"));
        return obj("id", id, "status", "pending", "message", "رزومه شما برای آگهی «" + ad.optString("title") + "» فرستاده شد.");
    }

    private JSONObject applicationList(Req r, String side) throws Exception {
        int me = need(r).optInt("id");
        return obj("items", new JSONArray(pick(db.applications.values(), a -> a.optInt(side) == me, NEWEST, a -> db.application(a, me))));
    }

    private JSONObject application(Req r) throws ApiError {
        int me = need(r).optInt("id");
        JSONObject app = db.applications.get(r.id);
        failIf(app == null, 404, "not_found", "درخواست پیدا نشد.");
        failIf(app.optInt("owner_id") != me && app.optInt("sender_id") != me, 403, "forbidden", "به این درخواست دسترسی ندارید.");
        return app;
    }

    /** The ad's owner moves the application along; the applicant can only withdraw. */
    private JSONObject applicationStatus(Req r) throws Exception {
        JSONObject app = application(r);
        boolean owner = app.optInt("owner_id") == r.me();
        String status = r.s("status");
        failIf(!owner && !status.equals("withdrawn"), 403, "invalid_status", "فقط امکان انصراف از درخواست را دارید.");
        failIf(owner && !List.of(Store.STAFF_STATUSES).contains(status), 422, "invalid_status", "وضعیت انتخاب‌شده معتبر نیست.");
        failIf(owner && "withdrawn".equals(app.optString("status")), 422, "withdrawn", "متقاضی از این درخواست انصراف داده است.");
        String title = db.ads.get(app.optInt("ad_id")).optString("title");
        if (!status.equals(app.optString("status"))) {
            app.put("status", status);
            app.getJSONArray("status_history").put(obj("status", status, "changed_at", Store.time(System.currentTimeMillis())));
            if (owner) {
                db.notify(app.optInt("sender_id"), "وضعیت درخواست", "درخواست شما برای «" + title + "»: " + Store.statusLabel(status), app.optInt("ad_id"));
            } else {
                db.notify(app.optInt("owner_id"), "انصراف از درخواست", Store.displayName(r.user) + " از درخواست «" + title + "» انصراف داد.", app.optInt("ad_id"));
            }
        }
        return obj("ok", true, "id", r.id, "status", status, "status_label", Store.statusLabel(status),
                "message", "وضعیت به «" + Store.statusLabel(status) + "» تغییر کرد.", "item", db.application(app, r.me()));
    }

    /** The employer's own notes on an application (ATS). */
    private JSONObject applicationNotes(Req r) throws Exception {
        JSONObject app = application(r);
        failIf(app.optInt("owner_id") != r.me(), 403, "forbidden", "فقط کارفرما می‌تواند یادداشت بگذارد.");
        failIf(r.body.has("ats_priority") && !List.of("urgent", "high", "normal", "low").contains(r.s("ats_priority")), 422, "invalid_priority", "اولویت انتخاب‌شده معتبر نیست.");
        for (String key : List.of("ats_priority", "ats_interview_at", "ats_followup_at", "ats_assigned_name", "ats_note", "ats_tags")) {
            if (r.body.has(key)) {
                app.put(key, Store.text(r.body.opt(key)).trim());
            }
        }
        if (r.body.has("ats_rating")) {
            app.put("ats_rating", Math.max(0, Math.min(5, r.body.optInt("ats_rating"))));
        }
        return db.application(app, r.me()).put("message", "یادداشت‌ها ذخیره شد.");
    }

    private JSONObject applicantResume(Req r) throws Exception {
        JSONObject app = application(r);
        JSONObject sender = db.users.get(app.optInt("sender_id"));
        JSONObject shape = db.userShape(sender);
        JSONObject candidate = obj("id", sender.optInt("id"), "display_name", Store.displayName(sender),
                "profile_photo_url", shape.optString("profile_photo_url"), "avatar_url", shape.optString("profile_photo_url"),
                "resume", shape.has("resume") ? shape.get("resume") : new JSONObject(),
                "location", shape.optString("location"), "phone", sender.optString("phone"), "email", sender.optString("email"));
        return obj("url", db.pdfUrl(sender, false), "candidate", candidate, "application", db.application(app, r.me()));
    }

    // ---- Dashboard, invitations ----

    private static long count(Collection<JSONObject> rows, Predicate<JSONObject> keep) {
        return rows.stream().filter(keep).count();
    }

    private JSONObject dashboard(Req r) throws Exception {
        JSONObject user = need(r);
        int me = r.me();
        Collection<JSONObject> apps = db.applications.values();
        JSONObject stats = obj("unread_notifications", count(db.notifications.values(), n -> n.optInt("user_id") == me && !n.optBoolean("read")));
        List<JSONObject> bank = new ArrayList<>();
        if ("employer".equals(user.optString("role"))) {
            List<JSONObject> mine = pick(db.ads.values(), a -> a.optInt("author_id") == me && db.published(a), AS_IS, a -> a);
            stats.put("ads", mine.size()).put("views", mine.stream().mapToInt(a -> a.optInt("views")).sum())
                    .put("featured", count(mine, a -> a.optLong("featured_until_ms") > System.currentTimeMillis()))
                    .put("applications", count(apps, a -> a.optInt("owner_id") == me))
                    .put("pending", count(apps, a -> a.optInt("owner_id") == me && "pending".equals(a.optString("status"))));
            bank = resumeBank(me, mine);
        } else {
            Set<String> active = Set.of("reviewed", "shortlisted", "interview", "assessment", "offered");
            stats.put("applications", count(apps, a -> a.optInt("sender_id") == me))
                    .put("pending", count(apps, a -> a.optInt("sender_id") == me && "pending".equals(a.optString("status"))))
                    .put("in_progress", count(apps, a -> a.optInt("sender_id") == me && active.contains(a.optString("status"))))
                    .put("hired", count(apps, a -> a.optInt("sender_id") == me && "hired".equals(a.optString("status"))))
                    .put("favorites", db.favourites.getOrDefault(me, Set.of()).size());
        }
        return obj("role", user.optString("role"), "display_name", Store.displayName(user), "stats", stats, "resume_bank", new JSONArray(bank));
    }

    /** Job seekers whose profile fits one of the employer's ads, each with its best-fitting ad. */
    private List<JSONObject> resumeBank(int me, List<JSONObject> myAds) throws JSONException {
        List<JSONObject> bank = new ArrayList<>();
        for (JSONObject seeker : db.users.values()) {
            JSONObject best = myAds.stream().max(Comparator.comparingInt(ad -> db.matchScore(seeker, ad))).orElse(null);
            int score = best == null ? 0 : db.matchScore(seeker, best);
            if ("job_seeker".equals(seeker.optString("role")) && seeker.optInt("id") != me && score > 0) {
                JSONObject shape = db.userShape(seeker);
                JSONObject resume = shape.getJSONObject("resume");
                bank.add(obj("id", seeker.optInt("id"), "display_name", Store.displayName(seeker), "profile_photo_url", shape.optString("profile_photo_url"),
                        "resume", obj("resume_headline", resume.optString("resume_headline"), "career_level", resume.optString("career_level")),
                        "location", shape.optString("location"), "match_score", score, "ad_id", best.optInt("id"), "ad_title", best.optString("title")));
            }
        }
        bank.sort(Comparator.comparingInt(c -> -c.optInt("match_score")));
        return bank;
    }

    private JSONObject invite(Req r) throws Exception {
        JSONObject user = need(r);
        failIf(!"employer".equals(user.optString("role")), 403, "employers_only", "فقط کارفرما می‌تواند دعوت بفرستد.");
        JSONObject ad = ownAd(r, r.body.optInt("ad_id"));
        JSONObject candidate = db.users.get(r.body.optInt("candidate_id"));
        failIf(candidate == null || !"job_seeker".equals(candidate.optString("role")), 404, "not_found", "کارجو پیدا نشد.");
        String note = r.s("message").isEmpty() ? "" : " پیام: " + r.s("message");
        db.notify(candidate.optInt("id"), "دعوت به همکاری", user.optString("company_name", Store.displayName(user))
                + " شما را برای آگهی «" + ad.optString("title") + "» دعوت کرد." + note, ad.optInt("id"));
        return obj("ok", true, "message", "دعوت‌نامه برای " + Store.displayName(candidate) + " فرستاده شد.");
    }

    // ---- Chat, notifications ----

    private static JSONObject chatItem(JSONObject m, int me) throws JSONException {
        return obj("id", m.optInt("id"), "ad_id", m.optInt("ad_id"), "sender_id", m.optInt("sender_id"), "recipient_id", m.optInt("recipient_id"),
                "mine", m.optInt("sender_id") == me, "message", m.optString("message"), "created_at", Store.time(m.optLong("created_ms")));
    }

    private JSONObject chatThread(Req r) throws Exception {
        int me = need(r).optInt("id");
        int adId = liveAd(r.qInt("ad_id", 0)).optInt("id");
        int other = r.qInt("recipient_id", 0);
        List<Integer> pair = List.of(me, other);
        return obj("items", new JSONArray(pick(db.messages.values(), m -> m.optInt("ad_id") == adId && m.optInt("sender_id") != m.optInt("recipient_id")
                && pair.contains(m.optInt("sender_id")) && pair.contains(m.optInt("recipient_id")), Comparator.comparingLong(m -> m.optLong("created_ms")), m -> chatItem(m, me))));
    }

    private JSONObject chatSend(Req r) throws Exception {
        JSONObject user = need(r);
        String text = r.s("message");
        int other = r.body.optInt("recipient_id");
        failIf(text.isEmpty() || text.length() > 2000, 422, "invalid_message", text.isEmpty() ? "متن پیام خالی است." : "پیام بیش از حد طولانی است.");
        failIf(!db.users.containsKey(other) || other == r.me(), 422, "invalid_recipient", "گیرنده پیام معتبر نیست.");
        JSONObject ad = liveAd(r.body.optInt("ad_id"));
        // A thread is about an ad, so one side must be its author.
        failIf(ad.optInt("author_id") != r.me() && ad.optInt("author_id") != other, 403, "forbidden", "این گفتگو به این آگهی مربوط نیست.");
        int id = db.newId();
        JSONObject m = obj("id", id, "ad_id", ad.optInt("id"), "sender_id", r.me(), "recipient_id", other, "message", text, "created_ms", System.currentTimeMillis());
        db.messages.put(id, m);
        db.notify(other, "پیام جدید از " + Store.displayName(user), text.length() > 80 ? text.substring(0, 80) + "…" : text, ad.optInt("id"));
        return obj("item", chatItem(m, r.me()));
    }

    /** Newest first; listing them marks them read. */
    private JSONObject notificationList(Req r) throws Exception {
        int me = need(r).optInt("id");
        return obj("items", new JSONArray(pick(db.notifications.values(), n -> n.optInt("user_id") == me, NEWEST, n -> {
            JSONObject item = obj("id", n.optInt("id"), "title", n.optString("title"), "message", n.optString("message"),
                    "created_at", Store.time(n.optLong("created_ms")), "read", n.optBoolean("read"), "job_id", n.optInt("job_id"));
            n.put("read", true);
            return item;
        })));
    }

    // ---- Ads ----

    /** POST ads (id 0) or PATCH ads/{id}: only the keys present change, then the whole ad is checked. */
    private JSONObject saveAd(Req r, int id) throws Exception {
        JSONObject user = need(r);
        JSONObject b = r.body;
        JSONObject ad = id == 0 ? obj("author_id", r.me(), "ad_type", user.optString("role"), "status", "publish", "views", 0, "bump_count", 0,
                "company_name", user.optString("company_name"), "fields", new JSONObject()) : Store.copy(ownAd(r, id));
        failIf(!b.optString("publication_model", "normal").equals("normal"), 422, "unsupported_publication", "فقط انتشار عادی آگهی در دسترس است.");
        for (String key : List.of("title", "content", "category_key", "address", "requirements", "benefits", "salary", "contact_landline",
                "contact_landline_extension", "contact_instructions", "phone_visibility", "photo_visibility", "gender_visibility", "company_name")) {
            if (b.has(key) && !(key.equals("company_name") && "job_seeker".equals(ad.optString("ad_type")))) {
                ad.put(key, b.optString(key).trim());
            }
        }
        if (b.has("city_term_id")) {
            ad.put("city_term_id", b.optInt("city_term_id"));
        }
        if (b.optJSONObject("fields") != null) {
            ad.put("fields", b.getJSONObject("fields"));
            // The ad form names it salary_range.
            Object salary = b.getJSONObject("fields").opt(b.getJSONObject("fields").has("salary_range") ? "salary_range" : "salary");
            if (!b.has("salary") && salary != null) {
                ad.put("salary", Store.text(salary));
            }
        }
        if (b.has("image_id")) {
            Media m = db.media.get(b.optInt("image_id"));
            failIf(m == null || !m.isImage(), 422, "invalid_image", "تصویر آگهی پیدا نشد.");
            ad.put("image_id", m.id);
        }
        if (b.has("schedule_mode") || !ad.has("work")) {
            ad.put("work", obj("mode", b.optString("schedule_mode"), "start", b.optString("work_start"), "end", b.optString("work_end"),
                    "days", arrayOrEmpty(b, "work_days"), "shifts", arrayOrEmpty(b, "preferred_shift"), "note", b.optString("schedule_note")));
        }
        if (b.has("contact_methods") || !ad.has("contact")) {
            ad.put("contact_methods", arrayOrEmpty(b, "contact_methods"));
            buildContact(ad, db.users.get(ad.optInt("author_id")));
        }
        failIf(ad.optString("title").length() < 3, 422, "title_required", "عنوان آگهی را وارد کنید.");
        failIf(db.categoryLabel(ad.optString("category_key")).isEmpty(), 422, "category_required", "دسته‌بندی آگهی را انتخاب کنید.");
        failIf(db.cityName(ad.optInt("city_term_id")).isEmpty(), 422, "city_required", "شهر آگهی را انتخاب کنید.");
        if (id == 0) {
            id = db.newId();
            ad.put("id", id).put("created_ms", System.currentTimeMillis());
        }
        db.ads.put(id, ad);
        return obj("id", id, "status", ad.optString("status"), "permalink", db.root + "jobs/" + id,
                "message", r.method.equals("POST") ? "آگهی منتشر شد." : "آگهی به‌روز شد.");
    }

    private static JSONArray arrayOrEmpty(JSONObject body, String key) {
        return body.optJSONArray(key) == null ? new JSONArray() : body.optJSONArray(key);
    }

    /** The contact object from the chosen methods (keys or their Persian labels) and the author's details. */
    private static void buildContact(JSONObject ad, JSONObject author) throws JSONException {
        JSONObject contact = new JSONObject();
        JSONArray methods = ad.getJSONArray("contact_methods");
        for (int i = 0; i < methods.length(); i++) {
            String m = Store.norm(methods.optString(i));
            // Order matters: "تلفن ثابت" before "تلفن", "پیامک" before "پیام".
            if (m.contains("landline") || m.contains("ثابت")) {
                contact.put("landline", ad.optString("contact_landline")).put("landline_extension", ad.optString("contact_landline_extension"));
            } else if (m.contains("sms") || m.contains("پیامک")) {
                contact.put("sms", author.optString("phone"));
            } else if (m.contains("whatsapp") || m.contains("واتساپ")) {
                contact.put("whatsapp", author.optString("phone"));
            } else if (m.contains("email") || m.contains("ایمیل")) {
                contact.put("email", author.optString("email"));
            } else if (m.contains("phone") || m.contains("تماس") || m.contains("تلفن") || m.contains("موبایل")) {
                contact.put("phone", author.optString("phone"));
            } else if (m.contains("chat") || m.contains("platform") || m.contains("پیام") || m.contains("گفتگو")) {
                contact.put("platform", "native_chat");
            }
        }
        if (contact.length() > 0 && !ad.optString("contact_instructions").isEmpty()) {
            contact.put("instructions", ad.optString("contact_instructions"));
        }
        ad.put("contact", contact).put("contact_privacy_notice", contact.length() == 0 ? "آگهی‌دهنده راه تماسی منتشر نکرده است." : "");
    }

    private JSONObject myAds(int me) throws JSONException {
        return obj("items", new JSONArray(pick(db.ads.values(), a -> a.optInt("author_id") == me && !"trash".equals(a.optString("status")),
                Comparator.comparingLong(a -> -db.sortTime(a)), db::job)));
    }

    // ---- Paid actions and the store's billing ----

    private static String product(String action) throws ApiError {
        failIf(!action.equals("bump") && !action.equals("promote"), 422, "invalid_action", "عملیات انتخاب‌شده معتبر نیست.");
        return action.equals("bump") ? "ad_bump" : "ad_featured";
    }

    /** Spends one verified, unused purchase of the user for this action; without one: 402. */
    private String spendCredit(Req r, JSONObject ad, String action, String refusal) throws Exception {
        String credit = r.me() + ":" + product(action);
        if (db.credits.getOrDefault(credit, 0) <= 0) {
            throw new ApiError(402, "payment_required", refusal, obj("product_id", product(action), "ad_id", ad.optInt("id")));
        }
        db.credits.merge(credit, -1, Integer::sum);
        long now = System.currentTimeMillis();
        if (action.equals("bump")) {
            ad.put("bump_count", ad.optInt("bump_count") + 1).put("bumped_ms", now);
            return "آگهی نردبان شد و به بالای فهرست رفت.";
        }
        ad.put("featured_until_ms", Math.max(now, ad.optLong("featured_until_ms")) + 7 * Store.DAY);
        return "آگهی تا ۷ روز ویژه شد.";
    }

    private JSONObject paidAction(Req r, String action) throws Exception {
        JSONObject ad = ownAd(r, r.id);
        String message = spendCredit(r, ad, action, action.equals("bump") ? "برای نردبان کردن آگهی باید هزینه آن را بپردازید." : "برای ویژه کردن آگهی باید هزینه آن را بپردازید.");
        return obj("ok", true, "message", message, "job", db.job(ad));
    }

    private JSONObject billingUse(Req r) throws Exception {
        JSONObject ad = ownAd(r, r.body.optInt("ad_id"));
        return obj("ok", true, "message", spendCredit(r, ad, r.s("action"), "خرید تأییدشده‌ای برای این کار پیدا نشد."));
    }

    private JSONObject billingPrepare(Req r) throws Exception {
        String productId = r.s("product_id");
        failIf(!productId.equals("ad_bump") && !productId.equals("ad_featured"), 422, "invalid_product", "محصول انتخاب‌شده معتبر نیست.");
        String payload = db.hex(16);
        db.payloads.put(payload, obj("user_id", need(r).optInt("id"), "product_id", productId, "purchase_token", ""));
        return obj("developer_payload", payload, "product_id", productId);
    }

    /** A purchase counts once: the payload must be ours, for this user and product; re-verifying it is harmless. */
    private JSONObject billingVerify(Req r) throws Exception {
        JSONObject p = db.payloads.get(r.s("developer_payload"));
        String purchase = r.s("purchase_token");
        failIf(p == null || p.optInt("user_id") != need(r).optInt("id") || !p.optString("product_id").equals(r.s("product_id")) || purchase.isEmpty(),
                422, "invalid_purchase", "خرید تأیید نشد.");
        if (p.optString("purchase_token").equals(purchase)) {
            return obj("ok", true, "message", "این خرید قبلاً تأیید شده است.");
        }
        failIf(!p.optString("purchase_token").isEmpty() || db.payloads.values().stream().anyMatch(o -> purchase.equals(o.optString("purchase_token"))),
                422, "invalid_purchase", "این خرید قبلاً ثبت شده است.");
        p.put("purchase_token", purchase).put("order_id", r.s("order_id"));
        db.credits.merge(r.me() + ":" + r.s("product_id"), 1, Integer::sum);
        return obj("ok", true, "message", "پرداخت تأیید شد.");
    }

    // ---- Stories, push, AI photo ----

    private JSONObject addStory(Req r) throws Exception {
        need(r);
        int adId = r.body.optInt("ad_id");
        failIf(adId != 0 && !db.published(ownAd(r, adId)), 422, "not_published", "فقط آگهی منتشرشده استوری می‌شود.");
        Media m = db.media.get(r.body.optInt("attachment_id"));
        failIf(r.body.optInt("attachment_id") > 0 && (m == null || !m.isImage()), 422, "invalid_attachment", "عکس استوری پیدا نشد.");
        failIf(adId == 0 && m == null, 422, "image_required", "برای استوری شخصی یک عکس انتخاب کنید.");
        String text = r.s("text");
        int id = db.newId();
        db.stories.put(id, obj("id", id, "author_id", r.me(), "kind", adId == 0 ? "personal" : "job", "ad_id", adId,
                "image_id", m == null ? 0 : m.id, "text", text.length() > 200 ? text.substring(0, 200) : text, "created_ms", System.currentTimeMillis()));
        return obj("id", id, "message", "استوری منتشر شد.");
    }

    private JSONObject pushRegister(Req r) throws Exception {
        String token = r.s("token");
        failIf(token.isEmpty(), 422, "token_required", "توکن اعلان خالی است.");
        db.pushTokens.put(token, obj("token", token, "platform", r.s("platform"), "device_id", r.s("device_id"),
                "user_id", r.user == null ? 0 : r.me(), "updated_at", Store.time(System.currentTimeMillis())));
        return obj("ok", true);
    }

    /** The source photo re-drawn on a square frame in a colour picked by the category. */
    private JSONObject profilePhoto(Req r) throws Exception {
        need(r);
        Media source = db.media.get(r.body.optInt("source_attachment_id"));
        byte[] framed = source == null || !source.isImage() ? null : Media.framedPng(source.bytes, Assistant.colourFor(r.s("category_key")));
        failIf(framed == null, 422, "invalid_source", "ابتدا یک عکس چهره (JPEG یا PNG) بارگذاری کنید.");
        int id = db.addMedia(r.me(), framed);
        r.user.put("ai_photo_id", id); // shown on the profile; the face photo stays the source
        return obj("url", db.mediaUrl(id), "attachment_id", id, "message", "عکس پروفایل حرفه‌ای ساخته شد.");
    }
}
