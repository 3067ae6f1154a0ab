package net.mireria.freequran;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

	final Audio149198 activity;

	/**
	 * Each run flips the visibility: when showTimeNext is true the view is shown, then showTimeNext turns false.
	 * Nothing happens while the view is null.
	 */
	public final void run() {
		if (activity.timeCurrentView != null) {
			if (activity.showTimeNext)
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			else
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			activity.showTimeNext = !activity.showTimeNext;
		}
	}

	BlinkRunnable3(Audio149198 activity) {
		super();
		this.activity = activity;
	}
}
