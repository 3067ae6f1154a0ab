/*
 * Links the player activity to its bound AudioService. On connect it stores the service, refreshes
 * the seek bar and times, starts the time blinking when playback is paused, reconciles the
 * playlists and updates the mode indicators. On disconnect it clears only the serviceConnected
 * flag, so audioService keeps its last reference.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio149123 audio;

    AudioServiceConnection(Audio149123 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceConnected = true;
        this.audio.refreshSeekBarAndTimes();
        Audio149123.isLoggingEnabled();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.startTimeBlinking();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's playlist. A
            // matching one replaces both the activity's copy and the adapter's, so all three share
            // the service's instance. A service playlist that does not match is left as it is.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio149123.isAutoPlay());
            } else if (this.audio.playlist.matches(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio149123.isAutoPlay());
                Audio149123.isAutoPlay();
                final PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio149123.isAutoPlay();
            // A pending start plays index 0 once, then clears the flag so a later reconnect does
            // not play it again.
            if (this.audio.needsInitialSeek) {
                this.audio.playTrackAt(0);
                this.audio.needsInitialSeek = false;
            }
        }
        this.audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.audio.serviceConnected = false;
    }
}
