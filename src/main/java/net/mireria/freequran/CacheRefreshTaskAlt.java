package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Same reconciliation as CacheRefreshTask3, for Audio149215. Returns TRUE only when an
 * availability or state changed, which triggers the list redraw.
 */
final class CacheRefreshTaskAlt extends AsyncTask {
Audio149215 audio;

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject) {
    boolean bool = false;
    // Missing playlist or cache service: nothing is checked, and the result is FALSE.
    if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
      boolean bool1 = Preferences.isCacheEnabled();
      boolean bool2 = Preferences.isAutoDownloadEnabled();
      if (this.audio.audioService != null) {
        boolean bool3;
        // When the service holds another playlist, an empty item is compared in place of the
        // current one.
        if (this.audio.playlist.matches(this.audio.audioService.getPlaylist())) {
          bool3 = true;
        } else {
          bool3 = false;
        }
        AudioItem currentItem;
        if (bool3) {
          currentItem = this.audio.audioService.getCurrentItem();
        } else {
          currentItem = AudioItem.empty();
        }
        int i = this.audio.playlist.size();
        // isCancelled is checked per entry, so a cancel stops the scan midway. Earlier updates are
        // kept.
        for (int j = 0; (j < i) && (!isCancelled()); j++) {
          AudioItem item = this.audio.playlist.getItem(j);
          if (item != null) {
            String str1 = item.getUri();
            boolean bool4;
            if (item.isSameAs(currentItem)) {
              bool4 = true;
            } else {
              bool4 = false;
            }
            if (this.audio.cacheService.contains(str1)) {
              CacheItem cacheItem = this.audio.cacheService.getItem(str1);
              // Cached entries become unavailable when caching is off, or when no local cache file
              // is reported for them.
              if (cacheItem.isAvailable())
{
                if (bool1) {
                  if (!audio.isCached(str1))
{
                    this.audio.cacheService.setAvailable(str1, false);
                    bool = true;
                  }
                } else {
                  this.audio.cacheService.setAvailable(str1, false);
                  bool = true;
                }
              }

                CacheState cacheState = cacheItem.getState();
              // A prefetch download starts here without setting the changed flag.
              if (bool2 && (cacheState == CacheState.QUEUED)) {
                  if ((item.isCacheable()) &&
                      (!item.getPlayerType().isLiveStream())) {
                    this.audio.cacheService.download(item.getUri(), false, false);
                  }
              } else if ((cacheState == CacheState.PLAYING) ||
                  (cacheState == CacheState.STREAMING)) {
                // Both branches stop the entry. Only the current item of the same playlist keeps
                // PLAYING or STREAMING.
                if (!bool3) {
                  this.audio.cacheService.setStatus(str1, CacheState.STOPPED);
                  bool = true;
                } else if (!bool4) {
                  this.audio.cacheService.setStatus(str1, CacheState.STOPPED);
                  bool = true;
                }
              }
            }
            // The current item takes the live service state, even if the cache service has no
            // record of it.
            if (bool3) {
              if (bool4)
{
                if (this.audio.audioService.isPlaying()) {
                  if (this.audio.audioService.isStreaming())
{
                    this.audio.cacheService.setStatus(str1, CacheState.STREAMING);
                    bool = true;
                  } else {
                    this.audio.cacheService.setStatus(str1, CacheState.PLAYING);
                    bool = true;
                  }
                } else if (this.audio.audioService.isPaused()) {
                  this.audio.cacheService.setStatus(str1, CacheState.PAUSED);
                  bool = true;
                }
              }
            }
          }
        }
      } else {
        // Without a playback service, only availability is reconciled.
        int k = this.audio.playlist.size();
        for (int m = 0; (m < k) && (!isCancelled()); m++) {
          AudioItem item2 = this.audio.playlist.getItem(m);
          if (item2 != null) {
            String str2 = item2.getUri();
            if ((this.audio.cacheService.contains(str2)) &&
                (this.audio.cacheService.getItem(str2).isAvailable()))
            {
              if (bool1) {
                if (!audio.isCached(str2))
{
                  this.audio.cacheService.setAvailable(str2, false);
                  bool = true;
                }
              } else {
                this.audio.cacheService.setAvailable(str2, false);
                bool = true;
              }
            }
          }
        }
      }
    } else if (this.audio.playlist != null)
{
        AudioCacheService cacheService = this.audio.cacheService;
    }

      Boolean val = new Boolean(bool);
    return val;
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object paramObject) {
    Boolean result = (Boolean)paramObject;
    // Redraw only for an uncancelled run that changed something.
    if ((!isCancelled()) && (result.booleanValue())) {
      ListAdapter listAdapter = audio.getListAdapter();
      if (listAdapter != null) {
        ((BaseAdapter)listAdapter).notifyDataSetChanged();
      }
    }

  }
}
