/*
 * Keeps the playback controls of an Audio149221 screen in step with AudioService broadcasts. State
 * changes switch the play and pause buttons, the blinking time, the seek bar and the title, then
 * redraw the list rows. Position broadcasts move the seek bar and the time text, text broadcasts
 * set the title, and error broadcasts put their message in the title. The receiver reads and
 * writes the activity's fields directly and calls its static helpers. It is registered in onStart
 * and unregistered in onStop, so it only acts while the screen is started.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Receives AudioService error and state-change messages.
  */
public class Audio149221$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Set once in the constructor; every handler reaches the service, the seek bar and the status
	 * text through it.
	 */
	final Audio149221 activity;

	public Audio149221$AudioServiceReceiver(Audio149221 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null action matches none of the equals checks below, so such an intent changes
		// nothing.
		String action = intent.getAction();
		// Every broadcast is ignored unless the service is playing the shown playlist, so playback
		// of another playlist leaves this screen unchanged.
		if ( activity.isPlayingThisPlaylist())
		{

			if ("net.mireria.freequran.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("net.mireria.freequran.extra.STATE");
				// valueOf throws if the extra is missing or names no PlaybackState.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state)
				{
					case Preparing:
					{
						// audioService is null until the connection arrives, so the title is only
						// refreshed from a bound service.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// Preparing is treated like playing, so the pause button shows while the
						// next track loads.
						Audio149221.updatePlayPauseButtons(activity, true);
						Audio149221.stopTimeBlink(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					}
					case Stopped:
					{
						Audio149221.resetSeekBar(activity);
						Audio149221.updatePlayPauseButtons(activity, false);
						Audio149221.stopTimeBlink(activity);
						// The title is blanked on stop unless it already shows no_track.
						if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					case Playing:
					{
						// refreshControls reloads duration, position and title from the service
						// and schedules the progress updater while playing.
						activity.refreshControls();
						Audio149221.updatePlayPauseButtons(activity, true);
						Audio149221.stopTimeBlink(activity);
						break;
					}
					case Paused:
						Audio149221.updatePlayPauseButtons(activity, false);
						// startTimeBlink needs only the timer, while stopTimeBlink also needs the
						// time view to have been found.
						Audio149221.startTimeBlink(activity);
						break;
					default:
						break;
				}
				// The rows redraw on every state change.
				BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
				if (baseAdapter != null) baseAdapter.notifyDataSetChanged();
			}
			else if ("net.mireria.freequran.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing position extra reads as 0 and rewinds the bar to the start, and
					// the same value is formatted for the time text.
					int position = intent.getIntExtra("net.mireria.freequran.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
		        	activity.setCurrentTimeText(Audio149221.formatTime(position));
				}
			}
			else if ("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String title = intent.getStringExtra("net.mireria.freequran.extra.NOW_PLAYING_TEXT");
				// An empty text shows no_track. While stopped, a real title is blanked unless
				// no_track is already shown.
				if ( ! (title != null && title.length() != 0)) {
					title = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null &&
					activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					title = "";
				}
				activity.setTrackTitle(title);
			}
			else if ( ! "net.mireria.freequran.broadcast.TRACK_CHANGED".equals(action)
					&& "net.mireria.freequran.broadcast.ERROR".equals(action))
			{
				// A null message leaves the current title in place.
				String localized = intent.getStringExtra("net.mireria.freequran.extra.ERROR_MESSAGE");
				if (localized != null)
				{
					activity.setTrackTitle(localized);
				}
			}
		}
	}
}
