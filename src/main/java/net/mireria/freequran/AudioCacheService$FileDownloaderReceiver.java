/*
 * Mirrors FileDownloader progress into the service's cache map and re-broadcasts it under
 * AudioCache action names. Every branch first requires a non-empty FROM_URI extra that is already
 * present in service.cache, so broadcasts for URIs the cache does not hold change nothing. A
 * started download marks the entry DOWNLOADING. A finished one marks it available and DOWNLOADED
 * and passes the autoplay flag on. A cancel only records CANCELLED, and an error records ERROR and
 * is then re-broadcast.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) 
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("net.mireria.freequran.FileDownloader.broadcast.DOWNLOADING".equals(action))
        {
        	String fromUri = intent.getStringExtra("net.mireria.freequran.extra.FROM_URI");
        	if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri))
        	{
	        	String toPath = intent.getStringExtra("net.mireria.freequran.extra.TO_PATH");
	        	service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
	        	service.broadcastDownloading(fromUri, toPath);
        	}
        }
        if ("net.mireria.freequran.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
        	String fromUri = intent.getStringExtra("net.mireria.freequran.extra.FROM_URI");
        	if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri))
        	{
	        	String toPath = intent.getStringExtra("net.mireria.freequran.extra.TO_PATH");
	        	service.cache.setAvailable(fromUri, true);
	        	service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
	        	// Autoplay defaults to false when the extra is missing; it is passed on unchanged
	        	// so whoever receives the service's DOWNLOADED broadcast can decide whether to
	        	// play.
	        	boolean autoplay = intent.getBooleanExtra("net.mireria.freequran.extra.AUTOPLAY", false);
	        	service.broadcastDownloaded(fromUri, toPath, autoplay);
        	}
        }
        else if ("net.mireria.freequran.FileDownloader.broadcast.CANCELLED".equals(action))
        {
        	String fromUri = intent.getStringExtra("net.mireria.freequran.extra.FROM_URI");
        	if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri))
        	{
	        	// A cancel is recorded in the cache but is not re-broadcast here.
	        	service.cache.setStatus(fromUri, CacheState.CANCELLED);
        	}
        }
        else if ("net.mireria.freequran.FileDownloader.broadcast.ERROR".equals(action))
        {
        	String fromUri = intent.getStringExtra("net.mireria.freequran.extra.FROM_URI");
        	if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri))
        	{
				service.cache.setStatus(fromUri, CacheState.ERROR);
				String errorMessage = intent.getStringExtra("net.mireria.freequran.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic error broadcast; otherwise
				// the message travels in the FILE extra of the ERROR broadcast.
				if (errorMessage != null && errorMessage.length() > 0)
					service.broadcastErrorFile(errorMessage);
				else
					service.broadcastError();
        	}
        }
    }
}
