package net.mireria.freequran;

/**
 * Shows dialog 2 with only the item's title and description, clearing every other field so
 * nothing from an earlier track remains.
 */
final class LoadTrackRunnable implements Runnable {
    
   LoadTrackRunnable(Audio149121 activity, AudioItem item){
      this.activity = activity;
      this.item = item;
   }

   final Audio149121 activity;
   final AudioItem item;
 
    @Override
    public final void run(){
      activity.removeDialog(3);
      Audio149121.clearPendingItem(activity);
      Audio149121.clearTrackInfoTask(activity);
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      Audio149121.resetTrackInfoScroll(activity);
      activity.showingTrackInfo = true;
      activity.showDialog(2);
   }
}
