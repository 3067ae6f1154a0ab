/*
 * Clears Audio149221.showingTrackInfo whenever any button of the dialog it is attached to is
 * clicked, whichever button that is.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class ClickDismissListener
implements DialogInterface.OnClickListener {
    final Audio149221 activity;

    ClickDismissListener(Audio149221 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        this.activity.showingTrackInfo = false;
    }
}
