/*
 * Moves the Audio149207 seek bar and current time text to the service's playback position, and
 * reposts seekUpdater each second while playing.
 */
package net.mireria.freequran;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio149207 audio;

    ProgressUpdateRunnable4(final Audio149207 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int progress = audio.audioService.getPosition();
                // A position of -1 still goes to the bar, but the text falls back to 0:00 instead
                // of being formatted.
                if (progress != -1) {
                    audio.seekBar.setProgress(progress);
                    audio.setTimeCurrent(Audio149207.formatTime(progress));
                } else {
                    audio.seekBar.setProgress(progress);
                    audio.setTimeCurrent("0:00");
                }
                // keep updating once a second while playing
                if (audio.audioService.isPlaying()) {
                    // Reposts only while playing, so the cycle ends on pause or stop and needs a
                    // new post to resume.
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000);
                }
            } else {
                Audio149207.isLoggingEnabled();
            }
        }
    }
}
