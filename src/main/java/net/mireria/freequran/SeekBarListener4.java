package net.mireria.freequran;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio149215 audio;

    SeekBarListener4(Audio149215 audio2) {
        this.audio = audio2;
    }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // Only user drags act. Progress set from code arrives with fromUser false and must not
        // seek.
        if (paramBoolean) {
            if (this.audio.audioService != null) {
                // When another playlist is playing, the time label still follows the drag, but the
                // service is not seeked.
                if (this.audio.isPlayingPlaylist()) {
                    this.audio.audioService.seekTo(paramInt);
                }
                this.audio.setCurrentTime(TimeFormat.format(paramInt));
            }
        }
    }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}
