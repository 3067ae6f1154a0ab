/*
 * Turns user drags on the seek bar into playback seeks. Changes not flagged fromUser are ignored,
 * so progress set by code never seeks. The service seeks only when this activity's playlist is the
 * one playing, but the time label follows the thumb either way.
 */
package net.mireria.freequran;

import android.widget.SeekBar;

final class SeekBarListener
   implements android.widget.SeekBar.OnSeekBarChangeListener
{
   final Audio149121 activity;

    SeekBarListener(Audio149121 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && activity.audioService != null){
            if(activity.isPlayingThisPlaylist()){
               activity.audioService.seekTo(progress);
            }
            // Example: dragging to 65000 on another playlist's playback moves only the label and
            // the thumb, not the audio.
            activity.setCurrentTime(Audio149121.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
