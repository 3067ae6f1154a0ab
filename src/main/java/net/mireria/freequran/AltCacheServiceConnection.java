/*
 * Binds the activity to the audio cache service. On connect it keeps the service in
 * activity.audioCacheService, sets serviceReady and asks the service to load this activity's own
 * data file; on disconnect it lowers serviceReady and calls clearAudioCache.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
	final Audio149204 activity;

	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder)
				.getService();
		activity.serviceReady = true;
		// The file name carries this activity's class name, so each activity loads its own cache
		// list.
		activity.audioCacheService.requestLoad("Audio149204_cache.dat");
		Audio149204.isAutoPlay();
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceReady = false;
		// When the connection is lost, the pending request is cleared along with the ready flag.
		Audio149204.clearAudioCache(activity);
		Audio149204.isAutoPlay();
	}

	AltCacheServiceConnection(Audio149204 activity) {
		super();
		this.activity = activity;
	}
}
