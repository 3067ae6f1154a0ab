/*
 * Polls Audio149196's service for the playback position.
 */
package net.mireria.freequran;

// Updates the seek bar and the elapsed time, and runs again a second later while playback goes on.
final class SeekUpdater implements Runnable {
    final Audio149196 audio;

    SeekUpdater(Audio149196 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null && this.audio.seekBar != null) {
            int position = this.audio.audioService.getPosition();
            this.audio.seekBar.setProgress(position);
            // A position of -1 shows 0:00; otherwise, for example, 125000 shows 2:05.
            this.audio.setCurrentTime(position != -1 ? TimeFormat.format(position) : "0:00");
            if (this.audio.audioService.isPlaying()) {
                // This posts the activity's seekUpdater, not necessarily this object. Once
                // playback stops the chain ends, and another post is needed to start it again.
                this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
            }
        }
    }
}
