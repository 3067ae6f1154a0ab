/*
 * Reconciles the cache service's per-track marks with the activity's playlist on a background
 * thread, then asks the list to redraw. doInBackground walks the playlist items: it clears
 * availability marks not backed by a cached copy and starts queued downloads when auto-download is
 * on. It also stops stale playing or streaming marks and copies the playback service's state onto
 * the current track. It returns whether it changed any mark, and onPostExecute uses that to call
 * notifyDataSetChanged once per pass. With audioService null, only availability marks are touched.
 */
package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AltCacheRefreshTask extends AsyncTask {
	Audio149198 activity;

	protected final void onCancelled() {
	}

	protected final Object doInBackground(Object[] params) {
		boolean stateChanged = false;
		// Without a playlist or a bound cache service there is nothing to reconcile, so the pass
		// returns false and the list is not redrawn.
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean keepCurrent = Preferences.isCacheEnabled();
			boolean autoDownload = Preferences.isAutoDownloadEnabled();
			if (activity.audioService != null) {
				boolean sameList = activity.playlist
						.matches(activity.audioService.getPlaylist());
				AudioItem currentItem;
				// currentItem is only consulted together with sameList: when the lists differ, the
				// placeholder from AudioItem.empty() stands in and isCurrent never acts on its
				// own.
				if (sameList)
					currentItem = activity.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = activity.playlist.size();
				// Cancellation is checked before each item, so a cancelled pass stops after the
				// item in progress and still returns what it changed so far.
				for (int index = 0; !isCancelled() && index < count; index++) {
					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String uri = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						if (activity.audioCacheService.contains(uri)) {
							CacheItem cacheItem = activity.audioCacheService
									.getItem(uri);
							// The mark is kept only when keepCurrent is on and isCached is
							// true for this key.
							if (cacheItem.isAvailable()
									&& !(keepCurrent && activity
											.isCached(uri))) {
								activity.audioCacheService.setAvailable(uri, false);
								stateChanged = true;
							}
							CacheState cacheState = cacheItem.getState();
							// A queued item is downloaded only if it is cacheable and not a live
							// stream, and a queued item never reaches the stop branch below.
							if (autoDownload
									&& cacheState == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getPlayerType().isLiveStream())
									activity.audioCacheService.download(
											item.getUri(), false, false);
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
									&& (!sameList || !isCurrent)) {
								// Example: three items, item 0 marked PLAYING, item 1 current and
								// playing from a local file; item 0 becomes STOPPED here, item 1
								// becomes PLAYING below, and the pass returns true.
								activity.audioCacheService.setStatus(uri,
										CacheState.STOPPED);
								stateChanged = true;
							}
						}
						// mirror the service's playback state on the current item
						if (sameList && isCurrent)
							if (activity.audioService.isPlaying())
								if (activity.audioService.isStreaming()) {
									// This runs for the current track whether or not contains(uri)
									// held, and sets stateChanged on every pass while that track
									// plays or is paused, so the list redraws each time.
									activity.audioCacheService.setStatus(uri,
											CacheState.STREAMING);
									stateChanged = true;
								} else {
									activity.audioCacheService.setStatus(uri,
											CacheState.PLAYING);
									stateChanged = true;
								}
							else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(uri,
										CacheState.PAUSED);
								stateChanged = true;
							}
					}
				}

			} else {
				// With no playback service there is no current track to compare against, so only
				// the availability pass runs.
				int count = activity.playlist.size();
				for (int index = 0; !isCancelled() && index < count; index++) {
					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String uri = item.getUri();
						if (activity.audioCacheService.contains(uri)) {
							CacheItem cacheItem = activity.audioCacheService
									.getItem(uri);
							if (cacheItem.isAvailable()
									&& !(keepCurrent && activity
											.isCached(uri))) {
								activity.audioCacheService.setAvailable(uri, false);
								stateChanged = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(stateChanged);
	}

	/**
	 * Runs on the UI thread with doInBackground's Boolean; the adapter redraws only if the pass
	 * was not cancelled and changed at least one mark.
	 */
	protected final void onPostExecute(Object result) {
		boolean changed = ((Boolean) result).booleanValue();
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
