/*
 * A Runnable whose mode picks the job. Modes 1 and 2 download a resume PDF through ResumeFiles and
 * post their result or failure to the activity's main handler. Mode 1 posts a mode-3 task that
 * hands the file, its content URI and payload to a DownloadCallback. Mode 2 also renders a preview
 * of the first page for ResumeViewBuilder. Mode 0 steps through the activity's stories.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;

import ir.qazvinjobs.mobile.MainActivity;
import ir.qazvinjobs.mobile.StoryFileProvider;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public final class ResumeTask implements Runnable {
	public final int mode;
	public final Object owner;
	public final Serializable data;
	public final Object extra;
	public final Object payload;

	public ResumeTask(final Object owner, final Serializable data, final Object extra, final Object payload, final int mode) {
		this.mode = mode;
		this.owner = owner;
		this.data = data;
		this.extra = extra;
		this.payload = payload;
	}

	public void run() {
		switch (this.mode) {
			case 1: {
				final MainActivity activity = (MainActivity) this.owner;
				final DownloadCallback handler = (DownloadCallback) this.extra;
				try {
					final File file = ResumeFiles.downloadResume(activity, (String)this.data);
					// The URI is built from the provider authority plus a fixed path, not from the
					// downloaded file's own name.
					final Uri uri = Uri.parse("content://" + StoryFileProvider.authority(activity) + "/resume/qazvinjobs-professional-resume.pdf");
					// Posts mode 3, which takes the default branch. The handler becomes the owner
					// there, and the file, URI and payload fill the other fields.
					activity.mainHandler.post(new ResumeTask(handler, file, uri, this.payload, 3));
				}
				catch (Exception ex) {
					activity.mainHandler.post(new ActionRunnable(2, handler));
				}
				return;
			}

			case 2: {
				final MainActivity activity = (MainActivity) this.owner;
				try {
					// An empty id is rejected before downloading and takes the same failure path
					// as a download error.
					if (((String)this.data).isEmpty()) {
						throw new IllegalStateException("AI resume unavailable");
					}
					final File file = ResumeFiles.downloadResume(activity, (String)this.data);
					// The preview width is the screen width minus 34 dp, capped at 700 dp. For
					// example, 1080 px at density 3 gives min(978, 2100) = 978 px.
					final Bitmap preview = ResumeFiles.renderFirstPage(file, Math.min(activity.getResources().getDisplayMetrics().widthPixels - ColorPalette.dpToPx(activity, 34), ColorPalette.dpToPx(activity, 700)));
					final Uri uri = Uri.parse("content://" + StoryFileProvider.authority(activity) + "/resume/qazvinjobs-professional-resume.pdf");
					activity.mainHandler.post(new ResumeViewBuilder(activity, (JSONObject)this.extra, (JSONObject)this.payload, file, uri, preview, 0));
				}
				catch (Exception ex2) {
					activity.mainHandler.post(new FontCallback(activity, 6));
				}
				return;
			}

			default: {
				final DownloadCallback handler = (DownloadCallback) this.owner;
				handler.onDownloaded((File)this.data, (Uri)this.extra, (JSONObject)this.payload);
				return;
			}

			case 0: {
				final MainActivity activity = (MainActivity) this.owner;
				final int[] position = (int[])this.data;
				final AlertDialog alertDialog = (AlertDialog)this.extra;
				final StoryCardRenderer storyCardRenderer = (StoryCardRenderer)this.payload;
				// The one-element array is shared with the caller, so the increment persists
				// between runs. When the index reaches the number of stories, the dialog is
				// dismissed instead of rendering again.
				final int nextIndex = ++position[0];
				if (nextIndex >= activity.stories.length()) {
					alertDialog.dismiss();
				}
				else {
					storyCardRenderer.run();
				}
			}
		}
	}
}
