/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, which is read when the
 * task runs, not when it is built.
 */
package net.mireria.freequran;

import android.widget.ScrollView;

final class ScrollToPositionTask2
implements Runnable {
    final Audio149221 activity;
    final ScrollView scrollView;

    ScrollToPositionTask2(Audio149221 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
