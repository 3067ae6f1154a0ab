/*
 * Cancel handler for Audio149222's dialog 3: it stops the track info task and resets the
 * activity's fetch fields.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class SecondaryFetchCancelListener
implements DialogInterface.OnCancelListener {
    final Audio149222 activity;

    SecondaryFetchCancelListener(Audio149222 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task running, a cancel does nothing, and dialog 3 stays.
        if (this.activity.trackInfoTask != null) {
            // Cancels with interrupt, then drops the reference and resets the fields.
            this.activity.trackInfoTask.cancel(true);
            // The static helpers clear the task and item fields, so a repeat cancel finds no task
            // and does nothing.
            Audio149222.clearTrackInfoTask(this.activity);
            Audio149222.clearTrackInfoItem(this.activity);
            // removeDialog drops the managed dialog rather than only dismissing it, so it is
            // created anew the next time it is shown.
            this.activity.removeDialog(3);
        }
    }
}
