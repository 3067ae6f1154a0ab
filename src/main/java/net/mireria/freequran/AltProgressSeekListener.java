/*
 * Turns user drags on the seek bar into seeks on the playback service and an updated time label.
 */
package net.mireria.freequran;

import android.widget.SeekBar;

final class AltProgressSeekListener implements
		android.widget.SeekBar.OnSeekBarChangeListener {

	final Audio149204 activity;

	AltProgressSeekListener(Audio149204 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser filters out the update runnable's own setProgress calls, so timer ticks never
		// loop back into seekTo. The service seeks only when isPlayingHere holds, but the label
		// follows the drag either way.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingHere())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(Audio149204.formatTime(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
