/*
 * Turns playback broadcasts into updates on the Audio149196 screen it was built with, using the
 * activity's package-private members directly. Every broadcast is dropped unless
 * isPlayingCurrentPlaylist() is true, so playback of another playlist never touches this screen.
 * STATE_CHANGED drives the play/pause buttons, progress timer and seek bar; POSITION_CHANGED moves
 * the seek bar and elapsed time; NOW_PLAYING_TEXT_CHANGED and ERROR set the title through
 * setTrackTitle, which also records it in statusText. The activity registers this receiver in
 * onStart and unregisters it in onStop, so it only runs between those calls.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio149196$AudioServiceReceiver extends BroadcastReceiver {
    final Audio149196 activity;

    public Audio149196$AudioServiceReceiver(Audio149196 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The check reads audioService and playlist at delivery time; while the service is not yet
        // connected audioService is null and every broadcast is ignored.
        if(this.activity.isPlayingCurrentPlaylist()) {
            if("net.mireria.freequran.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("net.mireria.freequran.extra.STATE");
                intent.getIntExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
                // A missing STATE extra makes valueOf throw NullPointerException, and an unknown
                // name throws IllegalArgumentException; nothing here catches either.
                switch(PlaybackState.valueOf(state)) {
                    // A new track is starting: the title is taken from the service, and the seek
                    // bar and elapsed time are reset to 0 and "0:00".
                    case Preparing:
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        this.activity.startProgressTimer();
                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressTimer();
                        // statusText holds the last title set, so a no_track message stays on
                        // screen while any other title is blanked.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.startProgressTimer();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressTimer();
                        break;
                    default:
                        break;
                }

                // Runs after every state, including the default case, so the row views are rebuilt
                // against the new state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("net.mireria.freequran.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // updateSeekBar sets from audioService.getDuration(); a missing extra reads as
                    // 0.
                    int position = intent.getIntExtra("net.mireria.freequran.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormat.format(position));
                }
            } else if("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("net.mireria.freequran.extra.NOW_PLAYING_TEXT");
                // A non-empty text is still blanked while the service is stopped and the title is
                // not no_track, the same rule as the Stopped case. For example, "Track 2" arriving
                // while stopped with title "Track 1" shows an empty title. Empty or missing text
                // shows no_track.
                if(text != null && text.length() != 0) {
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(text);
            } else if("net.mireria.freequran.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if("net.mireria.freequran.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("net.mireria.freequran.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }

        }
    }
}
