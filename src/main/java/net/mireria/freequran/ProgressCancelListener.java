/*
 * Handles a dialog cancel for Audio149196 by stopping its track info loader and forgetting it.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio149196 audio;

    ProgressCancelListener(Audio149196 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Does nothing without a trackInfoLoader. Otherwise it cancels the loader, forgets the
        // pending item and closes dialog 3.
        if (this.audio.trackInfoLoader != null) {
            this.audio.trackInfoLoader.cancel(true);
            // Clearing the reference makes a second cancel do nothing, because of the null check
            // above.
            this.audio.trackInfoLoader = null;
            this.audio.gettingTrackInfoItem = null;
            this.audio.removeDialog(3);
        }
    }
}
