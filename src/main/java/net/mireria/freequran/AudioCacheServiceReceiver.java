/*
 * Broadcast receiver holding an Audio149215 field, with an onReceive that ignores every broadcast.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver
{

	Audio149215 audio;
	
	@Override
	public void onReceive (Context context, Intent intent)
	{
	}
	
}
