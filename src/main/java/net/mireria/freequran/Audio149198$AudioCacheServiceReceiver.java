/*
 * Broadcast receiver holding an activity reference; onReceive copies that field into a local and
 * changes nothing.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149198$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio149198 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        @SuppressWarnings("unused")
        Audio149198 audio = activity;
    }
}
