/*
 * On dialog cancel, clears the activity's showingTrackInfo flag so track info no longer counts as
 * being shown.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

   DialogCancelListener(Audio149121 activity){
      this.activity = activity;
   }

   final Audio149121 activity;

   @Override
   public final void onCancel(DialogInterface dialog){
      activity.showingTrackInfo = false;
   }
}
