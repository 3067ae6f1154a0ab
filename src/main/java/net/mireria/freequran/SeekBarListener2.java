package net.mireria.freequran;

import android.widget.SeekBar;

final class SeekBarListener2
   implements android.widget.SeekBar.OnSeekBarChangeListener
{
   final Audio149122 activity;

    SeekBarListener2(Audio149122 audio149122)
    {
        activity = audio149122;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only user drags act here. The service seeks only when it plays this playlist, but the
        // time label follows the drag either way.
        if(flag && activity.audioService != null){
            if(activity.isPlayingThisPlaylist()){
               activity.audioService.seekTo(i);
            }
            activity.setCurrentTime(TimeFormat.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
