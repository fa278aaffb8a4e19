/*
 * Handles a tap on a story entry in one of two ways. With fetchAds set, it requires a login and
 * then requests the user's own ads behind a blocking progress dialog. Otherwise it opens a
 * full-screen story viewer at the tapped index: a near-black root holding a dimmed backdrop image,
 * a centred card and a close button. The renderer, the resume task and the dialog listeners all
 * receive the same one-element arrays. Through these arrays they share and update the current
 * index, the dialog width, the running progress animator and the resume action after the dialog is
 * built.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import ir.qazvinjobs.mobile.MainActivity;

public final class AdClickListener implements View.OnClickListener {

    public final MainActivity activity;
    /**
     * When true, a tap loads the user's ads instead of opening a story, and index is ignored.
     */
    public final boolean fetchAds;
    /**
     * Position in activity.stories of the story shown first; it must lie in 0..length-1 or the tap
     * does nothing.
     */
    public final int index;

    public AdClickListener(int index, MainActivity activity, boolean fetchAds) {
        this.activity = activity;
        this.fetchAds = fetchAds;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        if (fetchAds) {
            // A user who is not logged in gets the login screen with a prompt and no request is
            // made.
            if (!activity.session.isLoggedIn()) {
                activity.showLogin("برای انتشار استوری وارد شوید.");
                return;
            }
            // The progress dialog is indeterminate and cannot be cancelled. It is handed to
            // ResponseHandler3 along with the request.
            ProgressDialog progressDialog = ProgressDialog.show(activity, "", "در حال دریافت آگهی‌های شما...", true, false);
            activity.api.get("my/ads", new ResponseHandler3(1, activity, progressDialog));
            return;
        }

        // Guards the viewer against an empty list or a stale index, e.g. index 3 when only 3
        // stories exist (valid 0..2) returns without building a dialog.
        if (activity.stories.length() == 0 || index < 0 || index >= activity.stories.length()) return;

        // One-element arrays keep the references final while their contents stay writable, so
        // every object given this array sees the same moving story index.
        final int[] currentIndex = {index};
        // Starts at 360 and is shared with both DialogSizeListener and the renderer, so a width
        // set in one is visible to the other.
        final int[] dialogWidth = {360};

        final AlertDialog storyDialog = new AlertDialog.Builder(activity).create();
        final FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.rgb(5, 10, 20));

        final ImageView background = new ImageView(activity);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // At 0.28 alpha the backdrop image only tints the dark root colour behind the card.
        background.setAlpha(0.28f);
        root.addView(background, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        final FrameLayout card = new FrameLayout(activity);
        card.setBackgroundColor(Color.BLACK);
        // Clipping to the outline keeps child views inside the card's bounds.
        card.setClipToOutline(true);
        card.setElevation(ColorPalette.dpToPx(activity, 4.0F));
        // The card is a fixed 320 by 569 dp, roughly 9:16 (320 × 16 / 9 ≈ 568.9), centred in the
        // root.
        root.addView(card, new FrameLayout.LayoutParams(
                ColorPalette.dpToPx(activity, 320.0F),
                ColorPalette.dpToPx(activity, 569.0F),
                Gravity.CENTER
        ));

        final ImageButton closeBtn = new ImageButton(activity);
        closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeBtn.setColorFilter(Color.WHITE);
        closeBtn.setBackground(ColorPalette.roundedBackground(Color.argb(125, 0, 0, 0), 22.0F, activity));
        closeBtn.setContentDescription("بستن");
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(
                ColorPalette.dpToPx(activity, 44.0F), ColorPalette.dpToPx(activity, 44.0F), Gravity.TOP | Gravity.LEFT
        );
        // Offsets the close button 12 dp from the left and 30 dp from the top of the root, outside
        // the card.
        closeLp.setMargins(ColorPalette.dpToPx(activity, 12.0F), ColorPalette.dpToPx(activity, 30.0F), 0, 0);
        root.addView(closeBtn, closeLp);
        closeBtn.setOnClickListener(new DismissOrClearListener(storyDialog, 0));

        // Holders shared with the renderer and listeners; filled in after creation.
        final ObjectAnimator[] progressHolder = new ObjectAnimator[1];
        final Runnable[] resumeHolder = new Runnable[1];

        // The renderer receives resumeHolder while it is still empty. Nothing may read
        // resumeHolder[0] until the next line fills it, or it will see null.
        final StoryCardRenderer renderer = new StoryCardRenderer(activity, currentIndex, storyDialog, background, card, dialogWidth, progressHolder, resumeHolder);
        // ResumeTask is created after the renderer because it needs the renderer instance. This
        // fixes the order of these two lines.
        resumeHolder[0] = new ResumeTask(activity, currentIndex, storyDialog, renderer, 0);

        card.setOnClickListener(new DialogClickListener2(activity, currentIndex, storyDialog, renderer, 0));

        // The dismiss listener receives both holders, so it acts on whatever animator and resume
        // task are current when the dialog closes.
        storyDialog.setOnDismissListener(new AnimationDismissListener(activity, resumeHolder, progressHolder));
        storyDialog.setView(root);
        // Registered before show() so it runs on the first display. It gets the card, the shared
        // width array and the renderer.
        storyDialog.setOnShowListener(new DialogSizeListener(activity, storyDialog, card, dialogWidth, renderer));
        storyDialog.show();
    }
}
