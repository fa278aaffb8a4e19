/*
 * Builds the on-screen card for one entry of the activity's stories array inside a dialog, then
 * starts its progress bar and timeout. Each run reads the current index and width from one-element
 * arrays shared with its creator, so the same instance can be run again to show another story
 * after indexHolder[0] changes. It clears the container and draws either a plain image card or a
 * templated layout with role badge, text panel, call-to-action and footer. It then adds a progress
 * bar and, when the story links somewhere, a tap target wired to DialogActionListener. It ends by
 * replacing the shared animator and reposting the shared timeout callback, both lasting 5500 ms.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;
import ir.qazvinjobs.mobile.R;

import org.json.JSONObject;

public final class StoryCardRenderer implements Runnable {
    public final MainActivity activity;
    /**
     * indexHolder, widthHolder, animators and timeoutCallbacks are one-element arrays whose slot 0
     * is read or replaced by run, so the creator and this renderer share mutable values;
     * widthHolder[0] is a width in dp, converted with dpToPx before use.
     */
    public final int[] indexHolder;
    public final AlertDialog dialog;
    public final ImageView imageView;
    public final FrameLayout container;
    public final int[] widthHolder;
    public final ObjectAnimator[] animators;
    public final Runnable[] timeoutCallbacks;

    public StoryCardRenderer(MainActivity activity,
                             int[] indexHolder,
                             AlertDialog dialog,
                             ImageView imageView,
                             FrameLayout container,
                             int[] widthHolder,
                             ObjectAnimator[] animators,
                             Runnable[] timeoutCallbacks) {
        this.activity = activity;
        this.indexHolder = indexHolder;
        this.dialog = dialog;
        this.imageView = imageView;
        this.container = container;
        this.widthHolder = widthHolder;
        this.animators = animators;
        this.timeoutCallbacks = timeoutCallbacks;
    }

    @Override
    public void run() {
        // An index outside the stories array closes the dialog instead of rendering, so stepping
        // past the last story or before the first ends the viewer.
        if (indexHolder[0] < 0 || indexHolder[0] >= activity.stories.length()) {
            dialog.dismiss();
            return;
        }

        // optJSONObject returns null when the entry is not a JSON object, and such an entry also
        // closes the dialog.
        JSONObject story = activity.stories.optJSONObject(indexHolder[0]);
        if (story == null) {
            dialog.dismiss();
            return;
        }

        // The dialog's background image view gets the same image choice as the templated card:
        // payload image, then payload bg, then the story's image_url, as picked by the nested
        // firstNonEmpty calls.
        JSONObject backgroundPayload = MainActivity.storyPayload(story);
        String backgroundUrl = MainActivity.firstNonEmpty(
                backgroundPayload.optString("image", ""),
                MainActivity.firstNonEmpty(backgroundPayload.optString("bg", ""), story.optString("image_url", ""))
        );
        // Setting the placeholder first replaces the previous story's picture in the reused image
        // view before the new load is requested.
        imageView.setImageResource(R.drawable.story_bg);
        activity.imageLoader.load(imageView, backgroundUrl);
        // The container is rebuilt on every run, so the card, progress bar and tap target from the
        // previous story are removed here.
        container.removeAllViews();

        int cardW = ColorPalette.dpToPx(activity, widthHolder[0]);
        // Card height keeps a 9:16 portrait ratio; for example a cardW of 360 px gives
        // Math.round(640.0) = 640 px.
        int cardH = Math.round(cardW * 16f / 9f);
        FrameLayout card = new FrameLayout(activity);
        card.setBackground(ColorPalette.roundedBackground(ColorPalette.cardColor, 13, activity));
        card.setClipToOutline(true);

        // Stories count as templated when they are magazine posts, have a story template or carry
        // a story_payload object; the same test is repeated for the tap target below, so both
        // places must stay in step.
        boolean templated = MainActivity.isMagazinePost(story) || MainActivity.hasStoryTemplate(story) || story.optJSONObject("story_payload") != null;
        if (!templated) {
            // Plain stories show only the story's image_url, cropped to fill the card, with the
            // card color behind it.
            ImageView fallbackImage = new ImageView(activity);
            fallbackImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fallbackImage.setBackgroundColor(ColorPalette.cardColor);
            fallbackImage.setImageResource(R.drawable.story_bg);
            activity.imageLoader.load(fallbackImage, story.optString("image_url", ""));
            card.addView(fallbackImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            JSONObject payload = MainActivity.storyPayload(story);
            boolean isPost = MainActivity.isMagazinePost(story);
            boolean seeker;
            // Magazine posts are never treated as seeker stories; otherwise an explicit theme
            // decides, and only an unknown or empty theme falls back to searching the joined text.
            if (MainActivity.isMagazinePost(story)) {
                seeker = false;
            } else {
                String theme = payload.optString("theme", "");
                if ("job_seeker".equals(theme) || "jobseeker".equals(theme) || "candidate".equals(theme)) {
                    seeker = true;
                } else if ("employer".equals(theme)) {
                    seeker = false;
                } else {
                    // Fields are joined with spaces and searched for the listed phrases; a match
                    // in any single field, for example the story subtitle alone, marks the story
                    // as a seeker one.
                    String joined = payload.optString("theme", "") + " " +
                            payload.optString("role", "") + " " +
                            payload.optString("cta", "") + " " +
                            payload.optString("title", "") + " " +
                            story.optString("kind", "") + " " +
                            story.optString("title", "") + " " +
                            story.optString("subtitle", "");
                    seeker = joined.contains("درخواست کار")
                            || joined.contains("درخواست همکاری")
                            || joined.contains("دعوت همکاری")
                            || joined.contains("دعوت به همکاری")
                            || joined.contains("جویای کار")
                            || joined.contains("کارجو");
                }
            }
            // Theme colors are purple for posts, teal for seekers and orange otherwise; the
            // payload's accent and accentDark may override them below.
            int accent = isPost ? ColorPalette.purpleColor : (seeker ? ColorPalette.tealColor : ColorPalette.orangeColor);
            int accentDark = isPost ? Color.rgb(77, 54, 145) : (seeker ? ColorPalette.tealDarkColor : ColorPalette.orangeDarkColor);
            String accentText = payload.optString("accent", "").trim();
            if (!accentText.isEmpty()) {
                // Color.parseColor throws IllegalArgumentException for text it cannot read, such
                // as a misspelled color name; the exception is swallowed so the theme default
                // stays.
                try {
                    accent = Color.parseColor(accentText);
                } catch (Exception ignored) {
                }
            }
            String accentDarkText = payload.optString("accentDark", "").trim();
            if (!accentDarkText.isEmpty()) {
                try {
                    accentDark = Color.parseColor(accentDarkText);
                } catch (Exception ignored) {
                }
            }

            ImageView template = new ImageView(activity);
            template.setScaleType(ImageView.ScaleType.CENTER_CROP);
            template.setImageResource(R.drawable.story_bg);
            activity.imageLoader.load(template, MainActivity.firstNonEmpty(
                    payload.optString("image", ""),
                    MainActivity.firstNonEmpty(payload.optString("bg", ""), story.optString("image_url", ""))
            ));
            card.addView(template, MainActivity.scaledParams(cardW, 0, 0, 1080, 1040));

            View topShade = new View(activity);
            topShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.TRANSPARENT, Color.argb(85, 20, 38, 63), ColorPalette.cardColor}));
            card.addView(topShade, MainActivity.scaledParams(cardW, 0, 520, 1080, 620));

            View bottomShade = new View(activity);
            bottomShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.argb(8, 8, 24, 43), Color.argb(247, 8, 24, 43)}));
            card.addView(bottomShade, MainActivity.scaledParams(cardW, 0, 420, 1080, 1500));

            String roleText = MainActivity.firstNonEmpty(payload.optString("role", ""),
                    isPost ? "مجله کارنما" : (seeker ? "درخواست کار" : "فرصت استخدام"));
            // A seeker story whose role contains the cooperation-request phrase is relabelled with
            // the same label the seeker default role uses.
            if (seeker && roleText.contains("درخواست همکاری")) roleText = "درخواست کار";
            TextView role = ColorPalette.createText(activity, roleText, MainActivity.scaledTextSize(34, widthHolder[0]), Color.WHITE, true);
            role.setGravity(Gravity.CENTER);
            role.setSingleLine(true);
            // Corner radius scales with the dp width at 41/1080 and never drops below 4; a width
            // of 300 gives about 11.39, while a width of 90 gives about 3.42 and so 4.
            role.setBackground(ColorPalette.roundedBackground(accent, Math.max(4, widthHolder[0] * 41f / 1080f), activity));
            card.addView(role, MainActivity.scaledParams(cardW, 70, 105, isPost ? 430 : 390, 82));

            FrameLayout textCard = new FrameLayout(activity);
            textCard.setBackground(ColorPalette.roundedBackground(Color.rgb(252, 253, 254), Math.max(4, widthHolder[0] * 42f / 1080f), activity));
            textCard.setClipToOutline(true);
            card.addView(textCard, MainActivity.scaledParams(cardW, 64, 945, 952, 725));

            // Posts show the payload site after the magazine label, falling back to the fixed
            // domain; other stories always show the fixed label and domain.
            TextView site = ColorPalette.createText(activity, isPost
                    ? "مجله کارنما | " + MainActivity.firstNonEmpty(payload.optString("site", ""), "karnama.example")
                    : "کارنما | karnama.example",
                    MainActivity.scaledTextSize(33, widthHolder[0]), accent, true);
            site.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            site.setSingleLine(true);
            textCard.addView(site, MainActivity.scaledParams(cardW, 28, 25, 850, 62));

            // story.optString supplies a type-specific default title only when the story has no
            // title key, and the payload title is tried before it.
            TextView title = ColorPalette.createText(activity, MainActivity.firstNonEmpty(
                    payload.optString("title", ""),
                    story.optString("title", isPost ? "مقاله کارنما" : "آگهی کاریابی")
            ), MainActivity.scaledTextSize(isPost ? 53 : 57, widthHolder[0]), Color.rgb(20, 47, 74), true);
            title.setGravity(Gravity.TOP | Gravity.RIGHT);
            title.setMaxLines(3);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setLineSpacing(0, 1.06f);
            textCard.addView(title, MainActivity.scaledParams(cardW, 28, 108, 850, isPost ? 235 : 250));

            if (isPost) {
                String excerpt = MainActivity.cleanText(payload.optString("excerpt", ""));
                TextView text = ColorPalette.createText(activity, excerpt,
                        MainActivity.scaledTextSize(28, widthHolder[0]), Color.rgb(82, 100, 119), false);
                text.setGravity(Gravity.TOP | Gravity.RIGHT);
                text.setMaxLines(5);
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setLineSpacing(0, 1.18f);
                textCard.addView(text, MainActivity.scaledParams(cardW, 28, 350, 850, 205));
            } else {
                // Builds up to four bullet lines from company, category, city and salary in that
                // order, skipping values that clean to empty; with all four empty the details view
                // shows no text.
                StringBuilder bullets = new StringBuilder();
                String[] values = {
                        payload.optString("company", ""),
                        payload.optString("category", ""),
                        payload.optString("city", ""),
                        payload.optString("salary", "")
                };
                for (int i = 0; i < values.length; i++) {
                    String line = MainActivity.cleanText(values[i]);
                    if (!line.isEmpty()) {
                        // Index 3 is the salary, which gets the salary label prefix unless the
                        // cleaned text already starts with that word.
                        if (i == 3 && !line.startsWith("حقوق")) line = "حقوق: " + line;
                        // Newlines go only between bullets, so the text has no leading or trailing
                        // blank line.
                        if (bullets.length() > 0) bullets.append('\n');
                        bullets.append("• ").append(line);
                    }
                }
                TextView details = ColorPalette.createText(activity, bullets.toString(),
                        MainActivity.scaledTextSize(27, widthHolder[0]), Color.rgb(82, 100, 119), true);
                details.setGravity(Gravity.TOP | Gravity.RIGHT);
                details.setMaxLines(5);
                details.setEllipsize(TextUtils.TruncateAt.END);
                details.setLineSpacing(0, 1.18f);
                textCard.addView(details, MainActivity.scaledParams(cardW, 28, 350, 850, 190));
            }

            // The drawn call-to-action is only a label; clicks go to the invisible view added
            // after the progress bar, which is laid over this position.
            TextView cta = ColorPalette.createText(activity, MainActivity.firstNonEmpty(
                    payload.optString("cta", ""),
                    isPost
                            ? "ادامه مطلب را در کارنما بخوانید"
                            : (seeker
                            ? "مشاهده درخواست کار و دعوت به همکاری"
                            : "مشاهده آگهی و ارسال رزومه")
            ), MainActivity.scaledTextSize(30, widthHolder[0]), Color.WHITE, true);
            cta.setGravity(Gravity.CENTER);
            cta.setSingleLine(true);
            cta.setEllipsize(TextUtils.TruncateAt.END);
            cta.setBackground(ColorPalette.roundedBackground(accentDark, Math.max(3, widthHolder[0] * 28f / 1080f), activity));
            textCard.addView(cta, MainActivity.scaledParams(cardW, 74, 565, 804, 94));

            TextView footer = ColorPalette.createText(activity, MainActivity.firstNonEmpty(
                    payload.optString("footer", ""),
                    isPost
                            ? "برای مطالعه کامل مقاله روی دکمه بالا بزنید"
                            : (seeker
                            ? "برای بررسی کامل پروفایل و دعوت به همکاری وارد کارنما شوید"
                            : "اطلاعات تماس فقط در صفحه اصلی آگهی نمایش داده می\u200cشود")
            ), MainActivity.scaledTextSize(25, widthHolder[0]), Color.WHITE, true);
            footer.setGravity(Gravity.CENTER);
            footer.setSingleLine(true);
            footer.setEllipsize(TextUtils.TruncateAt.END);
            // Footer, domain and code label sit below the text panel directly on the card, stacked
            // at y offsets 1710, 1770 and 1840.
            card.addView(footer, MainActivity.scaledParams(cardW, 90, 1710, 900, 55));

            TextView domain = ColorPalette.createText(activity, MainActivity.firstNonEmpty(payload.optString("site", ""), "karnama.example"),
                    MainActivity.scaledTextSize(42, widthHolder[0]), accent, true);
            domain.setGravity(Gravity.CENTER);
            domain.setSingleLine(true);
            card.addView(domain, MainActivity.scaledParams(cardW, 90, 1770, 900, 65));

            // The code comes from postCode or adCode in the payload, defaulting to the story's
            // post_id or job_id; optInt also returns that default for values it cannot read as a
            // number, and a zero or negative code hides the label.
            int code = payload.optInt(isPost ? "postCode" : "adCode", isPost ? story.optInt("post_id", 0) : story.optInt("job_id", 0));
            if (code > 0) {
                TextView codeLabel = ColorPalette.createText(activity, (isPost ? "کد مطلب: " : "کد آگهی: ") + code,
                        MainActivity.scaledTextSize(25, widthHolder[0]), Color.WHITE, true);
                codeLabel.setGravity(Gravity.CENTER);
                codeLabel.setSingleLine(true);
                card.addView(codeLabel, MainActivity.scaledParams(cardW, 90, 1840, 900, 52));
            }
            // Minimum sizes keep the templated card at least cardW by cardH even though it is
            // added with MATCH_PARENT.
            card.setMinimumWidth(cardW);
            card.setMinimumHeight(cardH);
        }
        container.addView(card, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Horizontal bar along the top of the container, running from 0 to 100 and animated below
        // to show how long the story stays up.
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        progress.setProgress(0);
        progress.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        progress.setProgressBackgroundTintList(ColorStateList.valueOf(Color.argb(90, 255, 255, 255)));
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ColorPalette.dpToPx(activity, 3), Gravity.TOP);
        progressParams.setMargins(ColorPalette.dpToPx(activity, 13), ColorPalette.dpToPx(activity, 12), ColorPalette.dpToPx(activity, 13), 0);
        container.addView(progress, progressParams);

        int jobId = story.optInt("job_id", 0);
        String target = story.optString("target_url", "");
        // A tap target is added only when the story has a positive job_id or a non-empty
        // target_url; otherwise nothing on the story is clickable.
        if (jobId > 0 || !target.isEmpty()) {
            View button;
            FrameLayout.LayoutParams lp;
            if (MainActivity.isMagazinePost(story) || MainActivity.hasStoryTemplate(story) || story.optJSONObject("story_payload") != null) {
                // Invisible tap target laid over the card's drawn call-to-action
                button = new View(activity);
                button.setContentDescription(jobId > 0 ? "مشاهده آگهی" : "مطالعه مطلب");
                // The position adds the text panel's offset (64, 945) to the drawn
                // call-to-action's offset inside it (74, 565), giving (138, 1510) with the same
                // 804 by 94 size, so the invisible view covers the drawn button.
                lp = MainActivity.scaledParams(ColorPalette.dpToPx(activity, widthHolder[0]), 138, 1510, 804, 94);
            } else {
                // Non-templated cards have no drawn call-to-action, so a visible orange button is
                // placed 28 dp above the bottom instead.
                button = ColorPalette.createButton(activity, jobId > 0 ? "مشاهده آگهی" : "مطالعه مطلب", ColorPalette.orangeColor, Color.WHITE);
                lp = new FrameLayout.LayoutParams(ColorPalette.dpToPx(activity, 190), ColorPalette.dpToPx(activity, 46), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                lp.bottomMargin = ColorPalette.dpToPx(activity, 28);
            }
            button.setClickable(true);
            // The listener receives this renderer, the dialog, the job id and the target url; the
            // label shows the job text whenever jobId is positive, even when a target url is also
            // present.
            button.setOnClickListener(new DialogActionListener(this, dialog, jobId, target));
            container.addView(button, lp);
        }

        // Cancelling the earlier animator stops it from driving a progress bar that removeAllViews
        // above has already detached.
        if (animators[0] != null) animators[0].cancel();
        animators[0] = ObjectAnimator.ofInt(progress, "progress", 0, 100);
        animators[0].setDuration(5500L);
        animators[0].start();
        // Removing before posting keeps timeoutCallbacks[0] from being queued twice; the 5500 ms
        // delay matches the animation, so the bar is full when the callback fires.
        activity.mainHandler.removeCallbacks(timeoutCallbacks[0]);
        activity.mainHandler.postDelayed(timeoutCallbacks[0], 5500L);
    }

}
