/*
 * Receives AudioCacheLoader's replies and applies them to the owning AudioCacheService's shared
 * loading state. A reply is acted on only when its file name equals service.loadingFile, so
 * replies for any other file are ignored. On success the delivered map replaces service.cache and
 * the service re-broadcasts LOADED. Cancel and error replies are re-broadcast as well, and every
 * accepted reply clears loading and loadingFile so a later load can start.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;
    
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) 
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("net.mireria.freequran.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            String fileName = intent.getStringExtra("net.mireria.freequran.extra.FILENAME");
    		if (fileName != null && fileName.equals(service.loadingFile))
    		{
        		service.loadedFile = fileName;
    			service.cache = (AudioCacheMap)intent.getParcelableExtra("net.mireria.freequran.extra.AUDIO_CACHE");
    			// Clears a pending request for this same file, so the saver receiver does not load
    			// it again after the next save.
    			if (fileName.equals(service.nextFile))
    				service.nextFile = "";
    			// The listener set in onCreate was attached to the map that was just replaced, so
    			// the new map gets one of its own.
    			service.cache.setListener(new LoaderCacheListener(this));
        		service.broadcastLoaded(fileName);
        		service.loading = false;
        		service.loadingFile = "";
    		}
        }
        else if ("net.mireria.freequran.AudioCacheLoader.broadcast.CANCELLED".equals(action))
        {
            String fileName = intent.getStringExtra("net.mireria.freequran.extra.FILENAME");
    		if (fileName != null && fileName.equals(service.loadingFile))
    		{
        		service.broadcastCancelled(fileName);
        		service.loading = false;
        		service.loadingFile = "";
    		}
        }
        else if ("net.mireria.freequran.AudioCacheLoader.broadcast.ERROR".equals(action))
        {
            String fileName = intent.getStringExtra("net.mireria.freequran.extra.FILENAME");
    		if (fileName != null && fileName.equals(service.loadingFile))
    		{
        		service.broadcastError();
        		service.loading = false;
        		service.loadingFile = "";
    		}
        }
    }
}
