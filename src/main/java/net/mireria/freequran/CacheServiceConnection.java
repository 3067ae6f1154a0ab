/*
 * Connects the activity to the cache service. On connect it stores the service on the activity,
 * sets pendingRestore and asks the service to load the activity's own cache file; on disconnect it
 * clears pendingRestore and the pending load but leaves cacheService set.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
   implements ServiceConnection
{
   final Audio149121 activity;

   CacheServiceConnection(Audio149121 activity){
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder){
      // A binder that is not a ServiceBinder wrapping an AudioCacheService throws
      // ClassCastException here.
      activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      activity.pendingRestore = true;
      activity.cacheService.requestLoad("Audio149121_cache.dat");
      Audio149121.isAutoPlay();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name){
      activity.pendingRestore = false;
      Audio149121.clearPendingLoad(activity);
      Audio149121.isAutoPlay();
   }
}
