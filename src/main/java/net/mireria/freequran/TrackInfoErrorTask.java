/*
 * Reports a failed track-info lookup on Audio149221 as a long toast with the
 * unable_to_get_track_info string.
 */
package net.mireria.freequran;

import android.widget.Toast;

final class TrackInfoErrorTask
implements Runnable {
    final Audio149221 activity;

    TrackInfoErrorTask(Audio149221 activity) {
        this.activity = activity;
    }

    public final void run() {
        // Dialogs and toasts are touched, so this must run on the UI thread.
        this.activity.removeDialog(3);
        // Dialog 3 is removed before the toast is shown.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
