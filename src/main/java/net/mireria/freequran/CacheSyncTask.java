/*
 * Brings the cache service's entries for the activity's playlist in line with the current settings
 * and the player, off the UI thread. For each playlist item it marks cached entries unavailable
 * when they should not be kept. With a player service present, it also starts queued downloads,
 * stops stale playing states and stamps the current item's live state. The Boolean result says
 * whether anything was written. onPostExecute then refreshes the list adapter on the UI thread
 * only for a true result from a run that was not cancelled.
 */
package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask
extends AsyncTask {
    /**
     * Owning activity; it must be assigned before execute(), because doInBackground reads it
     * without a null check.
     */
    Audio149221 activity;

    CacheSyncTask() {
    }

    protected final Object doInBackground(Object ... objects) {
        AudioItem item;
        // Becomes true on any availability or status write and decides whether onPostExecute
        // refreshes the list.
        boolean changed = false;
        // With no playlist or no cache service, nothing is touched and the result is false.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Both preferences are read once per run, so a change made during the loop only takes
            // effect on the next run.
            boolean keepInCache = Preferences.isCacheEnabled();
            boolean autoDownload = Preferences.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                // When the service holds a different playlist, currentItem is AudioItem.empty(),
                // so no playlist item counts as current.
                boolean isPlaylistPlaying = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem currentItem = isPlaylistPlaying ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                int i = 0;
                while (i < size) {
                    // Cancellation is checked before each item. AsyncTask then routes the partial
                    // result to onCancelled rather than onPostExecute, so no refresh happens.
                    if (this.isCancelled()) {
                        return new Boolean(changed);
                    }
                    // Null items are skipped without counting as a change.
                    if ((item = this.activity.playlist.getItem(i)) != null) {
                        String itemID = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (this.activity.cacheService.contains(itemID)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(itemID);
                            if (cacheItem.isAvailable()) {
                                // A cached entry is marked unavailable unless keep-cache is on and
                                // its cached file exists.
                                boolean keep = keepInCache && Audio149221.isCached(this.activity, itemID);
                                if (!keep) {
                                    this.activity.cacheService.setAvailable(itemID, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry is downloaded only when auto-download is on, the item
                            // is cacheable and its player type is not a live stream.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getPlayerType().isLiveStream()) {
                                    this.activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlaylistPlaying || !isCurrentItem)) {
                                this.activity.cacheService.setStatus(itemID, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status comes from the player: STREAMING or PLAYING
                        // while playing, PAUSED when paused, unchanged otherwise. It is written
                        // even without a cache entry and counts as a change each run, so the list
                        // refreshes on every run during playback.
                        if (isPlaylistPlaying && isCurrentItem) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(itemID, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(itemID, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(itemID, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    ++i;
                }
            } else {
                // Without a player service only availability is reconciled, with no downloads and
                // no status changes.
                int size = this.activity.playlist.size();
                int i = 0;
                while (i < size) {
                    if (this.isCancelled()) {
                        return new Boolean(changed);
                    }
                    if ((item = this.activity.playlist.getItem(i)) != null) {
                        String itemID = item.getUri();
                        if (this.activity.cacheService.contains(itemID) && this.activity.cacheService.getItem(itemID).isAvailable()) {
                            boolean keep = keepInCache && Audio149221.isCached(this.activity, itemID);
                            if (!keep) {
                                this.activity.cacheService.setAvailable(itemID, false);
                                changed = true;
                            }
                        }
                    }
                    ++i;
                }
            }
        } else if (this.activity.playlist != null && this.activity.cacheService == null) {
        }
        return new Boolean(changed);
    }

    /**
     * Nothing is rolled back on cancel, so entries written before the cancel keep their new
     * values.
     */
    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        // The result is never null, because every path of doInBackground returns a Boolean.
        boolean changed = (Boolean)result;
        if (!this.isCancelled() && changed) {
            // The list adapter is assumed to be a BaseAdapter; any other type makes this cast
            // throw.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
