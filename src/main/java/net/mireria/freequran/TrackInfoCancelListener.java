/*
 * Cancel listener for Audio149196's track info dialog; it keeps showingTrackInfo in step with the
 * dialog.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled rather than confirmed.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio149196 audio;

    TrackInfoCancelListener(Audio149196 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
