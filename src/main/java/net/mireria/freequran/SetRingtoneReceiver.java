package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered and unregistered by Audio149215 alongside its other receivers; every broadcast is
 * ignored.
 */
public class SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio149215 audio;
	
	public SetRingtoneReceiver(Audio149215 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onReceive (Context context, Intent intent)
	{
		// Ringtone results need no handling in this screen
	}
	
}
