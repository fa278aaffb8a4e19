package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, which can't be had here: its in-memory database. Loads the seed
 * and turns stored records into the shapes the app reads (job, me, application, story).
 * Records keep times as "*_ms" keys, which the shapes leave out.
 */
final class Store {
    static final long HOUR = 3_600_000L;
    static final long DAY = 24 * HOUR;
    static final String[] STAFF_STATUSES = {"pending", "reviewed", "shortlisted", "interview", "assessment", "offered", "hired", "talent_pool", "rejected"};

    final SecureRandom random = new SecureRandom();
    JSONObject seed;
    String root = "";
    int nextId = 1000; // above the seed's own ids; load() raises it past any larger one

    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    final Map<Integer, JSONObject> ads = new LinkedHashMap<>();
    final Map<Integer, JSONObject> applications = new LinkedHashMap<>();
    final Map<Integer, JSONObject> notifications = new LinkedHashMap<>();
    final Map<Integer, JSONObject> stories = new LinkedHashMap<>();
    final Map<Integer, JSONObject> messages = new LinkedHashMap<>();
    final Map<Integer, Media> media = new HashMap<>();
    final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    final Map<String, Session> tokens = new HashMap<>();
    final Map<String, String> registrations = new HashMap<>();   // registration token -> phone
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Integer> uploads = new HashMap<>();        // user:upload id -> attachment
    final Map<String, JSONObject> payloads = new HashMap<>();    // developer payload -> purchase
    final Map<String, Integer> credits = new HashMap<>();        // user:product -> verified, unused
    final Map<String, JSONObject> pushTokens = new LinkedHashMap<>();
    final Map<String, Integer> webCodes = new HashMap<>();

    /** A login: whose it is and until when it holds. */
    record Session(int userId, long untilMs) {}

    /** An SMS code sent to a phone. */
    record Otp(String code, long untilMs, int wrongTries) {}

    void load(String path) throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            long now = System.currentTimeMillis();
            for (JSONObject u : list(seed.getJSONArray("users"))) {
                draw(u, "logo_color", "company_logo_id", u.getInt("id"), 256, 256);
                draw(u, "photo_color", "profile_photo_id", u.getInt("id"), 256, 256);
                u.put("pdf_key", hex(8));
                users.put(u.getInt("id"), u);
            }
            for (JSONObject a : list(seed.getJSONArray("ads"))) {
                draw(a, "image_color", "image_id", a.getInt("author_id"), 640, 360);
                a.put("status", "publish");
                ads.put(a.getInt("id"), a);
            }
            for (JSONObject app : list(seed.getJSONArray("applications"))) {
                app.put("owner_id", ads.get(app.getInt("ad_id")).getInt("author_id"));
                JSONArray history = new JSONArray().put(new JSONObject().put("status", "pending").put("changed_at", time(now - app.getInt("age_hours") * HOUR)));
                if (!"pending".equals(app.getString("status"))) {
                    history.put(new JSONObject().put("status", app.getString("status")).put("changed_at", time(now - HOUR)));
                }
                app.put("status_history", history);
                applications.put(app.getInt("id"), app);
            }
            for (JSONObject n : list(seed.getJSONArray("notifications"))) {
                notifications.put(n.getInt("id"), n.put("read", false));
            }
            for (JSONObject s : list(seed.getJSONArray("stories"))) {
                draw(s, "image_color", "image_id", s.getInt("author_id"), 540, 960);
                stories.put(s.getInt("id"), s);
            }
            for (JSONObject m : list(seed.getJSONArray("messages"))) {
                messages.put(m.getInt("id"), m);
            }
            // Seed ages become absolute times so "newest" keeps meaning something.
            for (Map<Integer, JSONObject> table : List.of(ads, applications, notifications, stories, messages)) {
                for (JSONObject r : table.values()) {
                    r.put("created_ms", now - r.optInt("age_hours") * HOUR);
                    r.remove("age_hours");
                    nextId = Math.max(nextId, r.getInt("id") + 1);
                }
            }
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
    }

    /** Seed records name a colour; its image is drawn here and kept as an attachment. */
    private void draw(JSONObject record, String colourKey, String idKey, int ownerId, int width, int height) throws IOException, JSONException {
        if (record.has(colourKey)) {
            record.put(idKey, addMedia(ownerId, Media.solidPng((String) record.remove(colourKey), width, height)));
        }
    }

    int newId() {
        return nextId++;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    int addMedia(int ownerId, byte[] png) {
        Media m = new Media(newId(), ownerId, "image/png", "image.png", png);
        media.put(m.id, m);
        return m.id;
    }

    String mediaUrl(int id) {
        Media m = media.get(id);
        return m == null ? "" : root + "media/file/" + m.fileName();
    }

    String pdfUrl(JSONObject user, boolean ai) {
        return root + "files/resume/" + user.optInt("id") + "-" + user.optString("pdf_key") + ".pdf" + (ai ? "?ai=1" : "");
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        o.keys().forEachRemaining(out::add);
        return out;
    }

    static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    static String persianDigits(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            out.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
        }
        return out.toString();
    }

    static String asciiDigits(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            out.append(c >= '۰' && c <= '۹' ? (char) ('0' + c - '۰') : c >= '٠' && c <= '٩' ? (char) ('0' + c - '٠') : c);
        }
        return out.toString();
    }

    /** Search text: lower case, Arabic letters and digits folded to Persian/ASCII, ZWNJ as space. */
    static String norm(String s) {
        return asciiDigits(s).toLowerCase(Locale.ROOT).replace('ي', 'ی').replace('ك', 'ک').replace('\u200c', ' ');
    }

    /** The largest number in a salary text ("۱۴ تا ۱۸ میلیون" → 18), 0 for "توافقی". */
    static long salaryValue(String salary) {
        long best = 0;
        for (String part : norm(salary).split("[^0-9]+")) {
            if (!part.isEmpty() && part.length() < 12) {
                best = Math.max(best, Long.parseLong(part));
            }
        }
        return best;
    }

    private static final Set<String> STOP = new HashSet<>(List.of("برای", "این", "با", "در", "از", "به", "که", "و", "یا", "تا", "های", "است", "هستم", "آماده", "همکاری", "سال", "کار"));

    static Set<String> words(String text) {
        Set<String> out = new LinkedHashSet<>();
        for (String w : norm(text).split("[^\\p{L}\\p{Nd}]+")) {
            if (w.length() >= 3 && !STOP.contains(w)) {
                out.add(w);
            }
        }
        return out;
    }

    String categoryLabel(String key) {
        return seed.optJSONObject("categories").optString(key, "");
    }

    String cityName(int id) {
        for (JSONObject c : list(seed.optJSONArray("cities"))) {
            if (c.optInt("id") == id) {
                return c.optString("name");
            }
        }
        return "";
    }

    /** A multi-select value arrives as an array; shown as one comma-separated text. */
    static String text(Object value) {
        if (value instanceof JSONArray array) {
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                parts.add(array.optString(i));
            }
            return String.join("، ", parts);
        }
        return value == null ? "" : value.toString();
    }

    static String displayName(JSONObject user) {
        String name = (user.optString("first_name") + " " + user.optString("last_name")).trim();
        return name.isEmpty() ? user.optString("company_name", "کاربر") : name;
    }

    /** What the profile says about the person, for matching and for the AI texts. */
    static String profileText(JSONObject user) {
        JSONObject r = user.optJSONObject("resume");
        StringBuilder s = new StringBuilder(user.optString("company_activity") + " " + user.optString("company_desc"));
        if (r != null) {
            for (String k : new String[] {"study_field", "job_desc", "resume_headline", "job_family", "skills", "professional_summary", "software_skills"}) {
                s.append(' ').append(text(r.opt(k)));
            }
        }
        return s.toString();
    }

    /** The profile's category: the one set on it, else the one whose seed words it mentions most. */
    String primaryCategory(JSONObject user) {
        String set = user.optString("category_key");
        if (!set.isEmpty() && seed.optJSONObject("categories").has(set)) {
            return set;
        }
        String text = norm(profileText(user));
        String best = "";
        int bestHits = 0;
        JSONObject catWords = seed.optJSONObject("category_words");
        for (String key : keys(catWords)) {
            int hits = 0;
            JSONArray ws = catWords.optJSONArray(key);
            for (int i = 0; i < ws.length(); i++) {
                if (text.contains(norm(ws.optString(i)))) {
                    hits++;
                }
            }
            if (hits > bestHits) {
                best = key;
                bestHits = hits;
            }
        }
        return best;
    }

    /** 0-100: same category 40, same city 15, shared words up to 35, a title word in the profile 10. */
    int matchScore(JSONObject user, JSONObject ad) {
        int score = 0;
        if (!ad.optString("category_key").isEmpty() && ad.optString("category_key").equals(primaryCategory(user))) {
            score += 40;
        }
        if (user.optInt("city_term_id") == ad.optInt("city_term_id")) {
            score += 15;
        }
        Set<String> mine = words(profileText(user));
        Set<String> theirs = words(ad.optString("title") + " " + ad.optString("content") + " " + ad.optString("requirements"));
        theirs.retainAll(mine);
        score += Math.min(35, theirs.size() * 7);
        Set<String> title = words(ad.optString("title"));
        title.retainAll(mine);
        if (!title.isEmpty()) {
            score += 10;
        }
        return Math.min(100, score);
    }

    boolean published(JSONObject ad) {
        return "publish".equals(ad.optString("status"));
    }

    long sortTime(JSONObject ad) {
        return Math.max(ad.optLong("created_ms"), ad.optLong("bumped_ms"));
    }

    int applicationCount(int adId) {
        return (int) applications.values().stream().filter(app -> app.optInt("ad_id") == adId).count();
    }

    /** A record without its internal keys (times in ms, PDF key). */
    static JSONObject visible(JSONObject record) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys(record)) {
            if (!k.endsWith("_ms") && !k.equals("pdf_key")) {
                out.put(k, record.get(k));
            }
        }
        // A deep copy, so callers can change the shape without touching the record.
        return copy(out);
    }

    JSONObject job(JSONObject ad) throws JSONException {
        JSONObject j = visible(ad);
        int id = ad.getInt("id");
        JSONObject author = users.get(ad.optInt("author_id"));
        long until = ad.optLong("featured_until_ms");
        long now = System.currentTimeMillis();
        boolean featured = until > now;
        j.put("permalink", root + "jobs/" + id);
        j.put("image_url", mediaUrl(ad.optInt("image_id")));
        j.put("company_logo_url", author == null ? "" : mediaUrl(author.optInt("company_logo_id")));
        j.put("category", ad.optString("category_key"));
        j.put("category_name", categoryLabel(ad.optString("category_key")));
        j.put("city_name", cityName(ad.optInt("city_term_id")));
        j.put("location", cityName(ad.optInt("city_term_id")));
        j.put("views", ad.optInt("views"));
        j.put("applications", applicationCount(id));
        j.put("bump_count", ad.optInt("bump_count"));
        j.put("featured", featured);
        j.put("featured_until_human", featured ? "تا " + persianDigits(String.valueOf((until - now + DAY - 1) / DAY)) + " روز دیگر" : "");
        j.put("created_at", time(ad.optLong("created_ms")));
        if (ad.optLong("bumped_ms") > 0) {
            j.put("bumped_at", time(ad.optLong("bumped_ms")));
        }
        return j;
    }

    JSONObject userShape(JSONObject user) throws JSONException {
        JSONObject u = visible(user);
        u.put("profile_role", user.optString("role"));
        u.put("display_name", displayName(user));
        u.put("location", cityName(user.optInt("city_term_id")));
        u.put("profile_photo_url", mediaUrl(user.optInt("ai_photo_id", user.optInt("profile_photo_id"))));
        u.put("company_logo_url", mediaUrl(user.optInt("company_logo_id")));
        u.put("resume_file_url", mediaUrl(user.optInt("resume_file_id")));
        if ("job_seeker".equals(user.optString("role"))) {
            JSONObject resume = user.optJSONObject("resume") == null ? new JSONObject() : copy(user.optJSONObject("resume"));
            resume.put("profile_photo_url", u.getString("profile_photo_url"));
            u.put("resume", resume);
        }
        return u;
    }

    /** GET me: the profile at top level and again under "user". */
    JSONObject me(JSONObject user) throws JSONException {
        JSONObject u = userShape(user);
        JSONObject me = copy(u);
        String primary = primaryCategory(user);
        me.put("category_policy", new JSONObject().put("primary_key", primary).put("primary_label", categoryLabel(primary)));
        me.put("user", u);
        return me;
    }

    static String statusLabel(String status) {
        return switch (status) {
            case "pending" -> "در انتظار بررسی";
            case "reviewed" -> "بررسی شده";
            case "shortlisted" -> "فهرست کوتاه";
            case "interview" -> "مصاحبه";
            case "assessment" -> "ارزیابی";
            case "offered" -> "پیشنهاد همکاری";
            case "hired" -> "استخدام شده";
            case "talent_pool" -> "بانک استعداد";
            case "rejected" -> "رد شده";
            case "withdrawn" -> "انصراف داده شده";
            default -> status;
        };
    }

    /** The application as both sides see it; recipient_id is the other party, for chat. */
    JSONObject application(JSONObject app, int viewerId) throws JSONException {
        JSONObject a = visible(app);
        JSONObject ad = ads.get(app.optInt("ad_id"));
        JSONObject sender = users.get(app.optInt("sender_id"));
        JSONObject resume = sender.optJSONObject("resume") == null ? new JSONObject() : sender.optJSONObject("resume");
        int score = matchScore(sender, ad);
        a.put("ad_title", ad.optString("title"));
        a.put("company_name", ad.optString("company_name"));
        a.put("status_label", statusLabel(app.optString("status")));
        a.put("created_at", time(app.optLong("created_ms")));
        a.put("match_score", score);
        a.put("ats_priority", app.optString("ats_priority", "normal"));
        a.put("ats_rating", app.optInt("ats_rating"));
        // The desk sorts on this total, so the employer's own rating counts beside the match.
        a.put("ats_score_total", score + app.optInt("ats_rating") * 10);
        a.put("sender_name", displayName(sender));
        a.put("sender_headline", resume.optString("resume_headline", resume.optString("study_field")));
        a.put("sender_skills", text(resume.opt("skills")));
        a.put("sender_phone", sender.optString("phone"));
        a.put("sender_email", sender.optString("email"));
        a.put("resume_url", pdfUrl(sender, false));
        a.put("can_chat", !"withdrawn".equals(app.optString("status")));
        a.put("recipient_id", viewerId == app.optInt("sender_id") ? app.optInt("owner_id") : app.optInt("sender_id"));
        return a;
    }

    JSONObject story(JSONObject s) throws JSONException {
        JSONObject ad = ads.get(s.optInt("ad_id"));
        JSONObject author = users.get(s.optInt("author_id"));
        boolean post = "post".equals(s.optString("kind"));
        boolean seeker = ad != null ? "job_seeker".equals(ad.optString("ad_type")) : "job_seeker".equals(author.optString("role"));
        String image = s.optInt("image_id") > 0 ? mediaUrl(s.optInt("image_id")) : ad == null ? "" : mediaUrl(ad.optInt("image_id"));
        String title = post ? s.optString("title") : ad != null ? ad.optString("title") : s.optString("text").isEmpty() ? displayName(author) : s.optString("text");
        JSONObject payload = new JSONObject()
                .put("image", image).put("bg", image)
                .put("theme", seeker ? "job_seeker" : "employer")
                .put("role", seeker ? "کارجو" : "کارفرما")
                .put("cta", post ? "خواندن مطلب" : ad != null ? "مشاهده آگهی" : "مشاهده تصویر")
                .put("title", title)
                .put("accent", seeker ? "#00897B" : "#1E88E5")
                .put("accentDark", seeker ? "#00695C" : "#1565C0")
                .put("site", root.replaceAll("^https?://([^/]+)/.*$", "$1"))
                .put("excerpt", s.optString("text"))
                .put("company", ad == null ? "" : ad.optString("company_name"))
                .put("category", ad == null ? "" : categoryLabel(ad.optString("category_key")))
                .put("city", ad == null ? "" : cityName(ad.optInt("city_term_id")))
                .put("salary", ad == null ? "" : ad.optString("salary"))
                .put("footer", displayName(author))
                .put("adCode", ad == null ? 0 : ad.optInt("id"))
                .put("postCode", post ? s.optInt("id") : 0);
        return new JSONObject()
                .put("id", s.optInt("id"))
                .put("image_url", image)
                .put("job_id", ad == null ? 0 : ad.optInt("id"))
                .put("post_id", post ? s.optInt("id") : 0)
                .put("target_url", ad != null ? root + "jobs/" + ad.optInt("id") : post ? "" : image)
                .put("kind", s.optString("kind"))
                .put("title", title)
                .put("subtitle", ad == null ? displayName(author) : ad.optString("company_name", displayName(author)))
                .put("created_at", time(s.optLong("created_ms")))
                .put("story_payload", payload);
    }

    /** A story shows while its ad is still published. */
    List<JSONObject> liveStories() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : stories.values()) {
            JSONObject ad = ads.get(s.optInt("ad_id"));
            if (s.optInt("ad_id") == 0 || ad != null && published(ad)) {
                out.add(s);
            }
        }
        out.sort((a, b) -> Long.compare(b.optLong("created_ms"), a.optLong("created_ms")));
        return out;
    }

    void notify(int userId, String title, String message, int jobId) throws JSONException {
        int id = newId();
        notifications.put(id, new JSONObject().put("id", id).put("user_id", userId).put("title", title)
                .put("message", message).put("job_id", jobId).put("read", false).put("created_ms", System.currentTimeMillis()));
    }
}
