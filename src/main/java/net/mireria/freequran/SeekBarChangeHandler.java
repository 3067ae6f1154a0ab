/*
 * Reacts only to user drags. It seeks the service only while isPlayingPlaylist holds, but it
 * always updates the time text. Progress set from code arrives with fromUser false, so such
 * updates never trigger a seek.
 */
package net.mireria.freequran;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    final Audio149123 audio;

    SeekBarChangeHandler(Audio149123 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTimeText(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
