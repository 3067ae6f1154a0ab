package net.mireria.freequran;

final class ProgressUpdateRunnable3 implements Runnable {

	final Audio149198 activity;

	public final void run() {
		if (activity.audioService == null)
			return;
		if (activity.seekBar != null) {
			int i = activity.audioService.getPosition();
			// A position of -1 goes to the bar unchanged but is shown as 0:00.
			if (i != -1) {
				activity.seekBar.setProgress(i);
				activity.setCurrentTime(TimeFormat.format(i));
			} else {
				activity.seekBar.setProgress(i);
				activity.setCurrentTime("0:00");
			}
			// The runnable reposts itself every second only while playing, so updates stop once
			// playback ends or pauses.
			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
		} else {
			Audio149198.isLoggingEnabled();
		}
	}

	ProgressUpdateRunnable3(Audio149198 Audio149198code) {
		super();
		activity = Audio149198code;
	}
}
