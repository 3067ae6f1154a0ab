/*
 * Runnable that copies the service's playback position into an Audio149215's seek bar and time
 * label, and reposts audio.progressUpdater every second while the service is playing.
 */
package net.mireria.freequran;

final class ProgressUpdater implements Runnable {
    final Audio149215 audio;

    ProgressUpdater(Audio149215 audio) {
        this.audio = audio;
    }

  @Override
  public final void run() {
    if (audio.audioService != null) {
      if (audio.seekBar != null) {
          int position = audio.audioService.getPosition();
      // A position of -1 still reaches the seek bar, but the label reads 0:00 instead of a
      // formatted -1.
      if (position != -1) {
        audio.seekBar.setProgress(position);
        audio.setCurrentTime(TimeFormat.format(position));
      } else {
        audio.seekBar.setProgress(position);
        audio.setCurrentTime("0:00");
      }

      if (audio.audioService.isPlaying()) {
        audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
      }
    } else {
      Audio149215.isLoggingEnabled();
    }
    }
  }
}
