/*
 * Handles the outcome of a track load for one item. A successful LoadResult goes to the activity's
 * postTrackInfo together with the item, and error codes -3 and -1 store the failing html string as
 * lastBadHtml.
 */
package net.mireria.freequran;

final class PlayerErrorListener implements TrackLoadListener2 {

   final Audio149121 activity;
   final AudioItem item;

   PlayerErrorListener(Audio149121 activity, AudioItem audioItem){
      this.activity = activity;
      item = audioItem;
   }

   @Override
   public final void onError(String html, int errorCode){
      String message = "onError: " + errorCode + " for: " + html;
      switch(errorCode){
      case -3:
      case -1:
         activity.lastBadHtml = html;
         break;
      // Any other error code leaves lastBadHtml unchanged.
      default:
         break;
      }
   }

   @Override
   public final void onLoaded(LoadResult result){
      Audio149121.postTrackInfo(activity, item, result);
   }
}
