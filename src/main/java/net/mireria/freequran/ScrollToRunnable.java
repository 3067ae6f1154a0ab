package net.mireria.freequran;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {

    ScrollToRunnable(Audio149121 audio149121, ScrollView scrollview){
        activity = audio149121;
        scrollView = scrollview;
    }
 
    final Audio149121 activity;
    final ScrollView scrollView;
 
    @Override
    public final void run()
    {
      // Restores the saved vertical offset, and horizontal scroll is always reset to zero.
      scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
