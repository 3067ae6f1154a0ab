/*
 * Binds Audio149221 to the AudioCacheService. On connect it stores the service, sets playerReady
 * and asks the service to load "Audio149221_cache.dat". On disconnect it clears playerReady and
 * the activity's load task.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8
implements ServiceConnection {
    final Audio149221 audio;

    CacheServiceConnection8(Audio149221 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder type makes this cast throw
        // ClassCastException.
        this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.audio.playerReady = true;
        this.audio.cacheService.requestLoad("Audio149221_cache.dat");
        Audio149221.isAutoPlay();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.audio.playerReady = false;
        Audio149221.clearLoadTask(this.audio);
        Audio149221.isAutoPlay();
    }
}
