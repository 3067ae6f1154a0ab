/*
 * Each run shows or hides the current-time view according to showTimeNext, then flips the flag. It
 * does not repost itself, so each blink step needs its own post.
 */
package net.mireria.freequran;

import android.view.View;

final class BlinkIndicatorTask implements Runnable {
    final Audio149123 audio;

    BlinkIndicatorTask(Audio149123 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.timeCurrentView != null) {
            if (this.audio.showTimeNext) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.showTimeNext = !this.audio.showTimeNext;
        }
    }
}
