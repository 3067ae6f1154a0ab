/*
 * Connects the activity to the playback service and reconciles their playlists. On connect it
 * stores the service, refreshes the controls and starts the time blink if playback is paused. A
 * non-empty service playlist matching the activity's replaces the activity's instance, while an
 * empty or missing one is replaced by the activity's playlist. A pending needsServiceSync then
 * plays the first track, and the mode indicators are refreshed. Disconnect only clears
 * serviceBound.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
   implements ServiceConnection
{ 
   final Audio149121 activity;

    PlaybackServiceConnection(Audio149121 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.refreshPlayerControls();
        Audio149121.isLoggingEnabled();
        if(activity.audioService.getState() == PlaybackState.Paused)
            Audio149121.startTimeBlink(activity);
        // Without an activity playlist nothing is synced and needsServiceSync stays set for a
        // later connect.
        if(activity.playlist != null && activity.audioService != null){
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() != 0){
                // A non-matching service playlist is left alone on both sides, so the service
                // keeps its own list.
                if(activity.playlist.matches(servicePlaylist)){
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio149121.isAutoPlay());
                    Audio149121.isAutoPlay();
                    // The adapter is pointed at the adopted instance so the list shows the same
                    // object the service uses.
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else {
               // Covers a service with a null or empty playlist: it takes the activity's list,
               // refreshes and gets the autoplay setting.
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
               activity.audioService.setAutoPlay(Audio149121.isAutoPlay());
            }
            Audio149121.isAutoPlay();
            // Sync runs after the playlists are reconciled, so the first track comes from the list
            // the service now holds; the flag is then cleared so it plays only once.
            if(activity.needsServiceSync) {
               Audio149121.playFirstTrack(activity);
               Audio149121.clearNeedsServiceSync(activity);
            }
        }
        Audio149121.updateModeIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; the audioService reference itself is not reset here.
        activity.serviceBound = false;
    }
}
