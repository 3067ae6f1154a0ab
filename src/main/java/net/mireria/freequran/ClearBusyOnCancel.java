/*
 * Cancel listener that only clears showingTrackInfo on an Audio149207 when its dialog is
 * cancelled, leaving dialogs and tasks untouched.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class ClearBusyOnCancel implements DialogInterface.OnCancelListener {
    final Audio149207 audio;

    ClearBusyOnCancel(Audio149207 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
