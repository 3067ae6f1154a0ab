/*
 * Binds Audio149196 to AudioCacheService. On connect it stores the service, marks it bound and
 * asks it to load "Audio149196_cache.dat". On disconnect it clears the bound flag and the audio's
 * cache.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Audio149196 audio;

    CacheConnection(Audio149196 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.audioCacheService.requestLoad("Audio149196_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.audio.serviceBound = false;
        this.audio.audioCache = null;
    }
}
