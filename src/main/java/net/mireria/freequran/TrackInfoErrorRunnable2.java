/*
 * Reports a failed track-info lookup by removing dialog 3 and showing an error toast;
 * trackInfoTask and gettingTrackInfo are left as they are.
 */
package net.mireria.freequran;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
	final Audio149198 activity;

	public final void run() {
		activity.removeDialog(3);
		// Closes dialog 3, then shows a long toast.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	TrackInfoErrorRunnable2(Audio149198 activity) {
		super();
		this.activity = activity;
	}
}
