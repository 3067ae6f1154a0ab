/*
 * Seek bar listener for Audio149222 that reacts only to user drags. It seeks the player when the
 * activity's playlist is the one playing and updates the time text either way.
 */
package net.mireria.freequran;

import android.widget.SeekBar;

final class SeekBarListener5
implements SeekBar.OnSeekBarChangeListener {
    final Audio149222 activity;

    SeekBarListener5(Audio149222 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, such as those from the progress updater, arrive with
        // fromUser false and so never trigger a seek.
        if (fromUser) {
            int newPos = progress;
            if (this.activity.audioService != null) {
                // If another playlist is playing, the time text still follows the drag but the
                // player does not move.
                if (this.activity.isPlayingPlaylist()) {
                    this.activity.audioService.seekTo(newPos);
                }
                this.activity.setCurrentTimeText(Audio149222.formatTime(newPos));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
