/*
 * Clears showingTrackInfo when the dialog is cancelled, undoing the true set just before
 * showDialog(2).
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
	final Audio149198 activity;

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}

	DialogCancelListener3(Audio149198 activity) {
		super();
		this.activity = activity;
	}
}
