/*
 * Clears showingTrackInfo on Audio149204 when any button of its dialog is clicked, whichever one
 * it is.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class LoadingDismissListener implements DialogInterface.OnClickListener {
    final Audio149204 audio;

    LoadingDismissListener(final Audio149204 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        audio.showingTrackInfo = false;
    }
}
