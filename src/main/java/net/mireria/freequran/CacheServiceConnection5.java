/*
 * Connects the activity to the audio cache service: on connect it stores the service, sets
 * serviceReady and requests the load of this activity's data file; on disconnect it lowers
 * serviceReady and sets activity.audioCache to null.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	final Audio149198 activity;

	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder)
				.getService();
		activity.serviceReady = true;
		// The file name includes this activity's class name, keeping its cache list apart from
		// other activities'.
		activity.audioCacheService.requestLoad("Audio149198_cache.dat");
		Audio149198.isAutoPlay();
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceReady = false;
		// When the connection is lost, the pending request is cleared along with the ready flag.
		activity.audioCache = null;
		Audio149198.isAutoPlay();
	}

	CacheServiceConnection5(Audio149198 activity) {
		super();
		this.activity = activity;
	}
}
