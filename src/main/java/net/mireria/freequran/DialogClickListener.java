/*
 * Clears the activity's showingTrackInfo flag on any click in its dialog, whichever button was
 * pressed, as the cancel listener does on cancel.
 */
package net.mireria.freequran;

import android.content.DialogInterface;

final class DialogClickListener
   implements android.content.DialogInterface.OnClickListener
{

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      activity.showingTrackInfo = false;
   }

   DialogClickListener(Audio149121 activity)
   {
      this.activity = activity;
   }

   final Audio149121 activity;
}
