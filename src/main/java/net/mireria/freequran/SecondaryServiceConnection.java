/*
 * Binds Audio149222 to the AudioService and aligns the two on connect. It stores the service,
 * refreshes the seek bar and calls stopTimeBlink for a paused player. It then reconciles
 * playlists: an empty service playlist is replaced, a matching one is adopted, and a non-matching
 * one leaves both sides unchanged. A pending restore then plays the first track, and the mode
 * indicators are updated last. Disconnecting clears only serviceBound.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio149222 to the player service. An empty service receives the activity's playlist;
 * otherwise the service's playlist is adopted when it matches.
 */
final class SecondaryServiceConnection
implements ServiceConnection {
    final Audio149222 activity;

    SecondaryServiceConnection(Audio149222 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.refreshSeekBar();
        Audio149222.isLoggingEnabled();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            // Only the Paused state reaches stopTimeBlink; any other state leaves the blink
            // untouched.
            Audio149222.stopTimeBlink(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio149222.isAutoPlay());
            } else if (this.activity.playlist.matches(playlist)) {
                // After this the activity and the service share one Playlist object, so later
                // changes through either reference are seen by both.
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio149222.isAutoPlay());
                Audio149222.isAutoPlay();
                // The adapter is pointed at the shared instance so the list shows the service's
                // playlist; the cast assumes a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio149222.isAutoPlay();
            // The restore runs only when the activity has a playlist; otherwise
            // restoreSelectionPending stays set for a later connect.
            if (this.activity.restoreSelectionPending) {
                Audio149222.playFirstTrack(this.activity);
                Audio149222.clearRestoreSelectionPending(this.activity);
            }
        }
        // The indicators are refreshed on every connect, with or without a playlist.
        Audio149222.updateModeIndicators(this.activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its old reference after a disconnect, so serviceBound is the only
        // field that reflects the loss.
        this.activity.serviceBound = false;
    }
}
