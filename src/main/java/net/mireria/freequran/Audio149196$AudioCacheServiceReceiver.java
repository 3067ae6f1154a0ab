package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts, and onReceive ignores every intent it gets.
 */
public class Audio149196$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio149196 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are not acted on by this screen.
    }
}
