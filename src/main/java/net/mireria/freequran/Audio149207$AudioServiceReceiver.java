/*
 * Turns audio service broadcasts into updates of the Audio149207 screen: the play and pause
 * buttons, seek bar, elapsed time, blinking, track title and list rows. The screen registers it in
 * onStart and unregisters it in onStop. Every broadcast is dropped unless the service holds the
 * screen's playlist.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio149207$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen to update, fixed at construction.
     */
    final Audio149207 activity;

    public Audio149207$AudioServiceReceiver(Audio149207 activity) {
        this.activity = activity;
    }

    /**
     * Parses the state extra by exact enum name. Null or an unknown name gives null, and onReceive
     * then returns without touching the screen; e.g. "Paused" parses, but "paused" does not.
     */
    private static PlaybackState parseState(String state) {
        if(state == null) {
            return null;
        }

        try {
            return PlaybackState.valueOf(state);
        } catch(IllegalArgumentException e) {
            return null;
        }
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(this.activity.isPlayingThisPlaylist()) {
            if("net.mireria.freequran.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("net.mireria.freequran.extra.STATE");
                intent.getIntExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
                PlaybackState playbackState = parseState(state);
                if(playbackState == null) {
                    return;
                }

                // Preparing shows the new title and pause, and resets progress to 0:00. Stopped
                // resets the bar and shows play. Playing re-reads position and duration through
                // refreshSeekBar. Paused shows play and starts the time blinking. Every state but
                // Paused stops the blinking.
                switch(playbackState) {
                    case Preparing:
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        Audio149207.updatePlayPause(this.activity, true);
                        Audio149207.stopProgressBlink(this.activity);
                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        Audio149207.resetSeekBar(this.activity);
                        Audio149207.updatePlayPause(this.activity, false);
                        Audio149207.stopProgressBlink(this.activity);
                        // The title is blanked only when it is not already the no_track text, so
                        // that text stays after a stop.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.refreshSeekBar();
                        Audio149207.updatePlayPause(this.activity, true);
                        Audio149207.stopProgressBlink(this.activity);
                        break;
                    case Paused:
                        Audio149207.updatePlayPause(this.activity, false);
                        Audio149207.startProgressBlink(this.activity);
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every parsed state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("net.mireria.freequran.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar != null) {
                    // The same value drives the seek bar and the formatted time, so both stay in
                    // step.
                    int position = intent.getIntExtra("net.mireria.freequran.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeCurrent(Audio149207.formatTime(position));
                }
            } else if("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("net.mireria.freequran.extra.NOW_PLAYING_TEXT");
                // Non-empty text is shown, except that it is blanked while the service is stopped
                // and the title is not the no_track text; null or empty text shows no_track.
                if(nowPlayingText != null && nowPlayingText.length() != 0) {
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(nowPlayingText);
            } else if(!"net.mireria.freequran.broadcast.TRACK_CHANGED".equals(action)) {
                if("net.mireria.freequran.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("net.mireria.freequran.extra.ERROR_MESSAGE");
                    if(errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }

        }
    }
}
