/*
 * Copies the service position into the seek bar and time label, then schedules itself again after
 * 1000 ms while playback continues.
 */
package net.mireria.freequran;

final class ProgressUpdateRunnable3 implements Runnable {

	final Audio149198 activity;

	public final void run() {
		if (activity.audioService == null)
			return;
		if (activity.seekBar != null) {
			int position = activity.audioService.getPosition();
			// A -1 position still goes to the bar as is, while the label is reset to "0:00".
			if (position != -1) {
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormat.format(position));
			} else {
				activity.seekBar.setProgress(position);
				activity.setCurrentTime("0:00");
			}
			// The loop stops itself once the service is not playing, and also when the service or
			// the seek bar is null, until progressRunnable is posted again.
			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
		} else {
			Audio149198.isLoggingEnabled();
		}
	}

	ProgressUpdateRunnable3(Audio149198 activity) {
		super();
		this.activity = activity;
	}
}
