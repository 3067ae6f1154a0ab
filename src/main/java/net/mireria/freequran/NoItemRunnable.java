package net.mireria.freequran;

import android.widget.Toast;

final class NoItemRunnable
implements Runnable {
    final Audio149222 activity;

    NoItemRunnable(Audio149222 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
