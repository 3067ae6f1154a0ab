/*
 * Applies user drags on the seek bar as seeks on the playback service and shows the dragged time.
 */
package net.mireria.freequran;

import android.widget.SeekBar;

final class ProgressSeekListener implements
		android.widget.SeekBar.OnSeekBarChangeListener {

	final Audio149198 activity;

	ProgressSeekListener(Audio149198 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic setProgress calls arrive with fromUser false and are ignored, so the update
		// runnable never triggers seeks. The label updates even when isPlayingHere is false and no
		// seek happens.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingHere())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormat.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
