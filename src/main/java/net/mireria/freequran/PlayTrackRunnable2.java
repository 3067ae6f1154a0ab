package net.mireria.freequran;

/**
 * Fills the track info fields from the load result before showing dialog 2, then starts loading
 * details for the item's path.
 */
final class PlayTrackRunnable2 implements Runnable {
    PlayTrackRunnable2(Audio149122 audio149122, AudioItem audioitem, LoadResult loadresult)
    {
       activity = audio149122;
       item = audioitem;
       callback = loadresult;
    }

    final Audio149122 activity;
    final AudioItem item;
    final LoadResult callback;

    @Override
    public final void run() {
       activity.removeDialog(3);
      activity.setTrackInfo(item, callback);
      activity.trackInfoScrollY = 0;
      
      activity.showingTrackInfo = true;
      activity.showDialog(2);
      activity.hasNewHtml(item.getUri());
    }
}
