/*
 * On cancel, stops the running track info task with cancel(true), clears it and gettingTrackInfo,
 * and removes dialog 3. When no task is set, it does nothing.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class Audio149123TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio149123 audio;

    Audio149123TaskCancelListener(Audio149123 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.gettingTrackInfo = null;
            this.audio.removeDialog(3);
        }
    }
}
