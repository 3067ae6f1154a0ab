/*
 * Clears showingTrackInfo on a dialog button click; which is ignored, so every button has the same
 * effect.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

	final Audio149198 activity;

	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}

	DialogDismissListener(Audio149198 activity) {
		super();
		this.activity = activity;
	}
}
