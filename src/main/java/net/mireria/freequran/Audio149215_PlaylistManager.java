/*
 * Runs playlist work on a background worker: it loads a cached playlist file with an age check,
 * expands the current playlist with tracks taken from string-array resources, and saves it to a
 * file. Requests arrive as intents. A cancel is handled at once in onStartCommand on the main
 * thread, while load, expand and save run one at a time in onHandleIntent. Each step records its
 * status both in a field and in shared preferences, and the static query methods read that status
 * from other components. Results go out as broadcasts, and the loaded or expanded playlist is kept
 * in a static field shared with callers.
 */
package net.mireria.freequran;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio149215_PlaylistManager extends IntentService
{
	/**
	 * Returns the status that setStatus last wrote to the same preferences file, or UNKNOWN if
	 * none was ever written; a stored name that is not a CacheError constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static CacheError readStatus(ContextWrapper context)
	{
		CacheError result = CacheError.UNKNOWN;
		
		SharedPreferences sharedPreferences =
			context.getSharedPreferences("net.mireria.freequran.Audio149215.PlaylistManager", Context.MODE_PRIVATE);
		
		if ((sharedPreferences != null) && sharedPreferences.contains("STATUS"))
		{
			String statusValue =
				sharedPreferences.getString("STATUS", CacheError.UNKNOWN.name());
			
			result = CacheError.valueOf(statusValue);
		}
		
		return result;
	}
	
	/**
	 * Judged only by the persisted status, so it reflects the last step the worker recorded rather
	 * than whether a thread is actually running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		CacheError result = readStatus(context);
		return ((result == CacheError.LOADING) ||
				(result == CacheError.EXPANDING));
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == CacheError.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		CacheError result = readStatus(context);
		return ((result == CacheError.SAVING) ||
				(result == CacheError.EXPANDING));
	}
	
	/**
	 * The playlist is static, so it outlives the service instance; load and expand replace it,
	 * while expand and save read it.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * The name passed to IntentService labels its worker thread.
	 */
	public Audio149215_PlaylistManager()
	{
		super("Audio149215_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while
	 * onHandleIntent is still busy: it sets the flag, marks any open file and any expander as
	 * cancelled, and asks the service to stop. The cancel intent is still passed on and queued.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startID)
	{
		if ((intent != null) &&
			ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			
			if (store != null)
			{
				store.state = CancelState.CANCELLED;
			}
			
			if (expander != null)
			{
				expander.cancel();
			}
			
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startID);
	}
	
	@Override
	public void onDestroy()
	{
		// A read or write is cancelled only when the status is not SAVING, so a save in progress
		// is left to finish; a running or pending expansion is always cancelled.
		if ((status != CacheError.SAVING) &&
			(store != null) &&
			(store.isReading() || store.isWriting()))
		{
			store.state = CancelState.CANCELLED;
		}
		
		if ((expander != null) &&
			(expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Dispatches by action on the worker thread; requests run one after another, so only
	 * onStartCommand and onDestroy touch the shared fields at the same time, which is why they are
	 * volatile.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent)
	{
		if (workIntent != null)
		{
			final String action = workIntent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// Recorded before any work so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(CacheError.LOADING);
				
				final String filename =
					workIntent.getStringExtra(EXTRA_FILENAME);
				
				// Without the extra, the default of one day applies; a value of zero or less turns
				// the age check off.
				final long maxAgeMilliseconds =
					workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS,
									  DEFAULT_MAX_AGE_MILLISECONDS);
				
				if ((filename != null) && !"".equals(filename))
				{
					Playlist playlist =
						loadPlaylist(filename,
									 maxAgeMilliseconds);
					
					// A cancel may arrive during loadPlaylist, so the flag and both workers are
					// checked after it returns; any one of them turns the outcome into
					// CANCELLED_LOADING even if a playlist was read.
					if (!cancelled &&
						((store == null) || !store.isCancelled()) &&
						((expander == null) || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent intent = new Intent();
								
								intent.setAction(BROADCAST_PLAYLIST_LOADED);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Stored before broadcasting so receivers that call
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
								
								intent.putExtra(EXTRA_FILENAME, filename);
								
								sendBroadcast(intent);
							}
						}
						else
						{
							Intent intent = new Intent();
							
							intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Carries whatever status loadPlaylist left. That is STALE, NOT_FOUND
							// or ERROR_LOADING, or FRESH when the read gave null.
							intent.putExtra(EXTRA_STATUS, status.name());
							intent.putExtra(EXTRA_FILENAME, filename);
							
							sendBroadcast(intent);
						}
					}
					else
					{
						setStatus(CacheError.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// A null or empty filename never reaches loadPlaylist; when it was null the
					// error broadcast has no filename extra.
					setStatus(CacheError.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(CacheError.EXPANDING);
				
				// Expansion works on the playlist held from an earlier load or setCurrentPlaylist;
				// with none held it ends in ERROR_EXPANDING and an error broadcast carrying only
				// the status.
				Playlist unexpandedPlaylist = currentPlaylist;
				
				if (unexpandedPlaylist != null)
				{
					Playlist expandedPlaylist = null;
					
					String unexpandedPlaylistID = unexpandedPlaylist.getId();
					
					// Each resource ID defaults to 0 and is passed to getStringArray unchanged, so
					// callers must supply all four.
					final int filesResourceID =
						workIntent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
					
					final int titlesResourceID =
						workIntent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
					
					final int descriptionsResourceID =
						workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
					
					final int typesResourceID =
						workIntent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
					
					final String filename =
						workIntent.getStringExtra(EXTRA_FILENAME);
					
					// A missing filename passes this check, so with the save flag set the save
					// still runs and then fails in savePlaylist with ERROR_SAVING.
					final boolean saveAfterExpanding =
						(!"".equals(filename) &&
						 workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// A cancel that arrived before this point ends the request without building
					// anything.
					if (cancelled)
					{
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					}
					else
					{
						if (unexpandedPlaylist != null)
						{
							Resources resources = getResources();
							
							if (resources != null)
							{
								// Stored in the field before building so a cancel from
								// onStartCommand can reach the expander while build runs.
								expander = new PlaylistExpander(unexpandedPlaylist.getId(),
																unexpandedPlaylist.getTitle());
								
								if (expander != null)
								{
									String[] playlistFiles =
										resources.getStringArray(filesResourceID);
									
									String[] playlistTitles =
										resources.getStringArray(titlesResourceID);
									
									String[] playlistDescriptions =
										resources.getStringArray(descriptionsResourceID);
									
									String[] trackTypes =
										resources.getStringArray(typesResourceID);
									
									expandedPlaylist =
										expander.setDescription(unexpandedPlaylist.getDescription())
											.setAuthor(unexpandedPlaylist.getAuthor())
											.setLanguage(unexpandedPlaylist.getLanguage())
											.setCoverArt(unexpandedPlaylist.getCoverArt())
											.addTracks(playlistFiles,
													   playlistTitles,
													   playlistDescriptions,
													   trackTypes)
											.build();
								}
							}
						}
					}
					
					// Checked before the result, so a cancelled expansion is reported as cancelled
					// whatever build returned.
					if ((expander != null) && expander.isCancelled())
					{
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistID);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(CacheError.EXPANDED);
						
						if (expandedPlaylist != null)
						{
							Intent intent = new Intent();
							
							intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = expandedPlaylist;
							
							intent.putExtra(EXTRA_PLAYLIST_ID,
											expandedPlaylist.getId());
							
							sendBroadcast(intent);
						}
						
						// The save runs after the EXPANDED broadcast, so receivers hear of the
						// expansion before the status moves to SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(CacheError.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistID);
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
				setStatus(CacheError.SAVING);
				
				String filename =
					workIntent.getStringExtra(EXTRA_FILENAME);
				
				// Saves whatever playlist is currently held; with none held or no filename, the
				// outcome is ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Set in onStartCommand above.
			}
		}
	}
	
	/**
	 * Reads the status field, so callers set the failure status first; filename and playlist ID
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String unexpandedPlaylistID)
	{
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (unexpandedPlaylistID != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, unexpandedPlaylistID);
		}
		
		sendBroadcast(intent);
	}
	
	/**
	 * Opens the file, then reads it only if its age is within the limit. Example: with the
	 * 86400000 ms limit, a file modified 90000000 ms ago gives STALE and null, one modified
	 * 3600000 ms ago is read and gives FRESH, and a timestamp in the future gives a negative age,
	 * also STALE. FileNotFoundException gives NOT_FOUND; other IO failures or a cancelled or
	 * failed open give ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
	{
		Playlist result = null;
		long fileSavedAt = 0L;
		// Kept in the field so onStartCommand and onDestroy can cancel it mid-read.
		store = new PlaylistFile();
		
		if (store != null)
		{
			try
			{
				final long currentTime = System.currentTimeMillis();
				
				store.open(this, filename);
				
				if (!store.isCancelled() && !store.hasFailed())
				{
					fileSavedAt = store.lastModified;
					
					long ageMilliseconds = (currentTime - fileSavedAt);
					
					// A maximum age of zero or less means the file never goes stale.
					if ((maxAgeMilliseconds > 0L) &&
						((ageMilliseconds < 0L) ||
						 (ageMilliseconds > maxAgeMilliseconds)))
					{
						setStatus(CacheError.STALE);
					}
					else
					{
						result = store.readPlaylist(this);
						setStatus(CacheError.FRESH);
					}
				}
				else
				{
					setStatus(CacheError.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				result = null;
				setStatus(CacheError.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				result = null;
				setStatus(CacheError.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast; only a completed write broadcasts PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(CacheError.SAVING);
			
			// Held in the field while writing; onDestroy leaves it alone because the status is
			// SAVING.
			store = new PlaylistFile(playlist);
			
			if (store == null)
			{
				return;
			}
			
			try
			{
				store.write(this, filename);
				setStatus(CacheError.SAVED);
				
				Intent intent = new Intent();
				
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				
				intent.putExtra(EXTRA_FILENAME, filename);
				
				sendBroadcast(intent);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		setStatus(CacheError.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the field and the preferences entry in step; commit writes synchronously, so
	 * readStatus sees the new value as soon as this returns.
	 */
	private void setStatus(CacheError newStatus)
	{
		status = newStatus;
		
		SharedPreferences sharedPreferences = getSharedPreferences("net.mireria.freequran.Audio149215.PlaylistManager", MODE_PRIVATE);
		
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	private static final String ACTION_LOAD =
		"net.mireria.freequran.Audio149215.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
		"net.mireria.freequran.Audio149215.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
		"net.mireria.freequran.Audio149215.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
		"net.mireria.freequran.Audio149215.PlaylistManager.action.CANCEL";
	
	private static final String BROADCAST_ERROR =
		"net.mireria.freequran.Audio149215.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED =
		"net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
		"net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
		"net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	private static final String EXTRA_FILENAME =
		"net.mireria.freequran.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS =
		"net.mireria.freequran.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
		"net.mireria.freequran.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECONDS =
		"net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RESOURCE_ID =
		"net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RESOURCE_ID =
		"net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID =
		"net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RESOURCE_ID =
		"net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		"net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * One day: 24 × 60 × 60 × 1000 ms.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECONDS = 86400000L;
	
	/**
	 * The file being read or written, replaced by each load or save; volatile because the main
	 * thread reads it while the worker writes it.
	 */
	private volatile PlaylistFile store;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a cancel request; nothing here clears it, so it holds for the rest of this instance's
	 * life.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the persisted status, used for broadcasts without rereading preferences.
	 */
	private volatile CacheError status = CacheError.UNKNOWN;
	private static Playlist currentPlaylist;
}
