/*
 * Connects the activity to the cache service. On connect it stores the service on the activity,
 * sets pendingRestore and asks the service to load the activity's own cache file; on disconnect it
 * clears pendingRestore and sets pendingLoad to null but leaves cacheService set.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
   implements ServiceConnection
{
   final Audio149122 activity;

   CacheServiceConnection2(Audio149122 activity){
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder){
      // A binder that is not a ServiceBinder wrapping an AudioCacheService throws
      // ClassCastException here.
      activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      activity.pendingRestore = true;
      activity.cacheService.requestLoad("Audio149122_cache.dat");
      Audio149122.isAutoPlay();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name){
      activity.pendingRestore = false;
      activity.pendingLoad = null;
      Audio149122.isAutoPlay();
   }
}
