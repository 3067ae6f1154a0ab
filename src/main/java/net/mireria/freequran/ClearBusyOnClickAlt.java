/*
 * Click listener that clears showingTrackInfo on an Audio149215 for any button, since the which
 * argument is ignored.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class ClearBusyOnClickAlt implements DialogInterface.OnClickListener {
    final Audio149215 audio;

    ClearBusyOnClickAlt(Audio149215 audio) {
        this.audio = audio;
    }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    audio.showingTrackInfo = false;
  }
}
