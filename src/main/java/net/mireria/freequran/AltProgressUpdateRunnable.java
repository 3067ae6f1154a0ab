package net.mireria.freequran;

final class AltProgressUpdateRunnable implements Runnable {

	final Audio149204 activity;

	public final void run() {
		if (activity.audioService == null)
			return;
		if (activity.seekBar != null) {
			int i = activity.audioService.getPosition();
			// A position of -1 goes to the bar unchanged but is shown as 0:00.
			if (i != -1) {
				activity.seekBar.setProgress(i);
				activity.setCurrentTime(Audio149204.formatTime(i));
			} else {
				activity.seekBar.setProgress(i);
				activity.setCurrentTime("0:00");
			}
			// The runnable reposts itself every second only while playing, so updates stop once
			// playback ends or pauses.
			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
		} else {
			Audio149204.isLoggingEnabled();
		}
	}

	AltProgressUpdateRunnable(Audio149204 Audio149204code) {
		super();
		activity = Audio149204code;
	}
}
