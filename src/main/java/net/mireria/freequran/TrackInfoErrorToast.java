package net.mireria.freequran;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio149207 audio;

    TrackInfoErrorToast(Audio149207 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed first so it does not stay open behind the error.
        audio.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
