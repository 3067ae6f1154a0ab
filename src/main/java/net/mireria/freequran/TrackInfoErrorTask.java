package net.mireria.freequran;

import android.widget.Toast;

final class TrackInfoErrorTask
implements Runnable {
    final Audio149221 activity;

    TrackInfoErrorTask(Audio149221 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
