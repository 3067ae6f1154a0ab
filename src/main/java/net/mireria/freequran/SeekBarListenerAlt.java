/*
 * Seek bar listener that, for user drags only, seeks an Audio149221's playback service and updates
 * its time text.
 */
package net.mireria.freequran;

import android.widget.SeekBar;

final class SeekBarListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio149221 audio;

    SeekBarListenerAlt(Audio149221 audio) {
        this.audio = audio;
    }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser && this.audio.audioService != null) {
          // The service seeks only when this screen's playlist is the one playing, but the time
          // text follows the thumb either way.
          if (this.audio.isPlayingThisPlaylist()) {
            this.audio.audioService.seekTo(progress);
          }

        this.audio.setCurrentTimeText(Audio149221.formatTime(progress));
      }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
