package net.mireria.freequran;

// Updates the seek bar and the elapsed time, and runs again a second later
// while playback goes on.
final class ProgressUpdateRunnable implements Runnable {

   final Audio149121 activity;

    ProgressUpdateRunnable(Audio149121 activity)
    {
        this.activity = activity;
    }
 
    @Override
    public final void run()
    {
       if(activity.audioService != null)
       {
          if(activity.seekBar != null)
          {
             int currpos = activity.audioService.getPosition();
             // A position of -1 still goes to the seek bar, but the label then shows 0:00.
             if(currpos != -1)
             {
                activity.seekBar.setProgress(currpos);
                activity.setCurrentTime(Audio149121.formatTime(currpos));
             } else
             {
                activity.seekBar.setProgress(currpos);
                activity.setCurrentTime("0:00");
             }
             // Rescheduling stops once playback stops, so the runnable must be posted again to
             // resume updates.
             if(activity.audioService.isPlaying())
                activity.seekBar.postDelayed(
                   activity.seekUpdater, 1000L);
          } else
          {
             // Without a seek bar nothing is updated and the runnable does not reschedule.
             Audio149121.isLoggingEnabled();
          }
       }
    }
}
