/*
 * Runs a background service that loads, expands and saves playlists and keeps the result in a
 * static currentPlaylist that every instance and caller shares. onHandleIntent takes each LOAD,
 * EXPAND or SAVE intent on the worker thread: loads go through loadPlaylist and PlaylistFile,
 * expansions build a new playlist from the current one plus string-array resources with
 * PlaylistExpander, and saves go through savePlaylist. CANCEL is handled earlier, on the main
 * thread, in onStartCommand, which sets the cancelled flag and cancels the live storage and
 * expander objects that the worker checks after each blocking step. Every step records a
 * CacheError through setStatus before it broadcasts, because broadcastError and the static is...
 * helpers read that stored value.
 */
package net.mireria.freequran;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread and reports
 * each outcome by broadcast. The status of the last step is also stored in SharedPreferences, so
 * other components can query it through the static is... helpers.
 */
public class Audio149121_PlaylistManager extends IntentService
{
	// Intent actions and extras
	public static final String ACTION_LOAD = "net.mireria.freequran.Audio149121.PlaylistManager.action.LOAD";
	/**
	 * Acted on only in onStartCommand; the queued copy that reaches onHandleIntent does nothing.
	 */
	public static final String ACTION_CANCEL = "net.mireria.freequran.Audio149121.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "net.mireria.freequran.Audio149121.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "net.mireria.freequran.Audio149121.PlaylistManager.action.SAVE";
	/**
	 * Read with getLongExtra, so senders must put a long; an int extra under this key is not found
	 * and DEFAULT_MAX_AGE applies.
	 */
	public static final String EXTRA_MAX_AGE = "net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Used as input for load, save and expand output, and echoed back in the loaded, saved and
	 * error broadcasts.
	 */
	public static final String EXTRA_FILENAME = "net.mireria.freequran.PlaylistManager.extra.FILENAME";
	/**
	 * Carries the CacheError name as a String, so receivers can turn it back into the enum with
	 * valueOf.
	 */
	public static final String EXTRA_STATUS = "net.mireria.freequran.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "net.mireria.freequran.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Boolean, false by default; the expand branch ignores it when the filename extra is an empty
	 * string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Resource-representing extras
	public static final String EXTRA_FILES_RES_ID = "net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Like the other resource extras, read with getIntExtra and a default of 0.
	 */
	public static final String EXTRA_TITLES_RES_ID = "net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	// Default: 1 day in milliseconds
	public static final long DEFAULT_MAX_AGE = 86400000;

	// Broadcast intent actions
	public static final String ACTION_PLAYLIST_LOADED = "net.mireria.freequran.Audio149121.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "net.mireria.freequran.Audio149121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = "net.mireria.freequran.Audio149121.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED = "net.mireria.freequran.Audio149121.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Sent for every failure and cancel; the cause is in EXTRA_STATUS, plus the filename or
	 * playlist id when known.
	 */
	public static final String ACTION_PLAYLIST_ERROR = "net.mireria.freequran.Audio149121.PlaylistManager.broadcast.ERROR";

	// SharedPreferences keys
	public static final String SHARED_PREFERENCES = "net.mireria.freequran.Audio149121.PlaylistManager";
	/**
	 * Key under which setStatus stores CacheError.name() and readStatus reads it back.
	 */
	public static final String SHARED_PREF_STATUS = "STATUS";
	
	// Static current playlist
	private static Playlist currentPlaylist = null;
	
	// Storage, to read, write, and write-cancel
	private volatile PlaylistFile storage;
	
	// Expander instance to perform playlist-expansions with cancellation
	private volatile PlaylistExpander expander;
	
	/**
	 * Set on the main thread by ACTION_CANCEL. It is volatile so the worker thread sees it between
	 * steps.
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * Holds the last value passed to setStatus. broadcastError reads it, so set the status before
	 * broadcasting.
	 */
	private volatile CacheError status = CacheError.UNKNOWN;

	public Audio149121_PlaylistManager()
	{
		// The name is passed to IntentService, which uses it for its worker thread.
		super("Audio149121_PlaylistManager");
	}
	
	
	/**
	 * Returns the playlist shared by all instances; only the worker thread's LOAD and EXPAND
	 * handling and setCurrentPlaylist replace it.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when the read succeeds and the file is no older than maxAgeMillis.
	 * Otherwise it returns null and the status says why: STALE, NOT_FOUND or ERROR_LOADING. A
	 * cancelled or failed read that throws nothing gives ERROR_LOADING too; the caller reports a
	 * cancel as CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist pl = null;
		// Assigned to the field before open, so a cancel arriving on the main thread can mark this
		// particular read as cancelled.
		storage = new PlaylistFile();
		
		if (storage != null)
		{
			try
			{
				// Taken before reading, so the age is measured from when the load started, not
				// from after a slow read.
				long loadedAtMillis = System.currentTimeMillis();
				
				storage.open(Audio149121_PlaylistManager.this, filename);
				
				if ( ! storage.isCancelled() && ! storage.hasFailed())
				{
					long ageMillis = loadedAtMillis - storage.lastModified;
					// A maxAgeMillis of zero or less turns the age check off. A negative age,
					// meaning a save time later than now, counts as stale. Example: with the
					// default 86400000 (24 h), a file saved 25 h ago has age 90000000 and is
					// rejected.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
					{
						setStatus(CacheError.STALE);
					}
					else
					{
						// readPlaylist may still throw IOException, which leaves pl null and sets
						// ERROR_LOADING below.
						pl = storage.readPlaylist(Audio149121_PlaylistManager.this);
						setStatus(CacheError.FRESH);
					}
				}
				else
					setStatus(CacheError.ERROR_LOADING);
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first to give NOT_FOUND instead of ERROR_LOADING.
				setStatus(CacheError.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(CacheError.ERROR_LOADING);
			}
		}

		return pl;
	}
	

	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	static CacheError readStatus(ContextWrapper ctxWrappr)
	{
		CacheError retVal = CacheError.UNKNOWN;
		
		// Reads the same private preferences file that setStatus writes, so any component with a
		// context sees the last status set by the service.
		SharedPreferences sp = ctxWrappr.getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		if (sp != null)
		{
			if (sp.contains(SHARED_PREF_STATUS))
			{
				String statusStr = sp.getString(SHARED_PREF_STATUS, CacheError.UNKNOWN.name());
				// setStatus only ever stores name(), so a stored value maps back to the same
				// constant.
				retVal = CacheError.valueOf(statusStr);
			}
		}
		
		return retVal;
	}
	

	@Override
	public void onCreate()
	{
		super.onCreate();
	}


	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the running job
	 * instead of waiting behind it. The cancel intent is still passed to super and later reaches
	 * the empty branch in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				
				// Sets the storage object's state directly, so a read or write in progress on the
				// worker thread can see the cancel.
				if (storage != null)
					storage.state = CancelState.CANCELLED;
				
				if (expander != null)
					expander.cancel();
				
				// Stopping leads to onDestroy, which also cancels any expansion still pending or
				// running.
				stopSelf();
			}
		}
		
		// Queues the intent, including CANCEL, for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy()
	{
		// A running read or write is cancelled only when the status is not SAVING, so a save in
		// progress is not interrupted.
		if (status != CacheError.SAVING && storage != null)
			if (storage.isReading() || storage.isWriting())
				storage.state = CancelState.CANCELLED;
		
		// Cancelled only while pending or running, so a finished expander is left alone.
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	

	static boolean isExpanding(ContextWrapper ctxWrappr)
	{
		// Reads the stored status, not this instance's field, so it works from components that
		// hold no reference to the service.
		return readStatus(ctxWrappr) == CacheError.EXPANDING;
	}
	

	static boolean isLoadingOrExpanding(ContextWrapper ctxWrappr)
	{
		CacheError status = readStatus(ctxWrappr);
		
		return status == CacheError.LOADING || status == CacheError.EXPANDING;
	}


	static boolean isSavingOrExpanding(ContextWrapper ctxWrappr)
	{
		CacheError status = readStatus(ctxWrappr);
		
		return status == CacheError.SAVING || status == CacheError.EXPANDING;
	}

	
	/**
	 * commit writes the status synchronously, so it is stored before the broadcast that usually
	 * follows.
	 */
	private void setStatus(CacheError s)
	{
		// The field is updated before the preferences, so broadcastError on the same thread sees
		// the new value even if no preferences are returned.
		status = s;
		
		SharedPreferences sp = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null)
			{
				spe.putString(SHARED_PREF_STATUS, status.name());
				spe.commit();
			}
		}
	}
	
	
	/**
	 * Any null playlist, null or empty filename, or IOException ends in ERROR_SAVING and an error
	 * broadcast carrying the filename. PLAYLIST_SAVED is sent only after write returns.
	 */
	private void savePlaylist(final Playlist pl, final String filename)
	{
		if (pl != null && filename != null && !"".equals(filename))
		{
			setStatus(CacheError.SAVING);
			// A new PlaylistFile wrapping pl replaces the field; onDestroy leaves it running
			// because the status is SAVING at this point.
			storage = new PlaylistFile(pl);
			
			if (storage != null)
			{
				try
				{
					storage.write(Audio149121_PlaylistManager.this, filename);
					setStatus(CacheError.SAVED);
					
					Intent saved = new Intent();
					saved.setAction(ACTION_PLAYLIST_SAVED);
					saved.addCategory(Intent.CATEGORY_DEFAULT);
					saved.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(saved);
					
					// Returning here skips the shared ERROR_SAVING path below.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Reached for an invalid playlist or filename and for a write that threw.
		setStatus(CacheError.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	/**
	 * Sends the current status, plus whichever of filename and playlist id is non-null.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		Intent error = new Intent();
		error.setAction(ACTION_PLAYLIST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			error.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(error);
	}
	
	
	/**
	 * Lets other components set the playlist that the next SAVE or EXPAND works on.
	 */
	static void setCurrentPlaylist(Playlist pl)
	{
		currentPlaylist = pl;
	}
	

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Stored before the read, so isLoadingOrExpanding returns true for the whole load.
				setStatus(CacheError.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);	// Default: 1 day in (long) milliseconds
				
				if (filename != null && ! "".equals(filename))
				{
					// Cancellation can come from the flag, the storage or the expander, any of
					// which onStartCommand may set during the load. A cancelled load reports
					// CANCELLED_LOADING even if a playlist was read.
					final Playlist loadedPl = loadPlaylist(filename, maxAgeMillis);

					// If not cancelled yet
					if ( ! cancelled && (storage == null || ! storage.isCancelled()) && (expander == null || ! expander.isCancelled()))
					{
						// currentPlaylist is replaced only on success. A NOT_LOADED result keeps
						// the previous playlist.
						if (loadedPl != null)
						{
							if (loadedPl != null)
							{
								// Playlist loaded successfully
								Intent pll = new Intent();
								pll.setAction(ACTION_PLAYLIST_LOADED);
								pll.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Set static reference
								currentPlaylist = loadedPl;
								
								pll.putExtra(EXTRA_FILENAME, filename);
								
								sendBroadcast(pll);
							}
						}
						else
						{
							Intent pnl = new Intent();
							pnl.setAction(ACTION_PLAYLIST_NOT_LOADED);
							pnl.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Carries STALE, NOT_FOUND or ERROR_LOADING, which tells receivers
							// whether a reload makes sense.
							pnl.putExtra(EXTRA_STATUS, status.name());	// (status set in earlier calls to loadPlaylist)
							pnl.putExtra(EXTRA_FILENAME, filename);	// ... but still not set to current playlist
							
							sendBroadcast(pnl);
						}
					}
					else
					{
						// Playlist not loaded because loading was cancelled
						setStatus(CacheError.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// A null or empty filename never reaches loadPlaylist.
					setStatus(CacheError.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// (see also onStartCommand)
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Stored before the base playlist is checked, so isExpanding is true even for a
				// request that fails at once.
				setStatus(CacheError.EXPANDING);
				Playlist pl = null;
				// Expanding requires a loaded base playlist
				final Playlist basePlaylist = currentPlaylist;
				
				// The base is read once from the static field, so a concurrent setCurrentPlaylist
				// cannot swap it mid-expansion. With no base, nothing is built and ERROR_EXPANDING
				// is sent.
				if (basePlaylist != null)
				{
					// Kept so the error broadcasts after the build can still name the base
					// playlist.
					final String plId = basePlaylist.getId();

					// (otherwise 0 if not set)
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String outFilename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename still lets savePlaylist
					// run, which then reports ERROR_SAVING.
					final boolean doSave = ("".equals(outFilename)) ? false
															: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before this point stops the request before any
					// resources are read.
					if (cancelled)
					{
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					}
					else if (basePlaylist != null)	// (redundant, but common-sense)
					{
						final android.content.res.Resources resources = getResources();
						if (resources != null)
						{
							// Assigned to the field before the build, so onStartCommand or
							// onDestroy can cancel this expansion while it runs.
							expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getTitle());
							
							if (expander != null)
							{
								// Each of the four ids must name a string-array resource.
								final String[] filesArray = resources.getStringArray(filesResId);
								final String[] titlesArray = resources.getStringArray(titlesResId);
								final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
								final String[] trackTypesArray = resources.getStringArray(trackTypesResId);
								
								// The new playlist keeps the base id and title from the
								// constructor and copies description, author, language and cover
								// art; only the tracks come from the four resource arrays.
								pl = expander.setDescription(basePlaylist.getDescription())
												.setAuthor(basePlaylist.getAuthor())
												.setLanguage(basePlaylist.getLanguage())
												.setCoverArt(basePlaylist.getCoverArt())
												.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
												.build();
							}
						}
					}
				
					// Checked after build, so a cancel that arrived during the build discards the
					// result even when build returned a playlist.
					if (expander != null && expander.isCancelled())
					{
						// The expanded playlist was not used, since the task was cancelled
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, plId);
					}
					else
					{
						// The EXPANDED broadcast goes out before any save. A later save failure
						// sends a separate error and leaves the expanded playlist as current.
						if (pl != null)
						{
							setStatus(CacheError.EXPANDED);
							
							if (pl != null)	// (redundant)
							{
								// Playlist expanded successfully
								Intent pll = new Intent();
								pll.setAction(ACTION_PLAYLIST_EXPANDED);
								pll.addCategory(Intent.CATEGORY_DEFAULT);

								// Set static reference
								currentPlaylist = pl;
								
								// The id comes from the built playlist, which the constructor call
								// gave the base id.
								pll.putExtra(EXTRA_PLAYLIST_ID, pl.getId());

								sendBroadcast(pll);
							}
							
							// Save after broadcasting the playlist?
							if (doSave)
								savePlaylist(pl, outFilename);
						}
						else
						{
							// build returned null, or no resources were available.
							setStatus(CacheError.ERROR_EXPANDING);
							broadcastError(null, plId);
						}
					}
				}
				else
				{
					setStatus(CacheError.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Set again inside savePlaylist for a valid playlist; setting it here marks the
				// request as busy before the current playlist is read.
				setStatus(CacheError.SAVING);
				
				// Saves whatever playlist is current, loaded or expanded. A null playlist gives
				// ERROR_SAVING.
				final Playlist pl = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(pl, filename);
			}
		}
	}
}
