/*
 * Drives a blinking time label: each run reads and then flips the activity's shared showTimeNext
 * flag, so repeated runs alternate the label between shown and hidden.
 */
package net.mireria.freequran;

import android.view.View;

// Toggles the visibility of the current time label on each run.
final class BlinkRunnable2 implements Runnable {
    
    BlinkRunnable2(Audio149122 activity)
    {
        this.activity = activity;
    }

    final Audio149122 activity;
 
    @Override
    public final void run()
    {
        // A null label leaves the flag unchanged, so blinking resumes in the same phase once the
        // label exists.
        if(activity.timeCurrent != null)
        {
            if(activity.showTimeNext)
                activity.timeCurrent.setVisibility(View.VISIBLE);
            else
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            activity.showTimeNext = !activity.showTimeNext;
        }
    }
}
