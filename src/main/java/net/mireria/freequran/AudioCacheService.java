/*
 * A Service that owns the in-memory audio cache map, forwards the AudioCache interface calls to
 * it, and coordinates three helper services. FileDownloader fetches files, and AudioCacheSaver and
 * AudioCacheLoader persist and restore the map. Each helper replies by broadcast to one of the
 * receivers registered in onCreate. Those receivers update the package-private fields below and
 * re-broadcast under AudioCache action names. Switching cache files happens in order: requestLoad
 * saves the current file first and parks the new name in nextFile, and the saver receiver loads
 * that name once the save reports back.
 */
package net.mireria.freequran;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache
{
	private final Handler handler = new Handler();
	/**
	 * Name of the file whose contents are in cache. It stays empty until the loader receiver
	 * accepts a LOADED reply, and while it is empty requestLoad loads directly instead of saving
	 * first.
	 */
	String loadedFile = "";
	/**
	 * File waiting to be loaded after the current save completes; empty means no switch is
	 * pending.
	 */
	String nextFile = "";
	boolean loading;
	/**
	 * Names the load in flight. Loader replies for any other name are ignored, and loadCache will
	 * not start a second load of this name.
	 */
	String loadingFile;
	boolean saving;
	/**
	 * Names the save in flight. Saver replies for any other name are ignored, and saveCache will
	 * not start a second save of this name.
	 */
	String savingFile;
	/**
	 * Replaced by the map delivered with LOADED and set to null in onDestroy, which is why every
	 * forwarder checks for null.
	 */
	AudioCache cache = new AudioCacheMap();
	AudioCacheListener listener;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

	/**
	 * On API 33 and later the receiver is registered as not exported, so only broadcasts from this
	 * app reach it; earlier versions have no such flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	/**
	 * Puts the current map into the intent as a parcelable, which requires cache to be an
	 * AudioCacheMap, and starts AudioCacheSaver. Empty names and the file already being saved are
	 * skipped. The outcome arrives at the saver receiver.
	 */
	private void saveCache(String fileName)
	{
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFile))
		{
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("net.mireria.freequran.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("net.mireria.freequran.extra.FILENAME", fileName);
			saving = true;
			savingFile = fileName;
			startService(intent);
		}
	}
	
	@Override
	public final String getCacheDirPath()
	{
		// This and the other forwarders return empty defaults or do nothing once onDestroy has set
		// cache to null.
		return cache != null ? cache.getCacheDirPath() : "";
	}

	@Override
	public final CacheItem getItem(String uri)
	{
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}

	@Override
	public final void setProgress(String uri, int progress)
	{
		if (cache != null)
			cache.setProgress(uri, progress);
	}

	@Override
	public final void updateItem(String uri, int progress, CacheState status)
	{
		if (cache != null)
			cache.updateItem(uri, progress, status);
	}

	@Override
	public final void setFilePath(String uri, String path)
	{
		if (cache != null)
			cache.setFilePath(uri, path);
	}

	/**
	 * Called by the downloader receiver after the entry has been marked DOWNLOADED.
	 */
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
	{
		Intent intent = new Intent();
		intent.setAction("net.mireria.freequran.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mireria.freequran.extra.FROM_URI", fromUri);
        intent.putExtra("net.mireria.freequran.extra.TO_PATH", toPath);
        intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	@Override
	public final void setStatus(String uri, CacheState status)
	{
		if (cache != null)
			cache.setStatus(uri, status);
	}

	@Override
	public final void setAvailable(String uri, boolean available)
	{
		if (cache != null)
			cache.setAvailable(uri, available);
	}

	@Override
	public final void setListener(AudioCacheListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Queues a download of the given URI into the audio cache, unless it is already cached
	 * (and its file exists) and overwrite is false.
	 * 
	 * @param fromUri The uri to load data from.
	 * @param overwrite if true, an already cached file is downloaded again.
	 * @param autoplay Indicates that the file should be played immediately when the download finishes.
	 * @return true if the file is already in the cache or the download request was queued, otherwise false.
	 */
	public final boolean download(String fromUri, boolean overwrite, final boolean autoplay)
    {
		if (cache == null || fromUri == null || fromUri.length() == 0)
		{
			return false;
		}
		else
		{
			if (!overwrite && cache.isCached(fromUri))
	        {
	        	// A cached entry counts only if its file still exists; otherwise it falls through
	        	// and is downloaded again.
	        	String path = cache.getFilePath(fromUri);
	        	if (new File(path).exists())
	        	{
		        	// Marks the entry READY and answers at once with ALREADY_IN_CACHE, carrying
		        	// the existing path and the autoplay flag in the same extras a finished
		        	// download uses.
		        	cache.setStatus(fromUri, CacheState.READY);
		    		Intent intent = new Intent();
		    		intent.setAction("net.mireria.freequran.AudioCache.broadcast.ALREADY_IN_CACHE");
		            intent.addCategory(Intent.CATEGORY_DEFAULT);
		            intent.putExtra("net.mireria.freequran.extra.FROM_URI", fromUri);
		            intent.putExtra("net.mireria.freequran.extra.TO_PATH", path);
		            intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", autoplay);
		            sendBroadcast(intent);
		    		return true;
	        	}
	        }
	
			// Without storage the method returns false, and the entry's status is left as it was.
			if (Preferences.isStorageAvailable())
			{
				// QUEUED is set here; the downloader receiver moves the entry to DOWNLOADING when
				// FileDownloader reports it has started.
				cache.setStatus(fromUri, CacheState.QUEUED);
				new File(cache.getCacheDirPath()).mkdirs();

				// A new path is generated and stored before the request is sent, so the entry and
				// the TO_PATH extra name the same file.
				String path = cache.generatePath(fromUri);
    			cache.setFilePath(fromUri, path);
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("net.mireria.freequran.extra.FROM_URI", fromUri);
		    	intent.putExtra("net.mireria.freequran.extra.TO_PATH", cache.getFilePath(fromUri));
		    	intent.putExtra("net.mireria.freequran.extra.ACCEPT_HEADER", "audio/*");
		    	intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", autoplay);
		    	intent.putExtra("net.mireria.freequran.extra.OVERWRITE", false);
		
		    	ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		    	unacceptableMimeTypes.add("text/html");
		    	intent.putStringArrayListExtra("net.mireria.freequran.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
				startService(intent);
				return true;
			}
			else
				return false;
		}
    }

	/**
	 * All three error broadcasts share the ERROR action, so listeners tell them apart by their
	 * extras; this one sends an empty FILE extra and no message.
	 */
	final void broadcastError()
	{
		Intent intent = new Intent();
		intent.setAction("net.mireria.freequran.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mireria.freequran.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("net.mireria.freequran.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mireria.freequran.extra.FROM_URI", fromUri);
        intent.putExtra("net.mireria.freequran.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	/**
	 * The status is sent as its enum name, so a receiver can rebuild it with CacheState.valueOf.
	 */
	final void broadcastStatusChange(String fileUri, CacheState status)
	{
		Intent intent = new Intent();
		intent.setAction("net.mireria.freequran.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mireria.freequran.extra.STATUS", status.name());
        intent.putExtra("net.mireria.freequran.extra.FILE", fileUri);
		sendBroadcast(intent);
	}

	@Override
	public final boolean contains(String fileUri)
	{
		return cache != null ? cache.contains(fileUri) : false;
	}

	final void broadcastDeleted(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("net.mireria.freequran.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mireria.freequran.extra.FROM_URI", fromUri);
        intent.putExtra("net.mireria.freequran.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	/**
	 * Cancels a running download for the given URI.
	 * 
	 * @param fromUri The uri of the file that is downloaded.
	 */
	public final void cancelDownload(String fromUri)
	{
		// Only an entry whose status is DOWNLOADING is cancelled; for QUEUED or any other status
		// the call does nothing.
		if (cache != null && fromUri != null && fromUri.length() > 0)
		{
			CacheState status = cache.getStatus(fromUri);
			if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING)
			{
				// allow the FileDownloader class to cancel the download
				Intent intent = new Intent("net.mireria.freequran.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
		    	intent.putExtra("net.mireria.freequran.extra.FROM_URI", fromUri);
				// The cancel goes to FileDownloader as a command. Its CANCELLED reply then sets
				// the entry's status through the downloader receiver.
				startService(intent);
			}
		}
	}

	@Override
	public final boolean isCached(String fromUri)
	{
		return cache != null ? cache.isCached(fromUri) : false;
	}

	/**
	 * Deletes a file from the cache.
	 * 
	 * @param fromUri The uri of the file that was downloaded.
	 */
	public final boolean deleteCachedFile(String fromUri) 
	{
		// Returns false without any change when there is no cache, the URI is empty, storage is
		// unavailable or the entry is not cached.
		if (cache == null || fromUri == null || fromUri.length() == 0 || !Preferences.isStorageAvailable() || !cache.isCached(fromUri))
		{
			return false;
		}
		else
		{
			String path = cache.getFilePath(fromUri);
			if (path != null && path.length() > 0)
			{
				// Deletion runs in FileDeleteTask and reports through DeleteCallback, so true
				// means only that the request was accepted.
				if (new File(path).exists())
					new FileDeleteTask(new DeleteCallback(this, fromUri, path)).execute(path);
				else
				{
					// When the file is already gone, the entry is just marked unavailable and
					// READY.
					cache.setAvailable(fromUri, false);
					cache.setStatus(fromUri, CacheState.READY);
				}
			}
			// An empty stored path also returns true, without changing anything.
			return true;
		}
	}

	@Override
	public final CacheState getStatus(String fromUri)
	{
		return cache != null ? cache.getStatus(fromUri) : CacheState.NONE;
	}

	/**
	 * Same ERROR action as broadcastError, but it also carries the message and the file URI.
	 */
	final void broadcastErrorMessage(String fileUri, String errorMessage)
	{
		Intent intent = new Intent();
		intent.setAction("net.mireria.freequran.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mireria.freequran.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("net.mireria.freequran.extra.FILE", fileUri);
		sendBroadcast(intent);
	}

	@Override
	public final String getFilePath(String uri)
	{
		return cache != null ? cache.getFilePath(uri) : "";
	}

	@Override
	public final String getFileName(String uri)
	{
		return cache != null ? cache.getFileName(uri) : "";
	}

	@Override
	public final String generatePath(String uri) 
	{
		return cache != null ? cache.generatePath(uri) : "";
	}

	final void broadcastSaved(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("net.mireria.freequran.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mireria.freequran.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	/**
	 * Starts AudioCacheLoader and records the name in loadingFile; the loaded map arrives later
	 * through the loader receiver. A request for the file already loading is ignored.
	 */
	final void loadCache(String fileName)
	{
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFile))
		{
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("net.mireria.freequran.extra.FILENAME", fileName);
			loading = true;
			loadingFile = fileName;
			startService(intent);
			// Clears a pending switch to this file, so the saver receiver does not start the same
			// load a second time.
			if (fileName.equals(nextFile))
				nextFile = "";
		}
	}

	final void broadcastLoaded(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("net.mireria.freequran.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mireria.freequran.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}
	
	/**
	 * Example: with A loaded, requestLoad(B) sets nextFile to B and saves A; when SAVED for A
	 * arrives, the saver receiver calls loadCache(B). With nothing loaded, B is loaded directly.
	 * Requesting A again clears any pending switch.
	 */
	public final void requestLoad(String fileName)
	{
		if (fileName != null && fileName.length() > 0)
		{
			if (loadedFile == null || loadedFile.length() == 0)
			{
				loadCache(fileName);
			}
			else if (!fileName.equals(loadedFile))
			{
				nextFile = fileName;
				// this will take care of loading the next cache when the current one is saved
				saveCache(loadedFile);
			}
			else
				nextFile = "";
		}
	}
	
	final void broadcastCancelled(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("net.mireria.freequran.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mireria.freequran.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	/**
	 * The downloader receiver passes an error message here, and it is sent in the FILE extra.
	 */
	final void broadcastErrorFile(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("net.mireria.freequran.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mireria.freequran.extra.FILE", fileName);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind when clients bind again later.
		return true;
	}
	
    @Override
    public void onCreate() 
    {
    	// A missing map or AudioCacheMap.EMPTY is swapped for a new map before the service's
    	// listener is attached.
    	if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();

		cache.setListener(new ServiceCacheListener(this));
		
		if (downloaderReceiver == null)
		{
	        IntentFilter filters = new IntentFilter("net.mireria.freequran.FileDownloader.broadcast.DOWNLOADED");
	        filters.addAction("net.mireria.freequran.FileDownloader.broadcast.DOWNLOADING");
	        filters.addAction("net.mireria.freequran.FileDownloader.broadcast.CANCELLED");
	        filters.addAction("net.mireria.freequran.FileDownloader.broadcast.ERROR");
	        filters.addCategory(Intent.CATEGORY_DEFAULT);
	        downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
	            registerAppReceiver(downloaderReceiver, filters);
		}
		if (saverReceiver == null)
		{
	        IntentFilter filters = new IntentFilter("net.mireria.freequran.AudioCacheSaver.broadcast.SAVED");
	        filters.addAction("net.mireria.freequran.AudioCacheSaver.broadcast.CANCELLED");
	        filters.addAction("net.mireria.freequran.AudioCacheSaver.broadcast.ERROR");
	        filters.addCategory(Intent.CATEGORY_DEFAULT);
	        saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null)
			{
	            registerAppReceiver(saverReceiver, filters);
	    		// The save and load state is reset when each receiver is registered, so no stale
	    		// name can block saveCache or loadCache.
	    		saving = false;
	    		savingFile = "";
			}
		}
		if (loaderReceiver == null)
		{
	        IntentFilter filters = new IntentFilter("net.mireria.freequran.AudioCacheLoader.broadcast.LOADED");
	        filters.addAction("net.mireria.freequran.AudioCacheLoader.broadcast.CANCELLED");
	        filters.addAction("net.mireria.freequran.AudioCacheLoader.broadcast.ERROR");
	        filters.addCategory(Intent.CATEGORY_DEFAULT);
	        loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null)
			{
	            registerAppReceiver(loaderReceiver, filters);
	    		loading = false;
	    		loadingFile = "";
			}
		}
    }
    
    @Override
    public void onDestroy() 
    {
		// Unregisters the receivers and resets the flags before the final save. Clearing
		// savingFile lets that save start even when another save was in flight.
		if (downloaderReceiver != null)
		{
            unregisterReceiver(downloaderReceiver);
    		downloaderReceiver = null;
		}
		if (saverReceiver != null)
		{
            unregisterReceiver(saverReceiver);
    		saverReceiver = null;
    		saving = false;
    		savingFile = "";
		}
		if (loaderReceiver != null)
		{
            unregisterReceiver(loaderReceiver);
    		loaderReceiver = null;
    		loading = false;
    		loadingFile = "";
		}
		// Does nothing if no file was ever loaded, because saveCache skips empty names.
		saveCache(loadedFile);
		if (cache != null)
			cache.setListener(null);
    	cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        String action = intent.getAction();
        if (action.equals("net.mireria.freequran.AudioCache.action.START"))
        { }
        else if (action.equals("net.mireria.freequran.AudioCache.action.SAVE_CACHE"))
        {
        	String fileName = intent.getStringExtra("net.mireria.freequran.extra.FILENAME");
			// Missing or empty names fall back to the default cache file; the LOAD_CACHE branch
			// below does the same.
			if (fileName == null || fileName.length() == 0)
				fileName = "net.mireria.freequran_cache.dat";
			saveCache(fileName);
        }
        else if (action.equals("net.mireria.freequran.AudioCache.action.LOAD_CACHE"))
        {
        	String fileName = intent.getStringExtra("net.mireria.freequran.extra.FILENAME");
			if (fileName == null || fileName.length() == 0)
				fileName = "net.mireria.freequran_cache.dat";
			loadCache(fileName);
        }
        else if (action.equals("net.mireria.freequran.AudioCache.action.SET_ITEM"))
        { }
        else if (action.equals("net.mireria.freequran.AudioCache.action.DOWNLOAD"))
        { 
        	download(intent.getStringExtra("net.mireria.freequran.extra.FROM_URI"), 
				intent.getBooleanExtra("net.mireria.freequran.extra.OVERWRITE", false), 
				intent.getBooleanExtra("net.mireria.freequran.extra.AUTOPLAY", false));
        }
        else if (action.equals("net.mireria.freequran.AudioCache.action.DELETE"))
        { 
        	deleteCachedFile(intent.getStringExtra("net.mireria.freequran.extra.FROM_URI"));
        }
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed unless a new command is sent.
        return START_NOT_STICKY;
    }
}
