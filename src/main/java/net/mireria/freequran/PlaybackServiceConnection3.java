package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {

	final Audio149198 activity;

	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		// This assumes the binder is a ServiceBinder wrapping an AudioService. Any other binder
		// throws ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) ibinder)
				.getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		Audio149198.isLoggingEnabled();
		if (activity.audioService.getState() == PlaybackState.Paused)
			activity.stopTicker();
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist1 = activity.audioService.getPlaylist();
			if (playlist1 != null && playlist1.size() != 0) {
				// If the service already holds an equivalent non-empty playlist, the activity
				// adopts that instance. Both then share one object, and the adapter is rebound to
				// it.
				if (activity.playlist.matches(playlist1)) {
					activity.playlist = playlist1;
					activity.audioService.refresh();
					activity.audioService.setAutoPlay(Audio149198
							.isAutoPlay());
					Audio149198.isAutoPlay();
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist1);
				}
			} else {
				// If the service has no playlist or an empty one, the activity's playlist is
				// pushed to it.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio149198.isAutoPlay());
			}
			Audio149198.isAutoPlay();
			// The first track plays only after the playlist question above is settled.
			if (activity.needsListRefresh) {
				activity.playTrack(0);
				activity.needsListRefresh = false;
			}
		}
		activity.updateIndicators();
	}

	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is cleared here. The audioService reference stays set.
		activity.serviceBound = false;
	}

	PlaybackServiceConnection3(Audio149198 Audio149198code) {
		super();
		activity = Audio149198code;
	}
}
