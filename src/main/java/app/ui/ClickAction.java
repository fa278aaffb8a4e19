/*
 * Handles taps by dispatching on an action code. It can open a chat link for a number, restart the
 * list and schedule a follow-up, open a phone or SMS contact, route to a role panel, or hand the
 * value to the activity.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.Objects;

public final class ClickAction implements View.OnClickListener {
	public final int action;
	public final MainActivity activity;
	public final String value;

	public ClickAction(MainActivity activity, String value, int action) {
		this.action = action;
		this.activity = activity;
		this.value = value;
	}

	/**
	 * This constructor always uses action 1.
	 */
	public ClickAction(MainActivity activity, String value, String unused) {
		this.action = 1;
		this.activity = activity;
		this.value = value;
	}

	@Override
	public void onClick(View view) {
		switch (action) {
		case 0: {
			try {
				// Keeps only digits and plus signs, and the link then drops the plus: "+1 (234) 5"
				// becomes "12345".
				String digits = value.replaceAll("[^0-9+]", "");
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + digits.replace("+", ""))));
			} catch (Exception ex) {
				activity.showMessage("واتساپ قابل باز شدن نیست.");
			}
			return;
		}
		case 1: {
			// Paging is reset before reloading so the list starts again from page 1; the follow-up
			// runs 80 ms later.
			activity.currentPage = 1;
			activity.currentOffset = 0;
			activity.reloadList();
			activity.mainHandler.postDelayed(new ActionRunnable2(activity, value, 3), 80L);
			return;
		}
		case 2: {
			activity.openContact("phone", value, activity.currentListing);
			return;
		}
		case 3: {
			activity.openContact("sms", value, activity.currentListing);
			return;
		}
		case 4: {
			activity.pendingRole = value;
			// A guest sees the login screen labelled for the requested role. A logged-in user
			// whose role matches goes to screen 3, and any other role gets a notice and screen 4.
			if (!activity.session.isLoggedIn()) {
				String label;
				if (Objects.equals(value, "employer")) label = "ورود به پنل کارفرمایان";
				else label = "ورود به پنل کارجویان";
				activity.showLogin(label);
			} else if (value.equals(activity.role)) activity.showScreen(3);
			else {
				String current;
				if (Objects.equals(activity.role, "employer")) current = "کارفرمایی";
				else current = "کارجویی";
				activity.showMessage("حساب فعال شما " + current + " است.");
				activity.showScreen(4);
			}
			return;
		}
		default:
		{
			activity.openAction(value);
		}
		return;
		}
	}
}
