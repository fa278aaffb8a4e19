/*
 * Composes assistant replies from fixed Persian phrases filled from the request body, the caller's
 * user record and the Store's seed: text appends only the sentences a draft lacks, adFields reads
 * the ad form's title presets and field schemas, and chat either lists the empty resume parts or
 * names the published ads sharing the most words with the message.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, which can't be had here: its AI helpers. No model is available,
 * so each text is composed by plain rules from the request and the caller's profile.
 */
final class Assistant {
    private static final String[] COLOURS = {"#1E88E5", "#43A047", "#FB8C00", "#8E24AA", "#E53935", "#00897B"};

    private Assistant() {}

    static String colourFor(String categoryKey) {
        return COLOURS[Math.floorMod(categoryKey.hashCode(), COLOURS.length)];
    }

    private static String or(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    private static String sentence(String s) {
        s = s.trim();
        return s.isEmpty() || s.endsWith(".") || s.endsWith("؟") || s.endsWith("!") ? s : s + ".";
    }

    /** assistant/text: task "resume", "company", or an ad text (job_writing and anything else). */
    static String text(Store db, JSONObject user, JSONObject b) {
        List<String> out = new ArrayList<>();
        String task = b.optString("task");
        if (task.equals("resume")) {
            JSONObject r = user.optJSONObject("resume") == null ? new JSONObject() : user.optJSONObject("resume");
            out.add(Store.displayName(user) + "، " + or(r.optString("resume_headline"), or(r.optString("study_field"), "کارجو"))
                    + (r.optString("career_level").isEmpty() ? "" : " در سطح " + r.optString("career_level")) + ".");
            if (!r.optString("study_field").isEmpty()) {
                out.add("دانش‌آموخته " + r.optString("study_field") + (r.optString("education_level").isEmpty() ? "" : " در مقطع " + r.optString("education_level")) + ".");
            }
            if (!Store.text(r.opt("skills")).isEmpty()) {
                out.add("مهارت‌های اصلی: " + sentence(Store.text(r.opt("skills"))));
            }
            if (!r.optString("work_experience").isEmpty()) {
                out.add("سابقه کار: " + sentence(r.optString("work_experience")));
            }
        } else if (task.equals("company")) {
            out.add(or(user.optString("company_name"), "این مجموعه") + " در " + or(db.cityName(user.optInt("city_term_id")), "استان")
                    + " در زمینه " + or(user.optString("company_activity"), "کسب‌وکار خود") + " فعالیت می‌کند.");
            if (!user.optString("company_size").isEmpty()) {
                out.add("اندازه تیم: " + sentence(user.optString("company_size")));
            }
        } else {
            String role = or(b.optString("role"), user.optString("role"));
            String title = or(b.optString("title"), "این موقعیت");
            String category = or(b.optString("category"), or(db.categoryLabel(b.optString("category_key")), "کار"));
            String location = or(b.optString("location"), or(db.cityName(user.optInt("city_term_id")), "استان"));
            if (role.equals("job_seeker")) {
                out.add("جویای کار در حوزه " + category + " با عنوان «" + title + "» در " + location + " هستم.");
            } else {
                out.add(or(user.optString("company_name"), "مجموعه ما") + " در " + location + " برای حوزه " + category + " نیروی «" + title + "» استخدام می‌کند.");
            }
            String keyword = b.optString("focus_keyword").trim();
            if (!keyword.isEmpty() && !String.join(" ", out).contains(keyword)) {
                out.add("کلیدواژه: " + keyword + ".");
            }
        }
        // An existing draft is kept and only the sentences it lacks are added.
        String current = b.optString("current_text").trim();
        List<String> added = new ArrayList<>();
        for (String s : out) {
            if (!current.contains(s)) {
                added.add(s);
            }
        }
        return (current.isEmpty() ? "" : current + "\n") + String.join(" ", added);
    }

    /** assistant/suggest-ad-fields: title, description, requirements and benefits for the ad form. */
    static JSONObject adFields(Store db, JSONObject user, JSONObject b) throws JSONException {
        String role = or(b.optString("role"), user.optString("role"));
        String key = b.optString("category_key");
        String category = or(b.optString("category"), or(db.categoryLabel(key), "کار"));
        JSONObject form = db.seed.optJSONObject("ad_form");
        JSONObject presets = form.optJSONObject("title_presets").optJSONObject(key);
        JSONArray titles = presets == null ? null : presets.optJSONArray(role);
        String title = or(b.optString("title"), titles != null && titles.length() > 0 ? titles.optString(0) : "نیروی " + category);
        String jobType = b.optString("job_type").trim();
        String workplace = b.optString("workplace").trim();
        String terms = (jobType.isEmpty() ? "" : " به‌صورت " + jobType) + (workplace.isEmpty() ? "" : "، " + workplace);
        String description = role.equals("job_seeker")
                ? "آماده همکاری به عنوان «" + title + "» در حوزه " + category + terms + " هستم."
                : "برای تکمیل تیم در حوزه " + category + " یک «" + title + "»" + terms + " استخدام می‌کنیم.";
        if (!b.optString("summary").trim().isEmpty()) {
            description += " " + sentence(b.optString("summary"));
        }
        List<String> requirements = new ArrayList<>();
        requirements.add("آشنایی با کارهای «" + title + "»");
        JSONObject schemas = form.optJSONObject("schemas").optJSONObject(key);
        for (JSONObject field : Store.list(schemas == null ? null : schemas.optJSONArray(role))) {
            JSONArray options = field.optJSONArray("options");
            if (options != null && "multi".equals(field.optString("type"))) {
                List<String> names = new ArrayList<>();
                for (int i = 0; i < options.length(); i++) {
                    names.add(options.optString(i));
                }
                requirements.add(field.optString("label") + ": " + String.join("، ", names));
            }
        }
        if (workplace.contains("حضوری")) {
            requirements.add("امکان حضور در محل کار");
        }
        List<String> benefits = new ArrayList<>();
        benefits.add(b.optString("salary").trim().isEmpty() ? "حقوق توافقی" : "حقوق: " + b.optString("salary").trim());
        if (!jobType.isEmpty()) {
            benefits.add("همکاری " + jobType);
        }
        if (!workplace.isEmpty()) {
            benefits.add("محل کار: " + workplace);
        }
        return new JSONObject().put("title", title).put("description", description)
                .put("requirements", String.join("\n", requirements)).put("benefits", String.join("\n", benefits));
    }

    /** ai/chat: resume advice from the profile's gaps, else the published ads the message is about. */
    static String chat(Store db, JSONObject user, String message) throws StandInServer.ApiError {
        StandInServer.failIf(message.isEmpty(), 422, "empty_message", "پیام خالی است.");
        if (Store.norm(message).contains("رزومه")) {
            JSONObject r = user.optJSONObject("resume") == null ? new JSONObject() : user.optJSONObject("resume");
            List<String> missing = new ArrayList<>();
            String[][] parts = {{"professional_summary", "خلاصه حرفه‌ای"}, {"skills", "مهارت‌ها"}, {"work_experience", "سوابق کاری"}, {"education_details", "تحصیلات"}, {"languages", "زبان‌ها"}};
            for (String[] p : parts) {
                if (Store.text(r.opt(p[0])).trim().isEmpty()) {
                    missing.add(p[1]);
                }
            }
            return missing.isEmpty() ? "رزومه شما کامل است؛ آن را برای هر آگهی با عنوان همان شغل بفرستید."
                    : "برای کامل شدن رزومه این بخش‌ها را پر کنید: " + String.join("، ", missing) + ".";
        }
        // The ads sharing the most words with the message (title, text, category, city).
        Set<String> words = Store.words(message);
        List<String> titles = new ArrayList<>();
        int best = 1;
        for (JSONObject ad : db.ads.values()) {
            String text = Store.norm(ad.optString("title") + " " + ad.optString("content") + " "
                    + db.categoryLabel(ad.optString("category_key")) + " " + db.cityName(ad.optInt("city_term_id")));
            int hits = (int) words.stream().filter(text::contains).count();
            if (db.published(ad) && hits >= best) {
                if (hits > best) {
                    titles.clear();
                    best = hits;
                }
                titles.add("«" + ad.optString("title") + "» در " + db.cityName(ad.optInt("city_term_id")));
            }
        }
        if (titles.isEmpty()) {
            return "آگهی مرتبطی پیدا نشد. عنوان شغل، مهارت یا شهر را دقیق‌تر بنویسید.";
        }
        return "برای «" + message + "» " + Store.persianDigits(String.valueOf(titles.size())) + " آگهی پیدا شد: "
                + String.join("، ", titles.subList(0, Math.min(3, titles.size()))) + ".";
    }
}
