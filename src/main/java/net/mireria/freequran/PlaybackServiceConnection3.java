/*
 * Links the activity to the playback service once bound and reconciles their playlists. It stores
 * the service, sets serviceBound, refreshes the seek bar and stops the ticker when the service is
 * paused. A matching non-empty service playlist replaces the activity's list and the adapter's,
 * while an empty or missing one receives the activity's list. A pending needsListRefresh then
 * plays track 0 and clears the flag, and updateIndicators runs last whether or not a playlist
 * exists.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {

	final Audio149198 activity;

	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		activity.audioService = (AudioService) ((ServiceBinder) binder)
				.getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		Audio149198.isLoggingEnabled();
		if (activity.audioService.getState() == PlaybackState.Paused)
			activity.stopTicker();
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// A non-empty service playlist that does not match is left in place, and the
				// activity keeps showing its own list.
				if (activity.playlist.matches(servicePlaylist)) {
					// Adopting the service's instance makes the activity, the adapter and the
					// service work on one Playlist object.
					activity.playlist = servicePlaylist;
					activity.audioService.refresh();
					activity.audioService.setAutoPlay(Audio149198
							.isAutoPlay());
					Audio149198.isAutoPlay();
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio149198.isAutoPlay());
			}
			Audio149198.isAutoPlay();
			// The first track plays only after the playlist question above is settled.
			if (activity.needsListRefresh) {
				activity.playTrack(0);
				// Clearing the flag after playTrack(0) makes the first-track start happen once,
				// not on every reconnect.
				activity.needsListRefresh = false;
			}
		}
		activity.updateIndicators();
	}

	/**
	 * Only serviceBound is lowered; audioService still holds the old reference.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}

	PlaybackServiceConnection3(Audio149198 activity) {
		super();
		this.activity = activity;
	}
}
