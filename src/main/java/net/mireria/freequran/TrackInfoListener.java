/*
 * Receives the metadata for one item and fills the activity's track info fields before showing
 * dialog 2. It removes dialog 3 and clears the pending item first, then takes artist, album and
 * year from the TrackInfo, falling back to empty strings when it is null. It clears the task
 * reference before dialog 2 opens.
 */
package net.mireria.freequran;

final class TrackInfoListener implements TrackInfoCallback4 {
   
   final Audio149121 activity;
   final AudioItem item;

   TrackInfoListener(Audio149121 activity, AudioItem item){
       this.activity = activity;
       this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info){
      activity.removeDialog(3);
      Audio149121.clearPendingItem(activity);
      activity.trackInfoTitle = item.getTitle();
      // A null info still opens the dialog, with only the title and description filled.
      if(info != null){
          activity.trackInfoArtist = info.getArtist();
          activity.trackInfoAlbum = info.getAlbum();
          activity.trackInfoYear = info.getYear();
      } else {
          activity.trackInfoArtist = "";
          activity.trackInfoAlbum = "";
          activity.trackInfoYear = "";
      }
      // Shoutcast is always cleared here, and title and description come from the item rather
      // than the metadata.
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      Audio149121.resetTrackInfoScroll(activity);
      activity.showingTrackInfo = true;
      Audio149121.clearTrackInfoTask(activity);
      activity.showDialog(2);
   }
}
