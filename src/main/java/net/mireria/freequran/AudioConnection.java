/*
 * Connects Audio149196 to AudioService once it is bound. It stores the service and marks the
 * connection, refreshes the seek bar, reconciles the two playlists, plays the first track if
 * needsSync was set, and then updates the mode indicators. Only onServiceDisconnected clears
 * serviceConnected.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {
    final Audio149196 audio;

    AudioConnection(Audio149196 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // Assumes the binder is the ServiceBinder that AudioService.onBind returns.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            // A paused service has no progress to follow, so the timer is stopped.
            this.audio.stopProgressTimer();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by Audio149196's own playlist, and a
            // matching one is adopted.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                // Both branches turn auto-play off, so a track still preparing waits, paused,
                // instead of starting on connection; a non-empty playlist that doesn't match is
                // left in the service.
                this.audio.audioService.setAutoPlay(false);
            } else if (this.audio.playlist.matches(servicePlaylist)) {
                // The service's instance is taken over so screen, adapter and service share one
                // playlist.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(false);
                final PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            if (this.audio.needsSync) {
                this.audio.playTrackAt(0);
                // Cleared after the play so the first track starts only once per sync request.
                this.audio.needsSync = false;
            }
        }
        this.audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.audio.serviceConnected = false;
    }
}
