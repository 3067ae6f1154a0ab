/*
 * Clears Audio149221.showingTrackInfo when the dialog it is attached to is cancelled, for example
 * by the back button.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class CancelDismissListener
implements DialogInterface.OnCancelListener {
    final Audio149221 activity;

    CancelDismissListener(Audio149221 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
