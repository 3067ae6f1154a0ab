package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
   implements ServiceConnection
{
   final Audio149122 activity;

   CacheServiceConnection2(Audio149122 audio149122){
      activity = audio149122;
   }

   @Override
   public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
      activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
      // The restore flag is raised before the service is asked to load this activity's own cache
      // file, and a disconnect clears it.
      activity.pendingRestore = true;
      activity.cacheService.requestLoad("Audio149122_cache.dat");
      Audio149122.isAutoPlay();
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentname){
      activity.pendingRestore = false;
      activity.pendingLoad = null;
      Audio149122.isAutoPlay();
   }
}
