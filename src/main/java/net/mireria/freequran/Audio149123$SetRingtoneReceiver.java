/*
 * Receives the two SetRingtoneService result broadcasts on behalf of the activity. The success
 * branch and the error branch both take no action.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149123$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio149123 activity;

    public Audio149123$SetRingtoneReceiver(Audio149123 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mireria.freequran.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("net.mireria.freequran.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
