/*
 * Acts only while a track info load is in progress: it stops that task, clears the task and
 * pending item on the activity and removes dialog 3. With no load running, cancelling the dialog
 * changes nothing.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

// Cancels the running track info load when its dialog is cancelled.
final class LoadCancelListener implements DialogInterface.OnCancelListener {
   
    LoadCancelListener(Audio149121 activity){
       this.activity = activity;
    }

    final Audio149121 activity;
 
    @Override
    public final void onCancel(DialogInterface dialog){
        if(activity.trackInfoLoader != null)
        {
            // The true argument lets the running background work be interrupted instead of only
            // skipping its result.
            activity.trackInfoLoader.cancel(true);
            Audio149121.clearTrackInfoTask(activity);
            Audio149121.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
