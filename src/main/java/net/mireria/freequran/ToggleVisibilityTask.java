package net.mireria.freequran;

// Flips the indicator's visibility on every run.
final class ToggleVisibilityTask
implements Runnable {
    final Audio149221 activity;

    ToggleVisibilityTask(Audio149221 activity) {
        this.activity = activity;
    }

    public final void run() {
        // Without an indicator view the flag stays unchanged, so blinking resumes in the same
        // phase.
        if (this.activity.refreshIndicator != null) {
            if (this.activity.indicatorVisible) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout space while
                // hidden.
                this.activity.refreshIndicator.setVisibility(0);
            } else {
                this.activity.refreshIndicator.setVisibility(4);
            }
            Audio149221 target = this.activity;
            boolean nextVisible = !this.activity.indicatorVisible;
            target.indicatorVisible = nextVisible;
        }
    }
}
