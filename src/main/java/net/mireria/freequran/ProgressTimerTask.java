/*
 * Blinks Audio149196's current time label: each run shows or hides it according to showTimeNext.
 */
package net.mireria.freequran;

import android.view.View;

// Toggles the visibility of the current time label on each run.
final class ProgressTimerTask implements Runnable {
    final Audio149196 audio;

    ProgressTimerTask(Audio149196 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            this.audio.currentTimeView.setVisibility(this.audio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
            // Flipping the flag makes the next run do the opposite, so repeated runs alternate
            // between visible and hidden.
            this.audio.showTimeNext = !this.audio.showTimeNext;
        }
    }
}
