/*
 * Cancels the pending track-info task when its dialog is cancelled, clearing trackInfoTask and
 * gettingTrackInfo and removing dialog 3.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio149198 activity;

	public final void onCancel(DialogInterface dialog) {
		// With no task pending this does nothing, so a repeated cancel has no effect.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.gettingTrackInfo = null;
			activity.removeDialog(3);
		}
	}

	LoadCancelListener2(Audio149198 activity) {
		super();
		this.activity = activity;
	}
}
