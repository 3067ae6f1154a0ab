package net.mireria.freequran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio149207 audio;

    CacheServiceConnection6(final Audio149207 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // cacheServiceBound stays true from this load request until the service disconnects.
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestLoad("Audio149207_cache.dat");
        Audio149207.isAutoPlay();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // On disconnect cacheServiceBound is cleared; audioCacheService keeps its old reference.
        audio.cacheServiceBound = false;
        Audio149207.clearAudioCache(audio);
        Audio149207.isAutoPlay();
    }
}
