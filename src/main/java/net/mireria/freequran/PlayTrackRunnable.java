package net.mireria.freequran;

/**
 * Fills the track info fields from the load result before showing dialog 2, then starts loading
 * details for the item's path.
 */
final class PlayTrackRunnable implements Runnable {
    PlayTrackRunnable(Audio149121 audio149121, AudioItem audioitem, LoadResult loadresult)
    {
       activity = audio149121;
       item = audioitem;
       callback = loadresult;
    }

    final Audio149121 activity;
    final AudioItem item;
    final LoadResult callback;

    @Override
    public final void run()
    {
       activity.removeDialog(3);
       Audio149121.applyStreamInfo(activity, item, callback);
       Audio149121.resetTrackInfoScroll(activity);
       activity.showingTrackInfo = true;
       activity.showDialog(2);
       Audio149121.hasNewHtml(activity, item.getUri());
    }
}
