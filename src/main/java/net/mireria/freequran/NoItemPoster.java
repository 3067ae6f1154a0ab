/*
 * Must run on the activity's UI thread, as a posted task, because removing a dialog and showing a
 * toast both need that thread.
 */
package net.mireria.freequran;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure with a long toast.
 */
final class NoItemPoster implements Runnable {
    final Audio149196 audio;

    NoItemPoster(Audio149196 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
