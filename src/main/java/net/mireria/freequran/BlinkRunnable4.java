package net.mireria.freequran;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Audio149207 audio;

    BlinkRunnable4(final Audio149207 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.currentTimeView != null) {
            // Each run flips the current time view between visible and invisible, so repeated
            // posts make it blink; showTimeNext holds the next phase.
            if (audio.showTimeNext) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.showTimeNext = !audio.showTimeNext;
        }
    }
}
