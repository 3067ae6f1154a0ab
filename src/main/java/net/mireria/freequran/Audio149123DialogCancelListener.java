/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, so a back press leaves the same state as the OK button.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class Audio149123DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio149123 audio;

    Audio149123DialogCancelListener(Audio149123 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
