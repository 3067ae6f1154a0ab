/*
 * Turns the playback service's broadcasts into view updates on the activity it was built with.
 * Every action is ignored unless the activity's playlist matches the service's, checked through
 * isPlayingHere, so a service playing another list leaves this screen alone. STATE_CHANGED sets
 * buttons, ticker and seek bar for the new state and then redraws the list rows. POSITION_CHANGED
 * moves the seek bar and the current-time text. NOW_PLAYING_TEXT_CHANGED and ERROR set the title
 * line.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio149198$AudioServiceReceiver extends BroadcastReceiver {
    final Audio149198 activity;
    
    public Audio149198$AudioServiceReceiver(Audio149198 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        PlaybackState state;
        
        if (activity.isPlayingHere()) {
            if ("net.mireria.freequran.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra(
                        "net.mireria.freequran.extra.STATE");
                intent.getIntExtra(
                        "net.mireria.freequran.extra.PLAYER_TYPE", 0);
                // A missing extra, or a name that is not a PlaybackState constant, makes valueOf
                // throw and ends this call.
                state = PlaybackState.valueOf(stateName);
                switch(state) {
                // Preparing resets the position display before any POSITION_CHANGED arrives, and
                // shows pause because updatePlayPauseButtons(true) passes the isPlayingHere check
                // already made above.
                case Preparing:
                    {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.startTicker();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                    }
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTicker();
                    // The title is cleared only when it holds something other than the no_track
                    // text; a null statusText leaves it as it is.
                    if (activity.statusText != null &&
                            !activity.statusText.equals(
                                    activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    {
                        // Playing re-reads duration and position from the service through
                        // refreshSeekBar, which also schedules the next progress update.
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.startTicker();
                    }
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.stopTicker();
                    break;
                default:
                    break;
                }
                // Runs after every state change, whichever state arrived, so list rows redraw for
                // it.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("net.mireria.freequran.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "net.mireria.freequran.extra.SEEK_POSITION", 0);
                    // The extra defaults to 0, so a broadcast without it puts the bar back at its
                    // start.
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(
                            TimeFormat.format(position));
                }
            } else if ("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra(
                        "net.mireria.freequran.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the no_track string. Non-empty text is
                // blanked only when the service is stopped and the title isn't already no_track;
                // otherwise it is shown as sent.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(
                                activity.getString(R.string.no_track))) {
                    // Blank the title while the service is stopped
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if (!"net.mireria.freequran.broadcast.TRACK_CHANGED".equals(action)
                    && "net.mireria.freequran.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED is excluded by name, so only ERROR reaches here; its message
                // replaces the title, and a null message leaves the title unchanged.
                String message = intent.getStringExtra(
                        "net.mireria.freequran.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
