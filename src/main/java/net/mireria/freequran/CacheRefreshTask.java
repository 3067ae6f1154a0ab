/*
 * Runs in the background to bring the cache service's per-track entries in line with the
 * activity's playlist and, when bound, the playback service. doInBackground walks the playlist
 * items, clearing availability flags that no longer hold, starting downloads for queued entries
 * and setting the active track to playing, streaming or paused while stale play states go to
 * stopped. It returns whether any entry changed. onPostExecute redraws the list adapter only in
 * that case and only if the task was not cancelled.
 */
package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    
    /**
     * Assigned by the caller after construction because the constructor leaves it null;
     * doInBackground reads it on every path, so it must be set before execute.
     */
    Audio149121 activity;

   CacheRefreshTask(){
   }

   // Brings the cache flags and play states of the playlist's tracks in line with
   // the services; the result tells whether the list has to be redrawn.
   @Override
   protected final Object doInBackground(Object params[])
   {
      boolean listChanged;
      if(
            activity.playlist != null
         && activity.cacheService != null
      )
      {
         // Both preferences are read once per run, so a change made while the task runs takes
         // effect on the next run.
         boolean keepFull = Preferences.isCacheEnabled();
         boolean autoDownload = Preferences.isAutoDownloadEnabled();
         if(activity.audioService != null){
            // When the service holds another playlist, isInPlaylist is false, which by itself
            // sends any PLAYING or STREAMING entry to STOPPED and skips the active-track block
            // below.
            boolean isInPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            AudioItem item = isInPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int trackCount = activity.playlist.size();
            listChanged = false;
            // The isCancelled check stops the walk early; listChanged then reflects only the
            // tracks visited so far.
            for(int trackIndex = 0; trackIndex < trackCount && !isCancelled(); ++trackIndex){

               AudioItem currentTrack = activity.playlist.getItem(trackIndex);
               // Null playlist slots are skipped without affecting listChanged.
               if(currentTrack != null) {

                  String trackUrl = currentTrack.getUri();
                  boolean isActiveTrack = currentTrack.isSameAs(item);

                  if(activity.cacheService.contains(trackUrl)) {
                     CacheItem cacheEntry = activity.cacheService.getItem(trackUrl);

                     // An available entry loses its flag unless caching is enabled and the track's
                     // file is cached.
                     if(cacheEntry.isAvailable() && !(keepFull && Audio149121.isCached(activity, trackUrl))) {
                        activity.cacheService.setAvailable(trackUrl, false);
                        listChanged = true;
                     }
                     CacheState cacheState = cacheEntry.getState();

                     // Downloads start only for cacheable, non-live items, and this branch does
                     // not set listChanged.
                     if(autoDownload && cacheState == CacheState.QUEUED) {
                        if(currentTrack.isCacheable() && !currentTrack.getPlayerType().isLiveStream()) activity.cacheService.download(currentTrack.getUri(), false, false);
                     } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isInPlaylist || !isActiveTrack)) {
                        activity.cacheService.setStatus(trackUrl, CacheState.STOPPED);
                        listChanged = true;

                     }
                  }
                  // The active track's state is written on every run while playing or paused, so
                  // listChanged is true on each such run even when the state did not change; a
                  // stopped service writes nothing here.
                  if (isInPlaylist && isActiveTrack) {
                     if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                           activity.cacheService.setStatus(trackUrl, CacheState.STREAMING);
                           listChanged = true;
                        } else {
                           activity.cacheService.setStatus(trackUrl, CacheState.PLAYING);
                           listChanged = true;
                        }
                     } else
                     if (activity.audioService.isPaused()) {
                        activity.cacheService.setStatus(trackUrl, CacheState.PAUSED);
                        listChanged = true;
                     }
                  }
               }
            }
         } else {
            // Without a playback service only availability flags are checked; play states stay as
            // they are.
            int trackCount = activity.playlist.size();
            listChanged = false;
            for(int trackIndex = 0; trackIndex < trackCount && !isCancelled(); ++trackIndex){
               AudioItem currentTrack = activity.playlist.getItem(trackIndex);
               if(currentTrack != null) {
                  String trackUrl = currentTrack.getUri();
                  if(activity.cacheService.contains(trackUrl)
                        && activity.cacheService.getItem(trackUrl).isAvailable()
                        && !(keepFull && Audio149121.isCached(activity, trackUrl))) {
                     activity.cacheService.setAvailable(trackUrl, false);
                     listChanged = true;
                  }
               }
            }
         }
      } else {
         if(activity.playlist != null) {
            AudioCacheService service = activity.cacheService;
         }
         // With no playlist or no cache service there is nothing to reconcile, so no change is
         // reported.
         listChanged = false;
      }
      // Boxed so onPostExecute can unbox it from the Object result.
      return new Boolean(listChanged);
   }

@Override
protected final void onCancelled() {
}

@Override
protected final void onPostExecute(Object result) {
         // A cancelled task or an unchanged list skips the redraw; a null adapter is skipped too.
         if (!isCancelled() && ((Boolean)result).booleanValue()) {
      BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
         if (adapter != null)
            adapter.notifyDataSetChanged();
         }
}
}
