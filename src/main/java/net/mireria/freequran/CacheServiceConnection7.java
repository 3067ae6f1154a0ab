package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio149215 audio;

    CacheServiceConnection7(Audio149215 audio) {
        this.audio = audio;
    }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.cacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        // Set before requestLoad, so cacheServiceBound is already true while the cache file loads.
        this.audio.cacheServiceBound = true;
        this.audio.cacheService.requestLoad("Audio149215_cache.dat");
        Audio149215.isAutoPlay();
    }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
        // cacheService is not cleared on disconnect; only cacheServiceBound is reset.
        this.audio.cacheServiceBound = false;
        this.audio.audioCache = null;
        Audio149215.isAutoPlay();
    }
}
