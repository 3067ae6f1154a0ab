/*
 * Tracks the binding to AudioCacheService. On connect it stores the service, sets serviceBound and
 * asks the service to load Audio149123_cache.dat. On disconnect it clears serviceBound and the
 * activity's audioCache.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio149123 audio;

    CacheServiceConnection3(Audio149123 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.audioCacheService.requestLoad("Audio149123_cache.dat");
        Audio149123.isAutoPlay();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.audio.serviceBound = false;
        this.audio.audioCache = null;
        Audio149123.isAutoPlay();
    }
}
