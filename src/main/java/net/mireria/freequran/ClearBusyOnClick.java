/*
 * Click listener that clears showingTrackInfo on an Audio149207 for any button, since the which
 * argument is ignored.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class ClearBusyOnClick implements DialogInterface.OnClickListener {
    final Audio149207 audio;

    ClearBusyOnClick(Audio149207 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
