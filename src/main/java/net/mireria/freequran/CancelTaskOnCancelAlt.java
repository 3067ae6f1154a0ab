package net.mireria.freequran;

import android.content.DialogInterface;

final class CancelTaskOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio149215 audio;

    CancelTaskOnCancelAlt(Audio149215 audio) {
        this.audio = audio;
    }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    // With no task this does nothing, and dialog 3 is left open.
    if (audio.trackInfoTask != null) {
      // True lets the task's worker thread be interrupted if it is already running.
      audio.trackInfoTask.cancel(true);
      Audio149215.pruneTrackInfoCacheForEntry(audio);
      Audio149215.saveTrackInfoCacheSnapshot(audio);
      audio.removeDialog(3);
    }
  }
}
