/*
 * Handles the playlist manager's broadcasts. LOADED and EXPANDED share the same steps: take the
 * manager's static current playlist, apply the stored repeat and shuffle modes, hand it to the
 * service and rebind the list and mode indicators. LOADED also saves and refreshes the player
 * controls; NOT_LOADED starts an expansion whose EXPANDED broadcast later comes back here.
 * PLAYLIST_SAVED is in the registered filter but takes no branch.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * activity's, a missing saved playlist triggers expansion, and an expansion error hides the
 * spinner.
 */
public class Audio149121$PlaylistManagerReceiver extends BroadcastReceiver 
{
	/**
	 * Activity whose playlist field is replaced; held until onStop unregisters this receiver.
	 */
	final Audio149121 activity;
	
	public Audio149121$PlaylistManagerReceiver(Audio149121 activity)
	{
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action;
		String statusText;
		CacheError status;
		boolean wasServicePlaylist, serviceAlive;
		RepeatMode repeatMode;
		PlayOrder shuffleMode;
		Playlist pl;
		
		action = intent.getAction();
		
		if ("net.mireria.freequran.Audio149121.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// With no bound service, wasServicePlaylist is false and the service is not touched
			// below.
			serviceAlive = (activity.audioService != null);
			// Decided against the old playlist, before it is replaced. It is also true when the
			// service has no playlist.
			wasServicePlaylist = (serviceAlive && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

			// Modes are read before the playlist is swapped; getRepeatMode and getPlaylistMode
			// fall back to the playlist only when preferences are unavailable.
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getPlaylistMode();
			
			// A null hand-off leaves the activity's playlist and screen as they were.
			pl = Audio149121_PlaylistManager.getCurrentPlaylist();
			if (pl != null)
			{
				// The stored repeat and shuffle preferences override the loaded playlist's own
				// modes.
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
			
				// The SAVE request puts this same playlist back into the manager's static hand-off
				// before the manager handles it.
				activity.savePlaylist();

				// Pushed to the service even after syncServicePlaylist when the service held the
				// old version or no playlist.
				if (wasServicePlaylist)
				{	
					// push this (newer) version of playlist to service

					activity.audioService.setPlaylist(activity.playlist);
					
					activity.audioService.refresh();
				}
				
				// Refreshing here shows duration and position at once when the service already
				// plays this playlist.
				activity.refreshPlayerControls();
				
				// Restarts the blink when the service is paused on this playlist.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
				{
					activity.startTimeBlink();
				}
				
			}
		}
		else if ("net.mireria.freequran.Audio149121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// could not find a saved playlist so try to create one

			activity.expandPlaylist();
		}
		else if ("net.mireria.freequran.Audio149121.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			serviceAlive = (activity.audioService != null);
			// Same check as for LOADED, made before the expanded playlist replaces the old one.
			wasServicePlaylist = (serviceAlive && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getPlaylistMode();
			
			pl = Audio149121_PlaylistManager.getCurrentPlaylist();
			if (pl != null)
			{
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// No save is requested in this branch; the expansion was sent with
				// SAVE_AFTER_EXPANDING set to true.
				if (wasServicePlaylist)
				{	
					// push this (newer) version of playlist to service

					activity.audioService.setPlaylist(activity.playlist);
					
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden even when no playlist was handed over.
			activity.hideRefreshProgress();
		}
		else if ("net.mireria.freequran.Audio149121.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// The status name comes as a string extra; a missing extra is ignored.
			statusText = intent.getStringExtra("net.mireria.freequran.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// valueOf throws for a status name that is not a CacheError constant. Only
				// ERROR_EXPANDING is acted on.
				status = CacheError.valueOf(statusText);

				switch (status)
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
