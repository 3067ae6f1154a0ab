/*
 * Resets Audio149222's showingTrackInfo when its track info dialog is cancelled.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class SecondaryTrackInfoCancelListener
implements DialogInterface.OnCancelListener {
    final Audio149222 activity;

    SecondaryTrackInfoCancelListener(Audio149222 activity) {
        this.activity = activity;
    }

    /**
     * Cancelling clears showingTrackInfo, as SecondaryTrackInfoOkListener does for buttons.
     */
    public final void onCancel(DialogInterface dialog) {
        // The back key and a touch outside the dialog both count as a cancel, and neither one
        // calls a button listener.
        this.activity.showingTrackInfo = false;
    }
}
