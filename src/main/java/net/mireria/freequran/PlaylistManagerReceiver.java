/*
 * Broadcast receiver that applies the playlist manager's results to an Audio149215 screen. A
 * loaded or expanded playlist replaces the activity's playlist, gets the stored repeat mode and
 * play order, is synced into the service and redrawn; a missing saved playlist triggers expansion,
 * and an expansion error stops the refresh spinner.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver
{

	final Audio149215 audio;
	
	public PlaylistManagerReceiver(Audio149215 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onReceive (Context context, Intent intent)
	{
		boolean updateService = false;
		String action = intent.getAction();
		if ("net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Worked out before the playlist is replaced: true when the service has no playlist or
			// holds the activity's old one.
			updateService = audio.audioService != null && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().matches(audio.playlist));
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlaylistMode();
			Playlist loaded = Audio149215_PlaylistManager.getCurrentPlaylist();
			if (loaded != null)
			{
				audio.playlist = loaded;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				Audio149215.syncServicePlaylist (audio, audio.playlist);
				audio.updateList(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				// A freshly loaded playlist is written back at once; the expanded branch skips
				// this because the expand request asked the manager to save.
				audio.savePlaylistFile();
				if (updateService)
				{
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
				audio.refreshControls();
				// A service already paused on this playlist starts the time blink, since no state
				// broadcast will arrive for it.
				if (audio.audioService != null && audio.isPlayingPlaylist() && audio.audioService.getState() == PlaybackState.Paused)
				{
					if (audio.periodicTimer != null)
					{
						audio.periodicTimer.start();
					}
				}
			}
		}
		else if ("net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No saved playlist could be loaded, so one is built from the resources.
			audio.expandPlaylist();
		}
		else if ("net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			updateService = audio.audioService != null && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().matches(audio.playlist));
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlaylistMode();
			
			Playlist expanded = Audio149215_PlaylistManager.getCurrentPlaylist();
			
			if (expanded != null)
			{
				audio.playlist = expanded;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				Audio149215.syncServicePlaylist (audio, audio.playlist);
				audio.updateList(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				if (updateService)
				{
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
			}
			// The spinner stops even when no expanded playlist was available.
			audio.hideRefreshProgress();
		}
		else if ("net.mireria.freequran.Audio149215.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusStr = intent.getStringExtra("net.mireria.freequran.PlaylistManager.extra.STATUS");
			if (statusStr != null)
			{
				CacheError status = CacheError.valueOf(statusStr);
				switch (status)
				{
					// Only expansion errors stop the spinner; other statuses are ignored.
					case ERROR_EXPANDING:
						audio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
	
}
