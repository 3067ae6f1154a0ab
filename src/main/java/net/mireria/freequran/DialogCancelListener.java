package net.mireria.freequran;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

   DialogCancelListener(Audio149121 audio149121){
      activity = audio149121;
   }

   final Audio149121 activity;

   @Override
   public final void onCancel(DialogInterface dialoginterface){
      // Cancelling the dialog clears the flag, just as a button click does.
      activity.showingTrackInfo = false;
   }
}
