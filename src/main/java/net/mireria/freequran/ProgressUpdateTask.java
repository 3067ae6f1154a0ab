/*
 * Runnable that copies the service's playback position into the seek bar and the current-time
 * text. While the service is playing, it reposts audio.seekBarUpdater after 1000 ms, so the
 * updates stop once playback is no longer playing.
 */
package net.mireria.freequran;

final class ProgressUpdateTask implements Runnable {
    final Audio149123 audio;

    ProgressUpdateTask(Audio149123 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                final int currentPosition = this.audio.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows 0:00 instead
                // of a formatted time.
                if (currentPosition != -1) {
                    this.audio.seekBar.setProgress(currentPosition);
                    this.audio.setCurrentTimeText(TimeFormat.format(currentPosition));
                } else {
                    this.audio.seekBar.setProgress(currentPosition);
                    this.audio.setCurrentTimeText("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000L);
                }
            } else {
                Audio149123.isLoggingEnabled();
            }
        }
    }
}
