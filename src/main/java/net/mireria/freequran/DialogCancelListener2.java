/*
 * Clears showingTrackInfo on Audio149122 when the dialog this listener is attached to is
 * cancelled, matching the effect of DialogOkListener on a click.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio149122 audio;

    DialogCancelListener2(Audio149122 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
