package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives AudioCacheService broadcasts; they cause no change here.
  */
public class Audio149222$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Audio149222 activity;

	/**
	 * Every broadcast is ignored, and the activity is never updated.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
