/*
 * Receives AudioCacheSaver's replies for the owning AudioCacheService. A reply is accepted only
 * when its file name equals service.savingFile. An accepted reply is re-broadcast, the saving flag
 * and savingFile are reset, and then any file that requestLoad parked in nextFile is loaded.
 * SAVED, CANCELLED and ERROR all start that queued load, so a requested switch of cache files
 * still goes ahead when the save of the old file fails or is cancelled.
 */
package net.mireria.freequran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) 
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("net.mireria.freequran.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            String fileName = intent.getStringExtra("net.mireria.freequran.extra.FILENAME");
    		if (fileName != null && fileName.equals(service.savingFile))
    		{
        		service.broadcastSaved(fileName);
    			service.saving = false;
    			// savingFile is reset before the queued load starts, so a later saveCache call for
    			// the same name is not blocked.
    			service.savingFile = "";
    			if (service.nextFile != null && service.nextFile.length() > 0)
    			{
    				service.loadCache(service.nextFile);
    				// loadCache already clears nextFile when it starts a load. This line also
    				// clears it when loadCache does nothing because that file is already loading.
    				service.nextFile = "";
    			}
    		}
        }
        else if ("net.mireria.freequran.AudioCacheSaver.broadcast.CANCELLED".equals(action))
        {
            String fileName = intent.getStringExtra("net.mireria.freequran.extra.FILENAME");
    		if (fileName != null && fileName.equals(service.savingFile))
    		{
        		service.broadcastCancelled(fileName);
    			service.saving = false;
    			service.savingFile = "";
    			if (service.nextFile != null && service.nextFile.length() > 0)
    			{
    				service.loadCache(service.nextFile);
    				service.nextFile = "";
    			}
    		}
        }
        else if ("net.mireria.freequran.AudioCacheSaver.broadcast.ERROR".equals(action))
        {
            String fileName = intent.getStringExtra("net.mireria.freequran.extra.FILENAME");
    		if (fileName != null && fileName.equals(service.savingFile))
    		{
        		service.broadcastError();
    			service.saving = false;
    			service.savingFile = "";
    			if (service.nextFile != null && service.nextFile.length() > 0)
    			{
    				service.loadCache(service.nextFile);
    				service.nextFile = "";
    			}
    		}
        }
    }
}
