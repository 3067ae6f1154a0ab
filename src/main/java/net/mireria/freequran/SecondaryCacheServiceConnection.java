/*
 * Binds Audio149222 to the AudioCacheService. On connect it stores the service, sets playerReady
 * and requests a load of "Audio149222_cache.dat". On disconnect it clears playerReady and the
 * activity's load task.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection
implements ServiceConnection {
    final Audio149222 activity;

    SecondaryCacheServiceConnection(Audio149222 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; a binder of any other type makes this cast throw
        // ClassCastException.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.playerReady = true;
        this.activity.cacheService.requestLoad("Audio149222_cache.dat");
        Audio149222.isAutoPlay();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.playerReady = false;
        Audio149222.clearLoadTask(this.activity);
        Audio149222.isAutoPlay();
    }
}
