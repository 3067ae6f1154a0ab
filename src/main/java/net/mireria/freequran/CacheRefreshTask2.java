package net.mireria.freequran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the activity's playlist that brings each cache entry's marked flag and
 * playback state in line with the audio service. The result tells onPostExecute whether the list
 * needs a redraw.
 */
final class CacheRefreshTask2 extends AsyncTask {
	Audio149196 activity;

	protected final void onCancelled() {
	}

	protected final Object doInBackground(Object[] arg0) {
		boolean stateChanged = false;
		// Without both a playlist and a cache service nothing is touched and the result is false.
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean keepCurrent = Preferences.isCacheEnabled();
			boolean autoDownload = Preferences.isAutoDownloadEnabled();
			if (activity.audioService != null) {
				// The current item only counts when the activity's playlist matches the service's.
				// Otherwise an empty item is used, so no entry is treated as current.
				boolean state = activity.playlist
						.matches(activity.audioService.getPlaylist());
				AudioItem item;
				if (state)
					item = activity.audioService.getCurrentItem();
				else
					item = AudioItem.empty();
				int count = activity.playlist.size();
				// Checked on every step, so a cancel stops the pass part-way and keeps the changes
				// made so far.
				for (int i1 = 0; !isCancelled() && i1 < count; i1++) {
					AudioItem audioitem = activity.playlist.getItem(i1);
					if (audioitem != null) {
						String s1 = audioitem.getUri();
						boolean state1 = audioitem.isSameAs(item);
						if (activity.audioCacheService.contains(s1)) {
							CacheItem cacheitem = activity.audioCacheService
									.getItem(s1);
							// The mark is kept only when keepCurrent is on and the file is cached
							// locally for this key.
							if (cacheitem.isAvailable()
									&& !(keepCurrent && activity
											.isCachedLocally(s1))) {
								activity.audioCacheService.setAvailable(s1, false);
								stateChanged = true;
							}
							CacheState cachestate = cacheitem.getState();
							if (autoDownload
									&& cachestate == CacheState.QUEUED) {
								// A queued remote item whose location is unavailable is unqueued.
								// This does not set stateChanged.
								if (audioitem.isCacheable() && !audioitem.getPlayerType().isLiveStream())
									activity.audioCacheService.download(
											audioitem.getUri(), false, false);
							} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
									&& (!state || !state1)) {
								// An entry left as playing or streaming is stopped unless it is
								// the current item of the matching playlist.
								activity.audioCacheService.setStatus(s1,
										CacheState.STOPPED);
								stateChanged = true;
							}
						}
						// mirror the service's playback state on the current item
						if (state && state1)
							if (activity.audioService.isPlaying())
								if (activity.audioService.isStreaming()) {
									// This step runs whether or not the cache held the key before.
									activity.audioCacheService.setStatus(s1,
											CacheState.STREAMING);
									stateChanged = true;
								} else {
									activity.audioCacheService.setStatus(s1,
											CacheState.PLAYING);
									stateChanged = true;
								}
							else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(s1,
										CacheState.PAUSED);
								stateChanged = true;
							}
					}
				}

			} else {
				// With no audio service bound, only the marked flags are brought in line.
				int i = activity.playlist.size();
				for (int j = 0; !isCancelled() && j < i; j++) {
					AudioItem audioitem1 = activity.playlist.getItem(j);
					if (audioitem1 != null) {
						String s = audioitem1.getUri();
						if (activity.audioCacheService.contains(s)) {
							CacheItem cacheitem1 = activity.audioCacheService
									.getItem(s);
							if (cacheitem1.isAvailable()
									&& !(keepCurrent && activity
											.isCachedLocally(s))) {
								activity.audioCacheService.setAvailable(s, false);
								stateChanged = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(stateChanged);
	}

	protected final void onPostExecute(Object obj) {
		boolean flag = ((Boolean) obj).booleanValue();
		// A cancelled task never redraws. The adapter is notified only when something changed.
		if (!isCancelled() && flag) {
			BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}
}
