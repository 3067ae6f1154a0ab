/*
 * Resets Audio149222's showingTrackInfo when any button of its track info dialog is pressed.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class SecondaryTrackInfoOkListener
implements DialogInterface.OnClickListener {
    final Audio149222 activity;

    SecondaryTrackInfoOkListener(Audio149222 activity) {
        this.activity = activity;
    }

    /**
     * Every button clears the flag; whichButton is ignored.
     */
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.activity.showingTrackInfo = false;
    }
}
