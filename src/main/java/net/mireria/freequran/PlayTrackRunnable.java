/*
 * Shows the track info dialog once an item's load has finished. It removes dialog 3, copies the
 * load result into the activity's track info, resets the scroll, marks info as showing, opens
 * dialog 2 and passes the item's URI to hasNewHtml.
 */
package net.mireria.freequran;

final class PlayTrackRunnable implements Runnable {
    PlayTrackRunnable(Audio149121 activity, AudioItem item, LoadResult result)
    {
       this.activity = activity;
       this.item = item;
       this.result = result;
    }

    final Audio149121 activity;
    final AudioItem item;
    final LoadResult result;

    @Override
    public final void run()
    {
       // Dialog 3 goes before dialog 2 opens, so both are never shown together.
       activity.removeDialog(3);
       Audio149121.applyStreamInfo(activity, item, result);
       Audio149121.resetTrackInfoScroll(activity);
       activity.showingTrackInfo = true;
       activity.showDialog(2);
       Audio149121.hasNewHtml(activity, item.getUri());
    }
}
