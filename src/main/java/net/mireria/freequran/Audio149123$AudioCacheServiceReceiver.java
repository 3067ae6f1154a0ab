/*
 * Holds a reference to an Audio149123 activity, but its onReceive takes no action for any intent
 * delivered to it.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149123$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio149123 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
