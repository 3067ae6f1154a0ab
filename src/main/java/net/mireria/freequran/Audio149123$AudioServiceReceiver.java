/*
 * Turns broadcasts from the audio service into updates on the Audio149123 screen, working directly
 * on the activity's package-visible fields and helpers. Every broadcast is dropped unless the
 * service is playing the playlist this activity shows. STATE_CHANGED switches on the reported
 * PlaybackState to set the play/pause buttons, time blinking, seek bar and title, and then redraws
 * the list rows. POSITION_CHANGED moves the seek bar and the current-time label.
 * NOW_PLAYING_TEXT_CHANGED and ERROR both write into the title line.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio149123$AudioServiceReceiver extends BroadcastReceiver {
    final Audio149123 activity;

    public Audio149123$AudioServiceReceiver(Audio149123 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Stops the screen from mirroring a service that is busy with another playlist. If it did
        // not, that list's state, position and title would overwrite this one's.
        if (!activity.isPlayingPlaylist()) {
            return;
        }
        if ("net.mireria.freequran.broadcast.STATE_CHANGED".equals(action)) {
            // The state arrives as the enum constant's name. PlaybackState.valueOf throws
            // IllegalArgumentException for an unknown name and NullPointerException when the extra
            // is missing.
            String stateString = intent.getStringExtra("net.mireria.freequran.extra.STATE");
            int type = intent.getIntExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
            PlaybackState state = PlaybackState.valueOf(stateString);
            switch (state) {
                case Preparing: {
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    // A new track is loading, so any pause blinking is stopped, which also leaves
                    // the time label visible, and the position starts again at zero.
                    activity.stopTimeBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;
                }
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    // Clears the title only when it is not already the no_track message, so that a
                    // "no track" notice survives a stop.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.refreshSeekBarAndTimes();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlinking();
                    break;
                default:
                    break;
            }
            // Rows are redrawn after every state change so the list can show which track is
            // playing or paused. The list may not have an adapter yet.
            BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if ("net.mireria.freequran.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // The position defaults to 0 when the extra is missing. The same value feeds both
                // the bar and the formatted label, so the two stay in step.
                int currentPosition = intent.getIntExtra("net.mireria.freequran.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(currentPosition);
                activity.setCurrentTimeText(TimeFormat.format(currentPosition));
            }
        } else if ("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("net.mireria.freequran.extra.NOW_PLAYING_TEXT");
            if ((null == nowPlayingText) || (nowPlayingText.length() == 0)) {
                //If no nowPlaying text has been reported or got reset,
                //show no_track message
                nowPlayingText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null
                    && (activity.audioService.getState() == PlaybackState.Stopped)
                    && (activity.statusText != null)
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                // don't show stale text once the stream has stopped
                nowPlayingText = "";
            }
            // The text is stored as the activity's statusText as well as shown, and that
            // statusText is what the stop checks above compare against no_track.
            activity.setTrackTitle(nowPlayingText);
        } else if ("net.mireria.freequran.broadcast.TRACK_CHANGED".equals(action)) {

        } else if ("net.mireria.freequran.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("net.mireria.freequran.extra.ERROR_MESSAGE");
            if (message != null) {
                activity.setTrackTitle(message);
            }

        }
    }
}
