/*
 * Scrolls the view to the saved vertical offset trackInfoScrollY with x fixed at 0; the track-info
 * runnables here reset that offset to 0, so a fresh dialog opens at the top.
 */
package net.mireria.freequran;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Audio149198 activity;
	final ScrollView scrollView;

	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

	ScrollRunnable(Audio149198 activity, ScrollView scrollView) {
		super();
		this.activity = activity;
		this.scrollView = scrollView;
	}
}
