/*
 * Runnable that closes dialog 3 on an Audio149207 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package net.mireria.freequran;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio149207 audio;

    TrackInfoErrorToast(Audio149207 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
