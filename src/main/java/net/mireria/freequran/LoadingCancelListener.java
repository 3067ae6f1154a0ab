/*
 * Clears showingTrackInfo on Audio149204 when the dialog this listener is attached to is
 * cancelled.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Audio149204 audio;

    LoadingCancelListener(final Audio149204 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
