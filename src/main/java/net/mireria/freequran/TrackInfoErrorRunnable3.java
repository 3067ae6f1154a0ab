/*
 * Closes dialog 3 on Audio149204 and shows a long toast saying the track info could not be
 * retrieved.
 */
package net.mireria.freequran;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio149204 audio;

    TrackInfoErrorRunnable3(final Audio149204 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3); // hide dialog: track info failed
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
