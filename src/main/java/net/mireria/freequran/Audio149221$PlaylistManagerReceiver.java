/*
 * Applies PlaylistManager results to an Audio149221 screen. A loaded or expanded playlist is read
 * from the manager's static current playlist, given the saved repeat and order modes, attached to
 * the service, shown in the list and reflected in the mode indicators. A failed load starts an
 * expansion, and an expansion error clears the refresh spinner. Whether the service receives the
 * list is decided before the activity's playlist field is replaced, because the check compares the
 * service's list with the one shown until then.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives PlaylistManager messages and shows the loaded or expanded playlist.
  */
public class Audio149221$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio149221 activity;

	public Audio149221$PlaylistManagerReceiver(Audio149221 audioActivity)
	{
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Starts true and is cleared when no service is bound or the service holds a different
		// playlist.
		boolean updateService = true;
		String action = intent.getAction();
		if ("net.mireria.freequran.Audio149221.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Decided against the playlist shown before this broadcast. The service is updated
			// only if it exists and holds no playlist or one matching the old one.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && ! activity.audioService.getPlaylist().matches(activity.playlist))
			{
				updateService = false;
			}
			// Read before the swap from the shared preferences; the playlist fallbacks in these
			// getters apply only when no preferences object is returned.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			// Read from the same static slot that savePlaylist and expandPlaylist set. Null leaves
			// the current list in place.
			Playlist cachedPlaylist = Audio149221_PlaylistManager.getCurrentPlaylist();
			if (cachedPlaylist != null)
			{
				activity.playlist = cachedPlaylist;
				// The saved user modes override whatever the cached playlist carried.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// By now activity.playlist is the new list, so attachPlaylist compares the
				// service's list against it.
				Audio149221.attachPlaylist(activity, activity.playlist);
				Audio149221.updateList(activity, activity.getListView());
				Audio149221.updateModeIndicators(activity);
				// Saved again after loading. The expanded case is saved through
				// SAVE_AFTER_EXPANDING instead.
				activity.savePlaylist();

				if (updateService)
				{
					// updateService can only be true when audioService is non-null.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshControls();
				// Restarts the time blink for a paused track of this playlist, since
				// refreshControls leaves the blink alone.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
				{
					Audio149221.startTimeBlink(activity);
				}
			}
		}
		else if ("net.mireria.freequran.Audio149221.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No usable cache, so the playlist is rebuilt from the resources.
			activity.expandPlaylist();
		}
		else if ("net.mireria.freequran.Audio149221.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same decision as for PLAYLIST_LOADED, again taken before the playlist field changes.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && ! activity.audioService.getPlaylist().matches(activity.playlist))
			{
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist cachedPlaylist = Audio149221_PlaylistManager.getCurrentPlaylist();
			if (cachedPlaylist != null)
			{
				activity.playlist = cachedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio149221.attachPlaylist(activity, activity.playlist);
				Audio149221.updateList(activity, activity.getListView());
				Audio149221.updateModeIndicators(activity);

				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is cleared even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if ( ! "net.mireria.freequran.Audio149221.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "net.mireria.freequran.Audio149221.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// A broadcast without a status extra is ignored.
			String statusName = intent.getStringExtra("net.mireria.freequran.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// valueOf throws on an unknown name. Only ERROR_EXPANDING has any effect.
				CacheError code = CacheError.valueOf(statusName);
				switch (code)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
