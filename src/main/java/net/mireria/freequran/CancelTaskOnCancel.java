/*
 * Cancel listener that aborts a running track-info task of an Audio149207 and closes dialog 3.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio149207 audio;

    CancelTaskOnCancel(Audio149207 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The pending item and dialog are cleared only when a task exists. A null trackInfoTask
        // leaves all state as it is.
        if(audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio149207.clearTrackInfoTask(audio);
            Audio149207.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}
