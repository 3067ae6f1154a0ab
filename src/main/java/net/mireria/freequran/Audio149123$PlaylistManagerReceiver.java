/*
 * Reacts to the results of the playlist manager service, which passes playlists through the static
 * Audio149123_PlaylistManager.getCurrentPlaylist slot rather than through the intent. A loaded or
 * expanded playlist replaces the activity's playlist and takes on the repeat and order modes saved
 * in preferences. It is then pushed to the audio service and shown in the list. A failed load asks
 * for a fresh expansion. An expansion error only hides the refresh spinner.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio149123$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio149123 activity;

    public Audio149123$PlaylistManagerReceiver(Audio149123 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mireria.freequran.Audio149123.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // the service has no playlist yet or plays the one shown here
            boolean setPlaylistOnLoad = (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist)));
            // Reads the modes from preferences before the playlist is replaced, so the user's
            // current choices carry over to the new instance.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio149123_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // The activity's playlist now refers to the new object. That is why
                // setPlaylistOnLoad had to be worked out against the old one first.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                // syncServicePlaylist returns without handing over the playlist when the service's
                // playlist matches neither list. The explicit setPlaylist below covers the case
                // where the service was playing the old list.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateModeIndicators();
                // Writes the freshly loaded playlist back through the manager, so the saved copy
                // carries the repeat and order modes applied just above.
                activity.savePlaylist();
                if (setPlaylistOnLoad) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBarAndTimes();
                // The refresh above does not restore the paused look, so blinking is restarted
                // when this playlist is the one paused in the service.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        } else if ("net.mireria.freequran.Audio149123.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, for example because it was missing or too old, so
            // the track list is rebuilt from the resource arrays. The answer comes back as
            // PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("net.mireria.freequran.Audio149123.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // the service has no playlist yet or plays the one shown here
            boolean setPlaylistOnLoad = (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio149123_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateModeIndicators();
                if (setPlaylistOnLoad) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager left no playlist in the slot, so a
            // failed expansion never leaves the progress indicator running.
            activity.hideRefreshProgress();
        } else if ("net.mireria.freequran.Audio149123.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("net.mireria.freequran.Audio149123.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent
                    .getStringExtra("net.mireria.freequran.PlaylistManager.extra.STATUS");
            if (status != null) {
                // CacheError.valueOf throws IllegalArgumentException for a status name it does not
                // know. Only ERROR_EXPANDING changes the UI, and every other status is ignored.
                CacheError error = CacheError.valueOf(status);
                switch (error) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                }
            }
        }
    }
}
