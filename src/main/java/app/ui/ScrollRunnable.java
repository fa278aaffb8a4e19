/*
 * Posted work that moves a scroll view to a stored vertical offset.
 */
package app.ui;

import android.widget.ScrollView;

/**
 * Scrolls a ScrollView vertically. Every mode performs the same scrollTo(0, position).
 */
public final class ScrollRunnable implements Runnable {
	public final int mode;
	public final ScrollView scrollView;
	public final int position;

	/**
	 * position is an absolute offset in pixels, not a delta, so running the task twice leaves the
	 * view in the same place.
	 */
	public ScrollRunnable(ScrollView scrollView, int position, int mode) {
		this.mode = mode;
		this.scrollView = scrollView;
		this.position = position;
	}

	@Override
	public void run() {
		switch (mode) {
		case 0: {
			scrollView.scrollTo(0, position);
		}
		return;
		case 1: {
			scrollView.scrollTo(0, position);
		}
		return;
		case 2: {
			scrollView.scrollTo(0, position);
		}
		return;
		default: {
			scrollView.scrollTo(0, position);
		}
		}
	}
}
