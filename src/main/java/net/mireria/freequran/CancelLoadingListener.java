package net.mireria.freequran;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Audio149204 audio;

    CancelLoadingListener(final Audio149204 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        // Does nothing unless a track info task exists; otherwise it cancels that task,
        // interrupting it if it is running, and closes dialog 3.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio149204.clearTrackInfoTask(audio);
            Audio149204.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}
