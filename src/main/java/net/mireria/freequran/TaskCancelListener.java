/*
 * On cancel, stops Audio149122's trackInfoLoader with cancel(true), clears it and pendingItem, and
 * removes dialog 3. When no loader is set, a cancel changes nothing.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio149122 audio;

    TaskCancelListener(Audio149122 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.audio.trackInfoLoader != null) {
            this.audio.trackInfoLoader.cancel(true);
            this.audio.trackInfoLoader = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
