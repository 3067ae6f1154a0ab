/*
 * Receives SetRingtoneService's success and error broadcasts for the activity, which registers it
 * in onStart and unregisters it in onStop. Both actions are matched, and no screen state changes.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the result of setRingtone; the success and error actions are both matched, but
 * neither takes any action.
 */
public class Audio149204$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio149204 activity;
    
    public Audio149204$SetRingtoneReceiver(Audio149204 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // setRingtone already shows every toast that precedes the request, so the screen has
        // nothing left to update here.
        if ("net.mireria.freequran.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("net.mireria.freequran.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
