/*
 * Background pass over an Audio149207's playlist that brings each item's cache entry in line with
 * the cache preferences and the playback service. Available entries are switched off when caching
 * is disabled or isCached rejects them, and QUEUED entries of cacheable, non-live items are
 * downloaded when auto-download is on. PLAYING or STREAMING entries that are not the service's
 * current item are STOPPED, and the current item gets STREAMING, PLAYING or PAUSED. doInBackground
 * reports whether any write happened, and onPostExecute refreshes the list adapter only in that
 * case.
 */
package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask3 extends AsyncTask {
/**
 * Owner whose playlist, cache service and playback service are read off the UI thread. No
 * constructor sets it, so it must be assigned before execute.
 */
Audio149207 audio;

  @Override
 protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if ((this.audio.playlist != null) && (this.audio.audioCacheService != null)) {
            // Both preferences are read once, so a change made during the pass applies from the
            // next run.
            boolean cacheEnabled = Preferences.isCacheEnabled();
            boolean autoDownload = Preferences.isAutoDownloadEnabled();
            if (this.audio.audioService != null) {
                boolean samePlaylist;
                // samePlaylist means the service holds this same playlist. Otherwise an empty item
                // is compared in place of the service's current item.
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
                        if (this.audio.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(uri);
                            // A cached entry is marked unavailable when caching is disabled, or
                            // when isCached returns false for it.
                            if (cacheItem.isAvailable()) {
                                // Example: with caching disabled and three available cached items,
                                // each one is set unavailable and changed becomes true. With
                                // caching on, only the items that isCached rejects are switched
                                // off.
                                if (cacheEnabled) {
                                    if (!(Audio149207.isCached(this.audio, uri))) {
                                        this.audio.audioCacheService.setAvailable(uri, false);
                                        changed = true;
                                    }
                                } else {
                                    this.audio.audioCacheService.setAvailable(uri, false);
                                    changed = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED entry with auto-download off falls into the else-if below,
                            // which does not match QUEUED, so the entry stays queued.
                            if (autoDownload && (cacheState == CacheState.QUEUED)) {
                                if ((item.isCacheable()) &&(!item.getPlayerType().isLiveStream())) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                                // When the service is playing another playlist, currentItem is
                                // empty, so every PLAYING or STREAMING entry here is stopped.
                                if ((!samePlaylist) || (!isCurrent)) {
                                    this.audio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This runs even when the cache service has no entry for uri. While the
                        // service is playing or paused, the current item's status is rewritten on
                        // every pass, so changed is true and the list refreshes each time. Stopped
                        // playback leaves the status as it was.
                        if (samePlaylist) {
                            if (isCurrent) {
                                if (this.audio.audioService.isPlaying()) {
                                    if (this.audio.audioService.isStreaming()) {
                                        this.audio.audioCacheService.setStatus(uri, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        this.audio.audioCacheService.setStatus(uri, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (this.audio.audioService.isPaused()) {
                                    this.audio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only availability is reconciled: no downloads start
                // and no status changes.
                int count = this.audio.playlist.size();
                for (int i = 0; (i < count) && (!this.isCancelled()); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        if ((this.audio.audioCacheService.contains(uri)) && (this.audio.audioCacheService.getItem(uri).isAvailable())) {
                            if (cacheEnabled) {
                                if (!(Audio149207.isCached(this.audio, uri))) {
                                    this.audio.audioCacheService.setAvailable(uri, false);
                                    changed = true;
                                }
                            } else {
                                this.audio.audioCacheService.setAvailable(uri, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else if (this.audio.playlist != null) {
            AudioCacheService cacheService = this.audio.audioCacheService;
        }
        return new Boolean(changed);
    }

  @Override
 protected final void onCancelled() {}

  @Override
 protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // This runs on the UI thread, which is why the adapter is notified here and not in
        // doInBackground.
        if ((!isCancelled()) && (changed)) {
            ListAdapter listAdapter = this.audio.getListAdapter();
            if (listAdapter != null) {
                ((BaseAdapter) listAdapter).notifyDataSetChanged();
            }
        }
    }
}
