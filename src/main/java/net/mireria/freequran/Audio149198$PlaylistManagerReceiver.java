/*
 * Handles the playlist manager's replies for the activity. LOADED and EXPANDED both replace
 * activity.playlist with the manager's static current playlist, stamp it with the stored repeat
 * mode and play order, push it to the service, rebuild the list and refresh the indicators. LOADED
 * also saves the list back, while EXPANDED hides the refresh progress. NOT_LOADED falls back to
 * expanding from the resource arrays, and an ERROR carrying ERROR_EXPANDING also hides the
 * progress.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149198$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio149198 activity;
    
    public Audio149198$PlaylistManagerReceiver(Audio149198 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mireria.freequran.Audio149198.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            
            // Only hand the playlist to the service if it plays the same tracks
            boolean changePlayer = true;
            // changePlayer is judged against the old activity.playlist, before it is replaced
            // below. It stays true only with a service whose list is null or matches; with no
            // service it is false.
            if (activity.audioService != null) {
                Playlist playerList = activity.audioService.getPlaylist();
                if (playerList != null && !playerList.matches(activity.playlist)) {
                    changePlayer = false;
                }
            } else {
                changePlayer = false;
            }
            // Modes are read before the swap; both getters use preferences first and fall back to
            // activity.playlist only when preferences are unavailable.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            
            // Get the loaded playlist
            Playlist newPlaylist = Audio149198_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the list, adapter, service and seek bar untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
            
                // Set modes according to the saved or default preferences
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                
                // syncServicePlaylist gets the same object just stored in activity.playlist, so
                // its two matches checks give the same answer.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
                // Also save the new play order and repeat mode to the file
                activity.savePlaylist();
                // When changePlayer is true the list is set on the service again and refreshed,
                // after syncServicePlaylist has already handed it over.
                if (changePlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();

                if (activity.audioService != null &&
                        activity.isPlayingHere() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    // Don't blink when paused
                    activity.stopTicker();
                }
            }
        } else if ("net.mireria.freequran.Audio149198.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // NOT_LOADED starts an expansion; the manager answers later with PLAYLIST_EXPANDED or
            // ERROR.
            activity.expandPlaylist();
        } else if ("net.mireria.freequran.Audio149198.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            
            // Only hand the playlist to the service if it plays the same tracks
            boolean changePlayer = true;
            if (activity.audioService != null) {
                Playlist playerList = activity.audioService.getPlaylist();
                if (playerList != null && !playerList.matches(activity.playlist)) {
                    changePlayer = false;
                }
            } else {
                changePlayer = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            
            // Get the expanded playlist
            Playlist newPlaylist = Audio149198_PlaylistManager.getCurrentPlaylist();
            
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
            
                // Set modes according to the saved or default preferences
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
                if (changePlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Hides the progress whether or not a playlist came back, ending what expandPlaylist
            // started.
            activity.hideRefreshProgress();
        } else if (!"net.mireria.freequran.Audio149198.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "net.mireria.freequran.Audio149198.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING has an effect; other statuses are ignored, and a status that is
            // not a CacheError name makes valueOf throw.
            String status = intent.getStringExtra("net.mireria.freequran.PlaylistManager.extra.STATUS");
            if (status != null) {
                CacheError error = CacheError.valueOf(status);
                switch(error) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
