/*
 * When run, scrolls the given view to the activity's saved trackInfoScrollY with x fixed at zero,
 * restoring the earlier vertical position of the track info.
 */
package net.mireria.freequran;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {

    ScrollToRunnable(Audio149121 activity, ScrollView scrollView){
        this.activity = activity;
        this.scrollView = scrollView;
    }
 
    final Audio149121 activity;
    final ScrollView scrollView;
 
    @Override
    public final void run()
    {
      scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
