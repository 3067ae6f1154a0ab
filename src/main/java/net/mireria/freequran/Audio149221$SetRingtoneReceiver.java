/*
 * Listens for the two SetRingtoneService result broadcasts while an Audio149221 screen is started
 * and makes no change for either, so the outcome of setting a sound never alters this screen.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives SetRingtoneService messages; they are not reported.
  */
public class Audio149221$SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio149221 activity;

	/**
	 * Created and registered in onStart, and unregistered in onStop.
	 */
	public Audio149221$SetRingtoneReceiver(Audio149221 audioActivity)
	{
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Success and error actions are both accepted and dropped. The user sees only the toasts
		// shown by setAsSound.
		String action = intent.getAction();
		if ("net.mireria.freequran.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to report.
		}
		else if ("net.mireria.freequran.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to report.
		}
	}
}
