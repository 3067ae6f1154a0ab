/*
 * Shows the track info dialog once an item's load has finished. It removes dialog 3, copies the
 * load result into the activity's track info, resets the scroll to the top, marks info as showing,
 * opens dialog 2 and passes the item's URI to hasNewHtml.
 */
package net.mireria.freequran;

final class PlayTrackRunnable2 implements Runnable {
    PlayTrackRunnable2(Audio149122 activity, AudioItem item, LoadResult result)
    {
       this.activity = activity;
       this.item = item;
       this.result = result;
    }

    final Audio149122 activity;
    final AudioItem item;
    final LoadResult result;

    @Override
    public final void run() {
       activity.removeDialog(3);
      activity.setTrackInfo(item, result);
      // Zero puts the new track's text at the top instead of the previous track's scroll position.
      activity.trackInfoScrollY = 0;
      
      activity.showingTrackInfo = true;
      activity.showDialog(2);
      activity.hasNewHtml(item.getUri());
    }
}
