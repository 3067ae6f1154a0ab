/*
 * Handles the playlist manager's broadcasts for the Audio149196 screen it was built with. The
 * playlist never travels in the intent: both success paths read
 * Audio149196_PlaylistManager.getCurrentPlaylist(), the static slot that expandPlaylist and
 * savePlaylist also fill. PLAYLIST_LOADED and PLAYLIST_EXPANDED install that playlist, reapply the
 * stored repeat mode and play order, hand it to the service and redraw the list.
 * PLAYLIST_NOT_LOADED starts an expand, whose outcome returns here as PLAYLIST_EXPANDED or ERROR.
 * The activity registers this receiver in onStart and unregisters it in onStop.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149196$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio149196 activity;

    public Audio149196$PlaylistManagerReceiver(Audio149196 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean updateService;
        if("net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before this.playlist is replaced, so the service counts as following this
            // screen only if it has no playlist or one matching the old playlist.
            updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));

            // Repeat mode and play order come from shared preferences and overwrite whatever the
            // loaded playlist carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlayOrder();
            Playlist loaded = Audio149196_PlaylistManager.getCurrentPlaylist();
            if(loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshPlaylistView(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only the load path saves here; the expand path asked the manager to save after
                // expanding instead.
                this.activity.savePlaylist();
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.updateSeekBar();
                // A paused service keeps the progress timer stopped, as the Paused state broadcast
                // does.
                if(this.activity.audioService != null && this.activity.isPlayingCurrentPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.stopProgressTimer();
                }
            }
        } else if("net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if("net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlayOrder();
            Playlist expanded = Audio149196_PlaylistManager.getCurrentPlaylist();
            if(expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshPlaylistView(this.activity.getListView());
                this.activity.updateModeIndicators();
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // Runs even when no playlist was produced, so the spinner started by expandPlaylist is
            // always removed.
            this.activity.hideRefreshProgress();
        } else if("net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Saving needs no handling here.
        } else if("net.mireria.freequran.Audio149196.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("net.mireria.freequran.PlaylistManager.extra.STATUS");
            if(status != null) {
                // Only ERROR_EXPANDING ends the spinner; a status that names no CacheError
                // constant makes valueOf throw IllegalArgumentException.
                switch(CacheError.valueOf(status)) {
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
