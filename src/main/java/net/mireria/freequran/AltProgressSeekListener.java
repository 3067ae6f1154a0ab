package net.mireria.freequran;

import android.widget.SeekBar;

final class AltProgressSeekListener implements
		android.widget.SeekBar.OnSeekBarChangeListener {

	final Audio149204 activity;

	AltProgressSeekListener(Audio149204 Audio149204code) {
		activity = Audio149204code;
	}

	/**
	 * Only user drags act. The service seeks only when playing here, but the time label always
	 * follows the thumb.
	 */
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		if (flag && activity.audioService != null) {
			if (activity.isPlayingHere())
				activity.audioService.seekTo(i);
			activity.setCurrentTime(Audio149204.formatTime(i));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
