/*
 * Runs the same reconciliation pass as the Audio149207 task, for an Audio149215 and its
 * cacheService. Availability follows the cache preference and isCached, and queued cacheable
 * non-live items are downloaded when auto-download is on. Stale PLAYING or STREAMING entries are
 * STOPPED, and the current item takes the service's live state. The Boolean result decides whether
 * onPostExecute notifies the list adapter.
 */
package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTaskAlt extends AsyncTask {
/**
 * Must be assigned before execute, because the background thread reads its playlist, cacheService
 * and audioService.
 */
Audio149215 audio;

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed = false;
    if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
      boolean cacheEnabled = Preferences.isCacheEnabled();
      boolean autoDownload = Preferences.isAutoDownloadEnabled();
      if (this.audio.audioService != null) {
        boolean samePlaylist;
        if (this.audio.playlist.matches(this.audio.audioService.getPlaylist())) {
          samePlaylist = true;
        } else {
          samePlaylist = false;
        }
        AudioItem currentItem;
        if (samePlaylist) {
          currentItem = this.audio.audioService.getCurrentItem();
        } else {
          currentItem = AudioItem.empty();
        }
        int count = this.audio.playlist.size();
        for (int i = 0; (i < count) && (!isCancelled()); i++) {
          AudioItem item = this.audio.playlist.getItem(i);
          if (item != null) {
            String uri = item.getUri();
            boolean isCurrent;
            if (item.isSameAs(currentItem)) {
              isCurrent = true;
            } else {
              isCurrent = false;
            }
            if (this.audio.cacheService.contains(uri)) {
              CacheItem cacheItem = this.audio.cacheService.getItem(uri);
              if (cacheItem.isAvailable())
{
                // When caching is disabled, every available entry is turned off. When it is
                // enabled, only the entries that isCached rejects are turned off.
                if (cacheEnabled) {
                  if (!audio.isCached(uri))
{
                    this.audio.cacheService.setAvailable(uri, false);
                    changed = true;
                  }
                } else {
                  this.audio.cacheService.setAvailable(uri, false);
                  changed = true;
                }
              }

                CacheState cacheState = cacheItem.getState();
              // A download is requested only for QUEUED entries. With auto-download off, a QUEUED
              // entry goes to the else-if, where nothing matches it.
              if (autoDownload && (cacheState == CacheState.QUEUED)) {
                  if ((item.isCacheable()) &&
                      (!item.getPlayerType().isLiveStream())) {
                    this.audio.cacheService.download(item.getUri(), false, false);
                  }
              } else if ((cacheState == CacheState.PLAYING) ||
                  (cacheState == CacheState.STREAMING)) {
                // Both branches stop the entry. Together they keep PLAYING or STREAMING only on
                // the current item of the service's own playlist.
                if (!samePlaylist) {
                  this.audio.cacheService.setStatus(uri, CacheState.STOPPED);
                  changed = true;
                } else if (!isCurrent) {
                  this.audio.cacheService.setStatus(uri, CacheState.STOPPED);
                  changed = true;
                }
              }
            }
            // This applies even when there is no cache entry for uri. A stopped service leaves the
            // status untouched, while a playing or paused service rewrites it on each pass.
            if (samePlaylist) {
              if (isCurrent)
{
                if (this.audio.audioService.isPlaying()) {
                  if (this.audio.audioService.isStreaming())
{
                    this.audio.cacheService.setStatus(uri, CacheState.STREAMING);
                    changed = true;
                  } else {
                    this.audio.cacheService.setStatus(uri, CacheState.PLAYING);
                    changed = true;
                  }
                } else if (this.audio.audioService.isPaused()) {
                  this.audio.cacheService.setStatus(uri, CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        }
      } else {
        // With no playback service, only availability is checked: there are no downloads and no
        // status changes.
        int count = this.audio.playlist.size();
        for (int i = 0; (i < count) && (!isCancelled()); i++) {
          AudioItem item = this.audio.playlist.getItem(i);
          if (item != null) {
            String uri = item.getUri();
            if ((this.audio.cacheService.contains(uri)) &&
                (this.audio.cacheService.getItem(uri).isAvailable()))
            {
              if (cacheEnabled) {
                if (!audio.isCached(uri))
{
                  this.audio.cacheService.setAvailable(uri, false);
                  changed = true;
                }
              } else {
                this.audio.cacheService.setAvailable(uri, false);
                changed = true;
              }
            }
          }
        }
      }
    } else if (this.audio.playlist != null)
{
        AudioCacheService cacheService = this.audio.cacheService;
    }

    return new Boolean(changed);
  }

  /**
   * A cancelled task never refreshes the list, and its Boolean result is dropped.
   */
  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean changed = (Boolean)result;
    // This runs on the UI thread, which is why the adapter is notified here and not in
    // doInBackground.
    if ((!isCancelled()) && (changed.booleanValue())) {
      ListAdapter listAdapter = audio.getListAdapter();
      if (listAdapter != null) {
        ((BaseAdapter)listAdapter).notifyDataSetChanged();
      }
    }

  }
}
