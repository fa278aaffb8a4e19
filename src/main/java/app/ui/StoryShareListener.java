/*
 * Dialog button handler that shares a rendered story image, sending it straight to a story in mode
 * 0 and to the general share sheet otherwise.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import org.json.JSONObject;

public final class StoryShareListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final Activity activity;
	public final JSONObject story;
	public final Uri imageUri;

	/**
	 * The story data and image URI are passed on unchanged to StoryShare.shareStory.
	 */
	public StoryShareListener(Activity activity, JSONObject story, Uri imageUri, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.story = story;
		this.imageUri = imageUri;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (this.mode) {
		case 0: {
			// share straight to an Instagram story
			StoryShare.shareStory(activity, story, imageUri, true);
		}
		return;
		default: {
			// generic share chooser
			StoryShare.shareStory(activity, story, imageUri, false);
		}
		}
	}
}
