/*
 * For Audio149222, closes dialog 3 and shows a long toast saying no track info could be got. It
 * must run on the UI thread.
 */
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
        // Dialog 3 is removed before the toast is shown.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
