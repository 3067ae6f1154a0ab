/*
 * Receives the ringtone service's two result actions and leaves the activity unchanged.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for SetRingtoneService results, RINGTONE_SET and ERROR. The activity registers it in
 * onStart and removes it in onStop.
 */
public class Audio149121$SetRingtoneReceiver extends BroadcastReceiver 
{
	/**
	 * Kept while registered; onStop unregisters the receiver and drops the field.
	 */
	final Audio149121 activity;
	
	public Audio149121$SetRingtoneReceiver(Audio149121 activity)
	{
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action;
		
		// Compared below with the RINGTONE_SET and ERROR actions that the filter in onStart
		// registers.
		action = intent.getAction();
		
		// neither result is reported to the user
		if (!"net.mireria.freequran.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"net.mireria.freequran.SetRingtoneService.ERROR".equals(action);
		}
	}
}
