/*
 * Scrolls a ScrollView of Audio149222 to the activity's trackInfoScrollY, with the horizontal
 * position fixed at 0.
 */
package net.mireria.freequran;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset. As a Runnable it can be posted so the scroll runs after
 * layout.
 */
final class ScrollDescriptionRunnable
implements Runnable {
    final Audio149222 activity;
    final ScrollView scrollView;

    ScrollDescriptionRunnable(Audio149222 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        // The offset is read when run, not when the object is made, so the latest saved value is
        // used.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
