/*
 * Updates Audio149221's seek bar and current-time text from the player position. While the player
 * is playing it reposts activity.progressUpdater on the seek bar one second later, forming a
 * repeating loop.
 */
package net.mireria.freequran;

final class ProgressUpdateTask2
implements Runnable {
    final Audio149221 activity;

    ProgressUpdateTask2(Audio149221 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 still reaches the seek bar, but the time shows "0:00" instead
                // of formatting -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(Audio149221.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText("0:00");
                }
                // Once playback stops nothing is reposted, so updates end until progressUpdater is
                // posted again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            } else {
                Audio149221.isLoggingEnabled();
            }
        }
    }
}
