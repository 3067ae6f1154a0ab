package net.mireria.freequran;

import android.view.View;

// Flips the time view's visibility on every run.
final class SecondaryToggleVisibilityTask
implements Runnable {
    final Audio149222 activity;

    SecondaryToggleVisibilityTask(Audio149222 activity) {
        this.activity = activity;
    }

    public final void run() {
        // showTimeNext holds the blink phase: true shows the view, and then it is inverted.
        if (this.activity.currentTimeView != null) {
            if (this.activity.showTimeNext) {
                // Hidden with INVISIBLE, which keeps the layout space.
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.showTimeNext = !this.activity.showTimeNext;
        }
    }
}
