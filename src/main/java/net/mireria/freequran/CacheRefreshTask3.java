package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Reconciles each playlist entry's cache state with the preferences and the playback service.
 * Returns TRUE only if something changed, so the list is redrawn only then.
 */
final class CacheRefreshTask3 extends AsyncTask {
Audio149207 audio;

  @Override
 protected final Object doInBackground(Object[] paramArrayOfObject) {
        boolean bool = false;
        // Without both a playlist and a cache service nothing is checked, and the result is FALSE.
        if ((this.audio.playlist != null) && (this.audio.audioCacheService != null)) {
            boolean bool1 = Preferences.isCacheEnabled();
            boolean bool2 = Preferences.isAutoDownloadEnabled();
            if (this.audio.audioService != null) {
                boolean bool3;
                // bool3 means the service holds this same playlist. Otherwise an empty item is
                // compared in place of the service's current item.
                if (this.audio.playlist.matches(this.audio.audioService.getPlaylist())) {
                    bool3 = true;
                } else {
                    bool3 = false;
                }
                AudioItem localAudioItem;
                if (bool3) {
                    localAudioItem = this.audio.audioService.getCurrentItem();
                } else {
                    localAudioItem = AudioItem.empty();
                }
                int i = this.audio.playlist.size();
                // isCancelled is checked on every entry, so cancel() stops the scan early. Entries
                // already updated stay updated.
                for (int j = 0; (j < i) && (!isCancelled()); j++) {
                    AudioItem localAudioItem1 = this.audio.playlist.getItem(j);
                    // Null entries are skipped.
                    if (localAudioItem1 != null) {
                        String str1 = localAudioItem1.getUri();
                        boolean bool4;
                        if (localAudioItem1.isSameAs(localAudioItem)) {
                          bool4 = true;
                        } else {
                          bool4 = false;
                        }
                        if (this.audio.audioCacheService.contains(str1)) {
                            CacheItem localCacheItem = this.audio.audioCacheService.getItem(str1);
                            // A cached entry is marked unavailable when caching is disabled, or
                            // when isCached returns false for it.
                            if (localCacheItem.isAvailable()) {
                                if (bool1) {
                                    if (!(Audio149207.isCached(this.audio, str1))) {
                                        this.audio.audioCacheService.setAvailable(str1, false);
                                        bool = true;
                                    }
                                } else {
                                    this.audio.audioCacheService.setAvailable(str1, false);
                                    bool = true;
                                }
                            }
                            CacheState localCacheState = localCacheItem.getState();
                            // With prefetch on, a queued entry that is cacheable and not yet
                            // complete starts downloading. This does not set the changed flag.
                            if (bool2 && (localCacheState == CacheState.QUEUED)) {
                                if ((localAudioItem1.isCacheable()) &&(!localAudioItem1.getPlayerType().isLiveStream())) {
                                    this.audio.audioCacheService.download(localAudioItem1.getUri(), false, false);
                                }
                            } else if ((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) {
                                if ((!bool3) || (!bool4)) {
                                    this.audio.audioCacheService.setStatus(str1, CacheState.STOPPED);
                                    bool = true;
                                }
                            }
                        }
                        // Runs for every entry, even one the cache service does not contain. The
                        // current item gets the live service state. If the service is neither
                        // playing nor paused, that state is left as it is.
                        if (bool3) {
                            if (bool4) {
                                if (this.audio.audioService.isPlaying()) {
                                    if (this.audio.audioService.isStreaming()) {
                                        this.audio.audioCacheService.setStatus(str1, CacheState.STREAMING);
                                        bool = true;
                                    } else {
                                        this.audio.audioCacheService.setStatus(str1, CacheState.PLAYING);
                                        bool = true;
                                    }
                                } else if (this.audio.audioService.isPaused()) {
                                    this.audio.audioCacheService.setStatus(str1, CacheState.PAUSED);
                                    bool = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only availability is checked, and no playback states
                // change.
                int k = this.audio.playlist.size();
                for (int m = 0; (m < k) && (!this.isCancelled()); m++) {
                    AudioItem localAudioItem2 = this.audio.playlist.getItem(m);
                    if (localAudioItem2 != null) {
                        String str2 = localAudioItem2.getUri();
                        if ((this.audio.audioCacheService.contains(str2)) && (this.audio.audioCacheService.getItem(str2).isAvailable())) {
                            if (bool1) {
                                if (!(Audio149207.isCached(this.audio, str2))) {
                                    this.audio.audioCacheService.setAvailable(str2, false);
                                    bool = true;
                                }
                            } else {
                                this.audio.audioCacheService.setAvailable(str2, false);
                                bool = true;
                            }
                        }
                    }
                }
            }
        } else if (this.audio.playlist != null) {
            AudioCacheService localAudioCacheService = this.audio.audioCacheService;
        }
        return new Boolean(bool);
    }

  @Override
 protected final void onCancelled() {}

  @Override
 protected final void onPostExecute(Object paramObject) {
        Boolean localBoolean = (Boolean) paramObject;
        // Redraw is skipped for a cancelled run and for a run that changed nothing.
        if ((!isCancelled()) && (localBoolean)) {
            ListAdapter localListAdapter = this.audio.getListAdapter();
            if (localListAdapter != null) {
                ((BaseAdapter) localListAdapter).notifyDataSetChanged();
            }
        }
    }
}
