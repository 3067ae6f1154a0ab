package net.mireria.freequran;

// Flips the time view's visibility on every run.
final class SecondaryToggleVisibilityTask
implements Runnable {
    final Audio149222 activity;

    SecondaryToggleVisibilityTask(Audio149222 activity) {
        this.activity = activity;
    }

    public final void run() {
        // The finishing field holds the blink phase: true shows the view, and then it is inverted.
        if (this.activity.currentTimeView != null) {
            if (this.activity.finishing) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout space.
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            Audio149222 target = this.activity;
            boolean nextVisible = !this.activity.finishing;
            target.finishing = nextVisible;
        }
    }
}
