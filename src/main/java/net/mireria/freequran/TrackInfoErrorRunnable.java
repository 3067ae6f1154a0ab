/*
 * Closes dialog 3 and then shows the unable_to_get_track_info message as a long toast. It touches
 * the UI, so it must run on the main thread.
 */
package net.mireria.freequran;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

   TrackInfoErrorRunnable(Audio149121 activity){
      this.activity = activity;
   }

   final Audio149121 activity;
 
    @Override
    public final void run(){
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
