/*
 * Broadcast receiver holding an Audio149207 field; its onReceive takes no action on any intent.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149207$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio149207 activity;

    public void onReceive(Context context, Intent intent) {
    }
}
