/*
 * AsyncTask that brings the cache service's per-item availability and status in line with the
 * playlist, the cache preferences and the audio service's playback. doInBackground walks the
 * playlist items, stops early when cancelled, and returns whether any cache entry changed.
 * onPostExecute then refreshes the list adapter, but only for a run that was not cancelled and
 * changed something. The audio field has no constructor and must be set before execute, since
 * doInBackground reads it at once.
 */
package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
    Audio149122 audio;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean updated = false;
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            final boolean keepCached = Preferences.isCacheEnabled();
            final boolean preloadNext = Preferences.isAutoDownloadEnabled();
            if (this.audio.audioService != null) {
                // Playback state applies only when the activity shows the same playlist as the
                // service. Otherwise currentItem stays AudioItem.empty(), and because every use of
                // isCurrent is paired with isServicePlaylist, no item is treated as current.
                final boolean isServicePlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
                AudioItem currentItem = AudioItem.empty();
                if (isServicePlaylist) {
                    currentItem = this.audio.audioService.getCurrentItem();
                }
                // The size is read once, and isCancelled is checked before each item, so a cancel
                // takes effect between items.
                for (int size = this.audio.playlist.size(), i = 0; i < size && !this.isCancelled(); ++i) {
                    final AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        final boolean isCurrent = item.isSameAs(currentItem);
                        if (this.audio.cacheService.contains(id)) {
                            boolean keepAvailable = true;
                            final CacheItem cacheItem = this.audio.cacheService.getItem(id);
                            if (cacheItem.isAvailable()) {
                                // Availability is cleared unless keepCached is on and
                                // isCachedFile(id) is true, which is what keepAvailable records.
                                if (!keepCached || !this.audio.isCachedFile(id)) {
                                    keepAvailable = false;
                                }
                                if (!keepAvailable) {
                                    this.audio.cacheService.setAvailable(id, false);
                                    updated = true;
                                }
                            }
                            final CacheState status = cacheItem.getState();
                            // With auto-download on, a QUEUED entry is downloaded unless the item
                            // is not cacheable or is a live stream.
                            if (preloadNext && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getPlayerType().isLiveStream()) {
                                    this.audio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isServicePlaylist || !isCurrent)) {
                                this.audio.cacheService.setStatus(id, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // The current item's status follows the service even when it has no cache
                        // entry yet: STREAMING or PLAYING while playing, and PAUSED when paused.
                        // In any other state it is left unchanged.
                        if (isServicePlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(id, CacheState.STREAMING);
                                } else {
                                    this.audio.cacheService.setStatus(id, CacheState.PLAYING);
                                }
                                updated = true;
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(id, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // Without audioService, only availability is updated, by the same
                // keepCached/isCachedFile rule. Statuses are left alone.
                for (int size = this.audio.playlist.size(), i = 0; i < size && !this.isCancelled(); ++i) {
                    final AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        if (this.audio.cacheService.contains(id) && this.audio.cacheService.getItem(id).isAvailable()) {
                            boolean keepAvailable = true;
                            if (!keepCached || !this.audio.isCachedFile(id)) {
                                keepAvailable = false;
                            }
                            if (!keepAvailable) {
                                this.audio.cacheService.setAvailable(id, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        } else if (this.audio.playlist != null) {
            Object service = this.audio.cacheService;
        }
        // The boxed flag is unboxed in onPostExecute. A run with nothing to update, including one
        // with a null playlist or cache service, returns false.
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final boolean updated = (Boolean)result;
        // A cancelled run skips the refresh even if it changed entries.
        if (!this.isCancelled() && updated) {
            final BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
