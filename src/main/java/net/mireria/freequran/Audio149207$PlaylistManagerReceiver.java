/*
 * Adopts playlists delivered by Audio149207_PlaylistManager into the Audio149207 screen. A loaded
 * or expanded playlist is taken from the manager's static current slot, given the stored repeat
 * mode and order, attached to the audio service and shown. A missing saved playlist triggers
 * expansion, and expansion ending or failing hides the refresh spinner.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149207$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Screen to update, fixed at construction.
     */
    final Audio149207 activity;

    public Audio149207$PlaylistManagerReceiver(Audio149207 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();
        if("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist field is replaced, because the service's list must be
            // compared with the old one. The service is only updated when it exists and has either
            // no list or one matching the screen's.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist loaded = Audio149207_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the screen unchanged.
            if(loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio149207.attachPlaylist(this.activity, this.activity.playlist);
                Audio149207.restoreList(this.activity, this.activity.getListView());
                Audio149207.updateModeIndicators(this.activity);
                // Only the load path saves here; the expand request already asks the manager to
                // save after expanding.
                this.activity.savePlaylist();
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                // refreshSeekBar does not start the blinking, so a pause on this playlist restarts
                // it here.
                this.activity.refreshSeekBar();
                if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio149207.startProgressBlink(this.activity);
                }
            }
        } else if("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing usable was saved, so the playlist is rebuilt from the resource arrays.
            this.activity.expandPlaylist();
        } else if("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist expanded = Audio149207_PlaylistManager.getCurrentPlaylist();
            if(expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio149207.attachPlaylist(this.activity, this.activity.playlist);
                Audio149207.restoreList(this.activity, this.activity.getListView());
                Audio149207.updateModeIndicators(this.activity);
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // Hidden even when no expanded playlist was available.
            this.activity.hideRefreshProgress();
        } else if(!"net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "net.mireria.freequran.Audio149207.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("net.mireria.freequran.PlaylistManager.extra.STATUS");
            if(status != null) {
                CacheError error;
                try {
                    error = CacheError.valueOf(status);
                } catch(IllegalArgumentException e) {
                    return;
                }

                switch(error) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
