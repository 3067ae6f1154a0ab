/*
 * Receives the RINGTONE_SET and ERROR broadcasts that Audio149196 registers it for in onStart;
 * both actions are matched, but neither changes any state.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149196$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio149196 activity;

    public Audio149196$SetRingtoneReceiver(Audio149196 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("net.mireria.freequran.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ;
        } else if("net.mireria.freequran.SetRingtoneService.ERROR".equals(action)) {
            ;
        }

    }
}
