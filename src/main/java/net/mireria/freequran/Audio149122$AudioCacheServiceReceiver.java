/*
 * Broadcast receiver for cache service events that takes no action on any intent it receives.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149122$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Audio149122 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// cache broadcasts need no handling here
	}
}
