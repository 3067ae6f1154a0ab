package net.mireria.freequran;

final class PlayerErrorListener implements TrackLoadListener2 {

   final Audio149121 activity;
   final AudioItem item;

   PlayerErrorListener(Audio149121 audio149121, AudioItem audioItem){
      activity = audio149121;
      item = audioItem;
   }

   @Override
   public final void onError(String s, int i){
      String s1 = "onError: " + i + " for: " + s;
      switch(i){
      // Codes -3 and -1 record the failing input as lastBadHtml, and all other codes are ignored.
      case -3:
      case -1:
         activity.lastBadHtml = s;
         break;
      default:
         break;
      }
   }

   @Override
   public final void onLoaded(LoadResult loadresult){
      Audio149121.postTrackInfo(activity, item, loadresult);
   }
}
