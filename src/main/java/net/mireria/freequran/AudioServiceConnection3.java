/*
 * Binds Audio149207 to the playback service and syncs the screen with it. On connect it stores the
 * service, refreshes the seek bar and starts the progress blink if playback is paused. It then
 * reconciles the screen's playlist with the service's, plays any pending selection and updates the
 * mode indicators. On disconnect only the bound flag is cleared.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Audio149207 audio;

    AudioServiceConnection3(final Audio149207 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder is cast to ServiceBinder, so this connection only works with a service whose
        // binder is one.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio149207.isLoggingEnabled();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio149207.startProgressBlink(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when it matches the screen's; if the
            // service has none or an empty one, the screen's playlist is pushed to it instead.
            if (playlist != null && playlist.size() != 0) {
            	if (audio.playlist.matches(playlist)) {
            		// On a match the screen takes the service's instance, so both hold one object,
            		// and the adapter is pointed at it too.
            		audio.playlist = playlist;
            		audio.audioService.refresh();
            		audio.audioService.setAutoPlay(Audio149207.isAutoPlay());
            		Audio149207.isAutoPlay();
                	final PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
                	if (listAdapter != null)
                		listAdapter.setPlaylist(playlist);
            	}
            } else {
            	audio.audioService.setPlaylist(audio.playlist);
            	audio.audioService.refresh();
        		audio.audioService.setAutoPlay(Audio149207.isAutoPlay());
            }
            
            Audio149207.isAutoPlay();
            // A selection made before binding is played now, and the flag is then cleared so it
            // plays once.
            if (audio.selectionPending) {
                Audio149207.playFirstTrack(audio);
                Audio149207.clearSelectionPending(audio);
            }            
        }
        Audio149207.updateModeIndicators(audio);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        audio.serviceBound = false;
    }
}
