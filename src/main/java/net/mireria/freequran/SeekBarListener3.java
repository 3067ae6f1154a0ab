/*
 * Applies user drags on the Audio149207 seek bar to playback and to the current time text.
 */
package net.mireria.freequran;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio149207 audio;

    SeekBarListener3(final Audio149207 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
        // Programmatic updates are ignored; a drag seeks only if this playlist is playing, but the
        // time text follows the thumb either way.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist())
            	audio.audioService.seekTo(progress);
            audio.setTimeCurrent(Audio149207.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
