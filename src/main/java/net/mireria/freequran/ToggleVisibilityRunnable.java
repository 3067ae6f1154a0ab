package net.mireria.freequran;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Audio149215 audio;

    ToggleVisibilityRunnable(Audio149215 audio) {
        this.audio = audio;
    }

  @Override
  public final void run() {
      // Each run shows or hides the time view according to showTimeNext and then flips the flag,
      // so repeated runs make it blink. Without a view nothing happens.
      if (this.audio.currentTimeView != null) {
        if (this.audio.showTimeNext) {
          this.audio.currentTimeView.setVisibility(View.VISIBLE);
        } else {
          this.audio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        if (!this.audio.showTimeNext) {
          this.audio.showTimeNext = true;
        } else {
          this.audio.showTimeNext = false;
        }
      }
  }
}
