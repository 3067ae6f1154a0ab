package net.mireria.freequran;

import android.widget.SeekBar;

final class ProgressSeekListener implements
		android.widget.SeekBar.OnSeekBarChangeListener {

	final Audio149198 activity;

	ProgressSeekListener(Audio149198 Audio149198code) {
		activity = Audio149198code;
	}

	/**
	 * Only user drags act. The service seeks only when playing here, but the time label always
	 * follows the thumb.
	 */
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		if (flag && activity.audioService != null) {
			if (activity.isPlayingHere())
				activity.audioService.seekTo(i);
			activity.setCurrentTime(TimeFormat.format(i));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
