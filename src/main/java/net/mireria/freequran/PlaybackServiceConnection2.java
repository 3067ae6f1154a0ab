package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2
   implements ServiceConnection
{ 
   final Audio149122 activity;

    PlaybackServiceConnection2(Audio149122 audio149122)
    {
        activity = audio149122;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioService, or this cast throws
        // ClassCastException.
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.refreshPlayerControls();
        Audio149122.isLoggingEnabled();

        // A service found paused has that state restored before the playlists are reconciled.
        if(activity.audioService.getState() == PlaybackState.Paused)
            activity.startTimeBlink();

        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist PlaylistFromService = activity.audioService.getPlaylist();
            // A matching non-empty service playlist wins, and the activity adopts that instance. A
            // non-matching one is left alone. A null or empty one is replaced by the activity's
            // playlist.
            if(PlaylistFromService != null && PlaylistFromService.size() != 0)
            {
                if(activity.playlist.matches(PlaylistFromService))
                {
                    activity.playlist = PlaylistFromService;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio149122.isAutoPlay());
                    Audio149122.isAutoPlay();
                    PlaylistAdapter PlaylistAdapterFromPlaylist = (PlaylistAdapter)activity.getListAdapter();
                    if(PlaylistAdapterFromPlaylist != null)
                        PlaylistAdapterFromPlaylist.setPlaylist(PlaylistFromService);
                }
            }
            else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio149122.isAutoPlay());
            }
            Audio149122.isAutoPlay();
            if(activity.needsServiceSync) {
               activity.playTrackAt(0);
               activity.needsServiceSync = false;
            }
        }
        // Runs whether or not a playlist was present, once the optional sync is done.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
    }
}
