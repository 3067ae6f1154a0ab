/*
 * Broadcast receiver that updates an Audio149215 screen when AudioService reports a state change,
 * new position, new now-playing text or an error. Each broadcast is acted on only while the
 * service plays that screen's playlist. It works directly on the activity's package-private views,
 * timer and status text, and redraws the list after every state change.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver
{

	final Audio149215 audio;
	
	public AudioServiceReceiver(Audio149215 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onReceive (Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts from playback of any other playlist leave this screen unchanged.
		boolean playingPlaylist = audio.isPlayingPlaylist();
		if (playingPlaylist)
		{
			if ("net.mireria.freequran.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("net.mireria.freequran.extra.STATE");
				// The STATE extra must name a PlaybackState constant, since valueOf throws for
				// null or unknown text.
				switch (PlaybackState.valueOf(state))
				{
					case Preparing:
						if (audio.audioService != null)
						{
							audio.setStatusText(audio.audioService.getNowPlayingText());
						}
						audio.updatePlayPauseButtons (true);
						if (audio.periodicTimer != null && audio.currentTimeView != null)
						{
							audio.periodicTimer.stop();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (audio.seekBar != null)
						{
							audio.seekBar.setProgress(0);
						}
						audio.setCurrentTime ("0:00");
						break;
					case Playing:
						audio.refreshControls();
						audio.updatePlayPauseButtons (true);
						if (audio.periodicTimer != null && audio.currentTimeView != null)
						{
							audio.periodicTimer.stop();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						audio.updatePlayPauseButtons (false);
						if (audio.periodicTimer != null)
						{
							// Starts the current time blinking while paused; the other states stop
							// the timer and make the time visible again.
							audio.periodicTimer.start();
						}
						break;
					case Stopped:
						// The seek bar may have been nulled in onStop, so it is looked up again
						// here.
						if (audio.seekBar == null)
						{
							audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
						}
						if (audio.seekBar != null)
						{
							audio.seekBar.setProgress(0);
						}
						audio.setCurrentTime ("0:00");
						audio.updatePlayPauseButtons (false);
						if (audio.periodicTimer != null && audio.currentTimeView != null)
						{
							audio.periodicTimer.stop();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}
						// Blanks the title after a stop unless it already shows the no_track
						// placeholder.
						if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
						{
							audio.setStatusText("");
						}
						break;
				}
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("net.mireria.freequran.broadcast.POSITION_CHANGED".equals(action))
			{
				if (audio.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("net.mireria.freequran.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(seekPosition);
					audio.setCurrentTime(TimeFormat.format(seekPosition));
				}
			}
			else if ("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("net.mireria.freequran.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no_track placeholder.
				if (text == null || text.length() == 0)
				{
					text = audio.getString(R.string.no_track);
				}
				else if (audio.audioService != null)
				{
					// While stopped, new text is blanked unless the title currently shows the
					// placeholder, so a stopped player keeps an empty title.
					if (audio.audioService.getState() == PlaybackState.Stopped && audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
					{
						text = "";
					}
				}
				audio.setStatusText(text);
			}
			else if ("net.mireria.freequran.broadcast.ERROR".equals(action))
			{
				String error = intent.getStringExtra("net.mireria.freequran.extra.ERROR_MESSAGE");
				if (error != null)
				{
					audio.setStatusText(error);
				}
			}
		}
	}
	
}
