/*
 * Prepares a story image for a listing in two stages. Stage 0 renders the image and posts the next
 * step to StoryShare's main handler, or posts a separate failure task if rendering throws. Stage 1
 * closes the waiting dialog and opens a dialog whose buttons share the image through the provider
 * URI, either to a story or to a general chooser.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import ir.qazvinjobs.mobile.StoryFileProvider;

import java.io.File;

import org.json.JSONObject;

public final class StoryShareTask implements Runnable {
	public final int stage;
	public final Activity activity;
	public final JSONObject story;
	public final AlertDialog dialog;

	public StoryShareTask(Activity activity, JSONObject story, AlertDialog dialog) {
		this.stage = 0;
		this.activity = activity;
		this.story = story;
		this.dialog = dialog;
	}

	/**
	 * Sets stage 1, which finds the image by the provider authority and a fixed file name rather
	 * than by the file argument.
	 */
	public StoryShareTask(AlertDialog dialog, Activity activity, JSONObject story, File file) {
		this.stage = 1;
		this.dialog = dialog;
		this.activity = activity;
		this.story = story;
	}

	@Override
	public void run() {
		switch (this.stage) {
		case 0: {
			// background: render the image, then continue on the main thread
			Handler handler = StoryShare.mainHandler;
			try {
				File file = StoryShare.buildStoryImage(activity, story);
				handler.post(new StoryShareTask(dialog, activity, story, file));
			} catch (Exception ex) {
				// Any exception from rendering becomes a posted failure task, so nothing escapes
				// run.
				handler.post(new RunnableTask(1, dialog, activity));
			}
		}
		return;
		default: {
			this.dialog.dismiss();
			Uri uri = Uri.parse("content://" + StoryFileProvider.authority(activity) + "/qazvinjobs-story.jpg");
			TextView text = ColorPalette.createText(activity, "استوری دقیقاً با قالب وب قزوین\u200cجابز آماده شد.", 14.0f, ColorPalette.textDarkColor, false);
			text.setGravity(Gravity.RIGHT);
			text.setPadding(ColorPalette.dpToPx(activity, 20.0f), ColorPalette.dpToPx(activity, 8.0f), ColorPalette.dpToPx(activity, 20.0f), ColorPalette.dpToPx(activity, 8.0f));
			// The negative button has no listener, so clicking it only closes the dialog.
			new AlertDialog.Builder(activity).setTitle("استوری آگهی آماده شد").setView(text).setPositiveButton("استوری اینستاگرام", new StoryShareListener(activity, story, uri, 0)).setNeutralButton("اشتراک\u200cگذاری", new StoryShareListener(activity, story, uri, 1)).setNegativeButton("بستن", null).show();
		}
		}
	}
}
