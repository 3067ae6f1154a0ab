/*
 * Only resets showingTrackInfo. Closing the dialog is left to the dialog's own button handling, so
 * any button, whatever which is, ends the info state.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press. The which argument is not checked.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    final Audio149196 audio;

    OkClickListener(Audio149196 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.audio.showingTrackInfo = false;
    }
}
