/*
 * Broadcast receiver the Audio149207 screen registers for the ring-tone service's RINGTONE_SET and
 * ERROR actions; onReceive reads the action and changes nothing on the screen.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149207$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor.
     */
    final Audio149207 activity;

    public Audio149207$SetRingtoneReceiver(Audio149207 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"net.mireria.freequran.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "net.mireria.freequran.SetRingtoneService.ERROR".equals(action);
        }

    }
}
