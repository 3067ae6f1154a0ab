/*
 * Passes playback broadcasts from the audio service to the activity's player controls, title and
 * list. A broadcast is dropped unless the activity's playlist is the one the service is playing,
 * so another screen's playback never moves this screen's seek bar or title. State changes set
 * play/pause visibility, the blinking time and the seek bar, then redraw the rows. Position
 * broadcasts move the seek bar, and text and error broadcasts replace the title.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio149122$AudioServiceReceiver extends BroadcastReceiver 
{
	final Audio149122 activity;
	
	public Audio149122$AudioServiceReceiver(Audio149122 activity)
	{
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action;
		
		action = intent.getAction();
		
		// isPlayingThisPlaylist is false when the service is unbound or holds another playlist,
		// which silences all four branches below.
		if (activity.isPlayingThisPlaylist())
		{
			if ("net.mireria.freequran.broadcast.STATE_CHANGED".equals(action))
			{	
				String state;
				
				state = intent.getStringExtra("net.mireria.freequran.extra.STATE");
				intent.getIntExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
				
				// The state extra must be the exact name of a PlaybackState constant; valueOf
				// throws for a missing extra or any other string.
				switch (PlaybackState.valueOf(state))
				{
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());

						activity.updatePlayPauseButtons(true);

						activity.stopTimeBlink();
						
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.refreshPlayerControls();
						
						activity.updatePlayPauseButtons(true);

						activity.stopTimeBlink();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);

						activity.startTimeBlink();
						break;
					case Stopped:
						activity.resetSeekBar();
					
						activity.updatePlayPauseButtons(false);

						activity.stopTimeBlink();

						// On stop the title is blanked unless it already reads the no-track
						// string, which stays visible.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					default:
						break;
				}

				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("net.mireria.freequran.broadcast.POSITION_CHANGED".equals(action)) {	

				if (activity.seekBar != null)
				{
					// refreshPlayerControls set the seek bar's maximum from the service's
					// duration, so this position uses the same units.
					final int seekPosition = intent.getIntExtra("net.mireria.freequran.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(seekPosition);

					activity.setCurrentTime(TimeFormat.format(seekPosition));
				}

			} else if ("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText;

				nowPlayingText = intent.getStringExtra("net.mireria.freequran.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the no-track string. Otherwise a stopped service
				// blanks the title, as in the Stopped case, unless the title already reads
				// no-track.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
					nowPlayingText = activity.getString(R.string.no_track);
				else
				{

					if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
						nowPlayingText = "";
				}
				
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("net.mireria.freequran.broadcast.ERROR".equals(action))
			{
				String message;
				
				message = intent.getStringExtra("net.mireria.freequran.extra.ERROR_MESSAGE");
				if (message != null)
				{
					activity.setTrackTitle(message);
				}
			}
		}
		
	}
}
