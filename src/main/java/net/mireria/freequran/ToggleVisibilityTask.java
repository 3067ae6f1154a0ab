package net.mireria.freequran;

import android.view.View;

// Flips the time view's visibility on every run.
final class ToggleVisibilityTask
implements Runnable {
    final Audio149221 activity;

    ToggleVisibilityTask(Audio149221 activity) {
        this.activity = activity;
    }

    public final void run() {
        // Without a time view the flag stays unchanged, so blinking resumes in the same
        // phase.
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
