/*
 * Cancel listener that aborts an Audio149215's running track-info loader, drops its references and
 * closes dialog 3.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class CancelTaskOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio149215 audio;

    CancelTaskOnCancelAlt(Audio149215 audio) {
        this.audio = audio;
    }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Nothing happens when no loader is set. That includes a second cancel, because the first one
    // nulls the field.
    if (audio.trackInfoLoader != null) {
      audio.trackInfoLoader.cancel(true);
      audio.trackInfoLoader = null;
      audio.trackInfoItem = null;
      audio.removeDialog(3);
    }
  }
}
