/*
 * Seek bar listener that, for user drags only, seeks an Audio149215's playback service and updates
 * its time label.
 */
package net.mireria.freequran;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio149215 audio;

    SeekBarListener4(Audio149215 audio) {
        this.audio = audio;
    }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made through setProgress arrive with fromUser false and are ignored. Without a
        // service, even the label stays put.
        if (fromUser) {
            if (this.audio.audioService != null) {
                if (this.audio.isPlayingPlaylist()) {
                    this.audio.audioService.seekTo(progress);
                }
                this.audio.setCurrentTime(TimeFormat.format(progress));
            }
        }
    }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
