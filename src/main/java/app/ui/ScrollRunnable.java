package app.ui;

import android.widget.ScrollView;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * Scrolls a ScrollView vertically. Every mode performs the same scrollTo(0, position); only some
 * read MainActivity.staticState first.
 */
public final class ScrollRunnable implements Runnable {
	public final int mode;
	public final ScrollView scrollView;
	public final int position;

	public ScrollRunnable(ScrollView scrollView, int position, int mode) {
		this.mode = mode;
		this.scrollView = scrollView;
		this.position = position;
	}

	@Override
	public void run() {
		int mode = this.mode;
		int position = this.position;
		ScrollView scrollView = this.scrollView;
		switch (mode) {
		case 0: {
			int state = MainActivity.staticState;
			scrollView.scrollTo(0, position);
		}
		return;
		case 1: {
			int state = MainActivity.staticState;
			scrollView.scrollTo(0, position);
		}
		return;
		case 2: {
			int state = MainActivity.staticState;
			scrollView.scrollTo(0, position);
		}
		return;
		default: {
			scrollView.scrollTo(0, position);
		}
		}
	}
}
