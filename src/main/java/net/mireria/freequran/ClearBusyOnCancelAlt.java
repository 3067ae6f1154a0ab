/*
 * Cancel listener that only clears showingTrackInfo on an Audio149215 when its dialog is
 * cancelled, leaving dialogs and loaders untouched.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class ClearBusyOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio149215 audio;

    ClearBusyOnCancelAlt(Audio149215 audio) {
        this.audio = audio;
    }

  @Override
  public final void onCancel(DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }
}
