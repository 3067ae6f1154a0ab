package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
   implements ServiceConnection
{
   final Audio149121 activity;

   CacheServiceConnection(Audio149121 audio149121){
      activity = audio149121;
   }

   @Override
   public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
      activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
      // The restore flag is raised before the service is asked to load this activity's own cache
      // file, and a disconnect clears it.
      activity.pendingRestore = true;
      activity.cacheService.requestLoad("Audio149121_cache.dat");
      Audio149121.isAutoPlay();
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentname){
      activity.pendingRestore = false;
      Audio149121.clearPendingLoad(activity);
      Audio149121.isAutoPlay();
   }
}
