/*
 * Syncs each Audio149204 playlist entry's cache record with the settings and with playback, off
 * the UI thread. It clears availability of files that pruning no longer keeps, resumes queued
 * downloads, resets stale PLAYING or STREAMING states and marks the state of the playing entry.
 * doInBackground reports whether any record changed, and onPostExecute refreshes the list only
 * then. Without a bound audio service, only the pruning step runs.
 */
package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask2 extends AsyncTask {
    /**
     * Has no constructor, so this must be set before execute; doInBackground reads it without a
     * null check.
     */
    Audio149204 audio;

    @Override
    protected Object doInBackground(final Object[] args) {
        // Set by every cache write, so the list is refreshed only when a record actually changed.
        boolean dirty = false;
        // Without a playlist or a cache service nothing is checked and false is returned.
        if (audio.playlist != null && audio.audioCacheService != null) {
            // get settings
            final boolean autoPrune = Preferences.isCacheEnabled();
            final boolean autoDownload = Preferences.isAutoDownloadEnabled();
            if (audio.audioService != null) {
                // inPlaylist holds only when the service plays this same playlist; otherwise an
                // empty item is compared instead of the service's current one.
                final boolean inPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                // get audio item currently playing
                final AudioItem playingItem = inPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                // The loop also stops on cancellation, leaving later entries untouched.
                for (int playlistIndex = 0, size = audio.playlist.size(); playlistIndex < size && !isCancelled(); ++playlistIndex) {
                    final AudioItem item = audio.playlist.getItem(playlistIndex);
                    if (item != null) {
                        final String itemUrl = item.getUri();
                        final boolean audioPlaying = item.isSameAs(playingItem);
                        // start/stop pruning and cache states
                        if (audio.audioCacheService.contains(itemUrl)) {
                            // A file stays available only if caching is enabled and isCached still
                            // holds for the URL; for example, with caching off, every available
                            // entry is marked unavailable.
                            final CacheItem cacheItem = audio.audioCacheService.getItem(itemUrl);
                            // prune
                            if (cacheItem.isAvailable()) {
                                // has a file
                                if (!(autoPrune && Audio149204.isCached(audio, itemUrl))) {
                                    // download file no longer needed
                                    audio.audioCacheService.setAvailable(itemUrl, false);
                                    dirty = true;
                                }
                            }
                            // get desired state
                            CacheState cacheState = cacheItem.getState();
                            // resume queue
                            if (autoDownload && cacheState == CacheState.QUEUED) {
                                // Queued entries resume only with auto download on, and only if
                                // cacheable and not a live stream.
                                if (item.isCacheable() && !item.getPlayerType().isLiveStream()) {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // stop playing audio
                                if (!inPlaylist || !audioPlaying) {
                                    // A PLAYING or STREAMING record that is not this playlist's
                                    // current item is reset to STOPPED.
                                    audio.audioCacheService.setStatus(itemUrl, CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                        // check for audio playing
                        if (inPlaylist && audioPlaying) {
                            // set state
                            if (audio.audioService.isPlaying()) {
                                // For the current item, the record follows the service: STREAMING
                                // or PLAYING while playing, PAUSED while paused, unchanged
                                // otherwise.
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(itemUrl, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    audio.audioCacheService.setStatus(itemUrl, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(itemUrl, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                // check pruning states
                for (int playlistIndex = 0, size = audio.playlist.size(); playlistIndex < size && !isCancelled(); ++playlistIndex) {
                    // With no service, playback can't be checked, so only the pruning rule is
                    // applied.
                    final AudioItem item = audio.playlist.getItem(playlistIndex);
                    if (item != null) {
                        final String itemUrl = item.getUri();
                        if (audio.audioCacheService.contains(itemUrl)) {
                            // prune
                            final CacheItem cacheItem = audio.audioCacheService.getItem(itemUrl);
                            if (cacheItem.isAvailable()) {
                                // has a file
                                if (!(autoPrune && Audio149204.isCached(audio, itemUrl))) {
                                    // download file no longer needed
                                    audio.audioCacheService.setAvailable(itemUrl, false);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                final AudioCacheService audioCacheService = audio.audioCacheService;
            }
        }
        // Boxed because the AsyncTask is untyped and onPostExecute receives an Object.
        return new Boolean(dirty);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(final Object result) {
        final Boolean dirty = (Boolean)result;
        // A task cancelled after its work finished skips the refresh even if records changed.
        if (!isCancelled() && dirty) {
            // cache was modified
            final BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
