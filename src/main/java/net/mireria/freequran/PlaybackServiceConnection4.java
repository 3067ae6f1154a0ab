/*
 * Connection callbacks that attach an Audio149215 to its bound AudioService. On connect it stores
 * the service, refreshes controls, starts the time blink if playback is paused, reconciles
 * playlists and plays track 0 if a selection is pending. On disconnect it only clears
 * serviceConnected.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final Audio149215 audio;

    PlaybackServiceConnection4(Audio149215 audio) {
        this.audio = audio;
    }

  /**
   * Stores the bound service, then syncs playlists. An empty service playlist takes ours; a
   * matching one replaces ours.
   */
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        this.audio.serviceConnected = true;
        this.audio.refreshControls();
        Audio149215.isLoggingEnabled();

        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio149215.startTimeBlink(this.audio);
        }
        Playlist servicePlaylist;
        // Syncing needs the screen's own playlist. Without it, only the mode indicators are
        // updated.
        if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
            servicePlaylist = this.audio.audioService.getPlaylist();
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio149215.isAutoPlay());
            } else if (this.audio.playlist.matches(servicePlaylist)) {
                // Adopting the service's instance, and handing it to the adapter, makes the
                // screen, the adapter and the service share one Playlist object.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio149215.isAutoPlay());
                Audio149215.isAutoPlay();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio149215.isAutoPlay();
            // When selectionPending is set, track 0 is played and then the flag is cleared, in that order.
            if (this.audio.selectionPending) {
                this.audio.playTrack(0);
                this.audio.selectionPending = false;
            }
        }
        Audio149215.updateModeIndicators(this.audio);
    }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is reset; audioService keeps its last reference.
        this.audio.serviceConnected = false;
    }
}
