/*
 * Turns seek bar drags on Audio149196 into service seeks and time label updates.
 */
package net.mireria.freequran;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio149196 audio;

    SeekListener(Audio149196 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags act here. The service seeks only when it plays this playlist, but the
        // time label follows the drag either way.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingCurrentPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            // progress is treated as milliseconds, so 65000 shows as 1:05.
            this.audio.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
