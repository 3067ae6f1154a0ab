/*
 * Binds Audio149221 to the AudioService and brings the two sides in line on connect. It stores the
 * service, refreshes the controls and starts the time blink for a paused player. It then
 * reconciles playlists: an empty service playlist is replaced, and a matching one is adopted. A
 * non-matching service playlist is left alone on both sides. A pending restore then plays the
 * first track, and the mode indicators are updated last. Disconnecting only clears serviceBound.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio149221 to the player service. An empty service receives the activity's playlist;
 * otherwise the service's playlist is adopted when it matches.
 */
final class PlayerServiceConnection
implements ServiceConnection {
    final Audio149221 audio;

    PlayerServiceConnection(Audio149221 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.refreshControls();
        Audio149221.isLoggingEnabled();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            // Only the Paused state starts the time blink here; other states leave it as it is.
            Audio149221.startTimeBlink(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio149221.isAutoPlay());
            } else if (this.audio.playlist.matches(playlist)) {
                // After this assignment the activity and the service share one Playlist object, so
                // changes made through either reference are seen by both.
                this.audio.playlist = playlist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio149221.isAutoPlay());
                Audio149221.isAutoPlay();
                // The list adapter is switched to the shared instance so the rows reflect the
                // service's playlist; the cast assumes a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio149221.isAutoPlay();
            // The restore runs only when the activity has a playlist; otherwise
            // restoreSelectionPending stays set for a later connect.
            if (this.audio.restoreSelectionPending) {
                Audio149221.playFirstTrack(this.audio);
                Audio149221.clearRestoreSelectionPending(this.audio);
            }
        }
        // The indicators are updated on every connect, even when the activity has no playlist.
        Audio149221.updateModeIndicators(this.audio);
    }

    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its old reference here, so checks for audioService != null still pass
        // after a disconnect; serviceBound is the flag that tracks the loss.
        this.audio.serviceBound = false;
    }
}
