package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings Audio149123's cache availability and status in line with the playlist and playback. It
 * returns whether anything changed, so the list is redrawn only then.
 */
final class TrackInfoLoadTask extends AsyncTask {
    /**
     * Must be set before execute. doInBackground dereferences it without a null check.
     */
    Audio149123 audio;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean updated = false;
        // With no playlist or no audioCacheService, nothing is touched and false is returned.
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            final boolean keepCached = Preferences.isCacheEnabled();
            final boolean preloadNext = Preferences.isAutoDownloadEnabled();
            // Without audioService, only availability is updated. Statuses are left alone.
            final AudioService service = this.audio.audioService;
            final boolean isServicePlaylist = service != null && this.audio.playlist.matches(service.getPlaylist());
            final AudioItem currentItem = isServicePlaylist ? service.getCurrentItem() : AudioItem.empty();
            // isCancelled is checked on each pass, so a cancel stops the loop between items.
            for (int size = this.audio.playlist.size(), i = 0; i < size && !this.isCancelled(); ++i) {
                final AudioItem item = this.audio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                final String id = item.getUri();
                final boolean isCurrent = isServicePlaylist && item.isSameAs(currentItem);
                if (this.audio.audioCacheService.contains(id)) {
                    final CacheItem cacheItem = this.audio.audioCacheService.getItem(id);
                    // Availability is kept only while caching is on and the cached file exists.
                    if (cacheItem.isAvailable() && (!keepCached || !this.audio.isCached(id))) {
                        this.audio.audioCacheService.setAvailable(id, false);
                        updated = true;
                    }
                    final CacheState status = cacheItem.getState();
                    if (service == null) {
                        continue;
                    }
                    // A QUEUED entry starts a download only when preloading is on and it is
                    // downloadable and not a live stream.
                    if (preloadNext && status == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getPlayerType().isLiveStream()) {
                            this.audio.audioCacheService.download(id, false, false);
                        }
                    } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && !isCurrent) {
                        this.audio.audioCacheService.setStatus(id, CacheState.STOPPED);
                        updated = true;
                    }
                }
                // Whether or not the cache contains id: while playing, the current item's status is
                // STREAMING or PLAYING; while paused it is PAUSED.
                if (isCurrent) {
                    if (service.isPlaying()) {
                        this.audio.audioCacheService.setStatus(id, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                        updated = true;
                    } else if (service.isPaused()) {
                        this.audio.audioCacheService.setStatus(id, CacheState.PAUSED);
                        updated = true;
                    }
                }
            }
        }
        return updated;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // A cancelled task never refreshes the adapter, even if entries were changed before the
        // cancel.
        if (!this.isCancelled() && (Boolean) result) {
            final BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
