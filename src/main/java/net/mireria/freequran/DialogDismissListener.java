package net.mireria.freequran;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

	final Audio149198 activity;

	/**
	 * Any button clears showingTrackInfo. The button index is ignored.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.showingTrackInfo = false;
	}

	DialogDismissListener(Audio149198 Audio149198code) {
		super();
		activity = Audio149198code;
	}
}
