/*
 * Runs playlist cache jobs on the IntentService worker thread: the intent's action chooses between
 * loading a playlist file under an age limit, expanding the in-memory playlist with tracks from
 * string-array resources, and saving it to a file. The result is kept in the static
 * currentPlaylist, so a load or expand supplies later expand and save requests. Each outcome is
 * announced by a broadcast that carries a status name, a file name or a playlist id. Every step
 * records its CacheError both in the status field and in private SharedPreferences, which the
 * static readStatus-based queries read from other components. A cancel intent is handled in
 * onStartCommand on the main thread, marking the current file and expander cancelled for the
 * worker to notice.
 */
package net.mireria.freequran;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio149196_PlaylistManager extends IntentService {

	/**
	 * These extra keys have no Audio149196 part, so receivers read the same keys from either
	 * manager; BC_FILENAME is the same string as EXTRA_FILENAME.
	 */
	private static final String BC_STATUS = "net.mireria.freequran.PlaylistManager.extra.STATUS";
	private static final String BC_FILENAME = "net.mireria.freequran.PlaylistManager.extra.FILENAME";
	private static final String BC_PLAYLIST_ID = "net.mireria.freequran.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * The request actions include this class's number, and onHandleIntent matches them exactly, so
	 * this service acts only on its own actions.
	 */
	private final static String ACTION_LOAD = "net.mireria.freequran.Audio149196.PlaylistManager.action.LOAD";
	private final static String ACTION_EXPAND = "net.mireria.freequran.Audio149196.PlaylistManager.action.EXPAND";
	private final static String ACTION_SAVE = "net.mireria.freequran.Audio149196.PlaylistManager.action.SAVE";
	private final static String ACTION_CANCEL = "net.mireria.freequran.Audio149196.PlaylistManager.action.CANCEL";
	private final static String EXTRA_FILENAME = "net.mireria.freequran.PlaylistManager.extra.FILENAME";
	/** Maximum age of the stored playlist, in milliseconds */
	private final static String EXTRA_MAX_AGE_MILLISECS = "net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = "net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private final static String EXTRA_FILES_RES_ID = "net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID = "net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID = "net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID = "net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Outcome broadcasts: LOADED and SAVED carry the file name, NOT_LOADED carries status and file
	 * name, ERROR carries status plus whichever of file name and playlist id is known, and
	 * EXPANDED carries the playlist id.
	 */
	private static final String BC_PLAYLIST_LOADED = "net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BC_PLAYLIST_SAVED = "net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BC_PLAYLIST_NOT_LOADED = "net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BC_ERROR = "net.mireria.freequran.Audio149196.PlaylistManager.broadcast.ERROR";
	private static final String BC_PLAYLIST_EXPANDED = "net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile; playlistFile and expander hold the latest job so a cancel can reach it.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value given to setStatus; broadcastError and the NOT_LOADED broadcast read
	 * it, so a status must be set before they build their intents.
	 */
	private volatile CacheError status = CacheError.UNKNOWN;
	/**
	 * Static, so the playlist outlives one service run and is shared by every instance in the
	 * process; load and expand replace it, and expand and save read it.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	
	
	/**
	 * Load playlist from file.
	 * 
	 * @param maxAgeInMillisecs
	 *            <p>
	 *            Maximum age in milliseconds. If greater than 0, playlist
	 *            should not be older than specified age.
	 *            </p>
	 *            <p>
	 *            If lesser than 1, such as 0 and -1, then no expiry.
	 *            </p>
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// The time is taken before open, so time spent opening the file is not counted in
				// its age.
				long timeCurrent = System.currentTimeMillis();
				playlistFile.open(this, filename);
				// A cancelled or failed load returns ERROR_LOADING. The caller reports a cancel as
				// CANCELLED_LOADING.
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					setStatus(CacheError.ERROR_LOADING);
					return null;
				} else {
					// Example: with the default 86400000 ms limit, a file modified 25 hours ago
					// gives age 90000000, above the limit, so status is STALE and null is returned
					// without parsing; a lastModified in the future gives a negative age, which is
					// also STALE.
					long age = timeCurrent - playlistFile.lastModified;
					if (maxAgeInMillisecs > 0
							&& (age < 0 || age > maxAgeInMillisecs)) {
						setStatus(CacheError.STALE);
					} else {
						// Parsing happens only for a fresh file; an IOException from readPlaylist
						// goes to the catch below and becomes ERROR_LOADING.
						playlist = playlistFile.readPlaylist(this);
						setStatus(CacheError.FRESH);
					}
				}

			} catch (FileNotFoundException e) {
				setStatus(CacheError.NOT_FOUND);
				playlist = null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(CacheError.ERROR_LOADING);
				playlist = null;
			}
		}
		return playlist;
	}

	/**
	 * Reads the status last committed by setStatus from this manager's own preferences file, so
	 * any component with a Context can query it; UNKNOWN is returned when nothing is stored, and
	 * Enum.valueOf throws if the stored text is not a CacheError name.
	 */
	static CacheError readStatus(ContextWrapper context) {
		CacheError result = CacheError.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"net.mireria.freequran.Audio149196.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String strStatus = prefs.getString("STATUS",
						CacheError.UNKNOWN.name());
				result = CacheError.valueOf(strStatus);
			}
		}
		return result;
	}

	/**
	 * Null arguments are left out of the intent, so receivers must treat a missing file name or
	 * playlist id as not applicable.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BC_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(BC_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(BC_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(BC_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio149196_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist and broadcasts SAVED with the file name; a null playlist, a null or
	 * empty name, or an IOException falls through to ERROR_SAVING and an error broadcast carrying
	 * the name as given.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave != null && filename != null
				&& !"".equals(filename)) {
			setStatus(CacheError.SAVING);
			playlistFile = new PlaylistFile(playlistToSave);
			if (playlistFile == null) {
				return;
			} else {
				try {
					playlistFile.write(this, filename);
					setStatus(CacheError.SAVED);
					Intent saved = new Intent();
					saved.setAction(BC_PLAYLIST_SAVED);
					saved.addCategory(Intent.CATEGORY_DEFAULT);
					saved.putExtra(BC_FILENAME, filename);
					sendBroadcast(saved);
					// Returning here skips the failure tail below, which the rejected-input and
					// IOException paths reach.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(CacheError.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so readStatus from another component sees the new value once
	 * this returns. It does disk I/O on the calling thread.
	 */
	private void setStatus(CacheError status) {
		// The field is set first, so intents built right after this call on the same thread carry
		// the new status.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"net.mireria.freequran.Audio149196.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == CacheError.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		CacheError status = readStatus(context);
		return status == CacheError.LOADING
				|| status == CacheError.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		CacheError status = readStatus(context);
		return status == CacheError.SAVING
				|| status == CacheError.EXPANDING;
	}

	/**
	 * The name goes to IntentService, which uses it for its worker thread.
	 */
	public Audio149196_PlaylistManager() {
		super("Audio149196_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the file is not marked cancelled, so the write continues;
		// otherwise an active read or write is marked cancelled.
		if (status != CacheError.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isReading() || playlistFile.isWriting()) {
					playlistFile.state = CancelState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			// Only a pending or running expander is cancelled; a finished one is left as is.
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one queued intent at a time, so load, expand
		// and save do not overlap within this service; only a cancel, through onStartCommand, acts
		// alongside them.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is committed before the file name is checked, so even a missing name
				// passes through LOADING on its way to ERROR_LOADING.
				setStatus(CacheError.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeInMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L); // default is 24
																// hours old
																// (24*3600 *
																// 1000)
				if (filename != null && !"".equals(filename)) {
					Playlist list = loadPlaylist(filename, maxAgeInMilliSecs);
					// Because && binds tighter than ||, this tests the flag, then a cancelled
					// playlistFile, then a cancelled expander; a cancel overrides whatever status
					// loadPlaylist set.
					if (cancelled || playlistFile != null
							&& playlistFile.isCancelled() || expander != null
							&& expander.isCancelled()) {
						setStatus(CacheError.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else if (list != null) {

						if (list != null) {
							Intent loaded = new Intent();
							loaded.setAction(BC_PLAYLIST_LOADED);
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The static is updated before sending, so a receiver that calls
							// getCurrentPlaylist sees the new list.
							currentPlaylist = list;
							loaded.putExtra(BC_FILENAME, filename);
							sendBroadcast(loaded);
						}

					} else {
						Intent notLoaded = new Intent();
						notLoaded.setAction(BC_PLAYLIST_NOT_LOADED);
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// Here status is STALE, NOT_FOUND or ERROR_LOADING.
						notLoaded.putExtra(BC_STATUS, status.name());
						notLoaded.putExtra(BC_FILENAME, filename);
						sendBroadcast(notLoaded);
					}

				} else {
					setStatus(CacheError.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(CacheError.EXPANDING);
				Playlist playlist = null;
				// Expansion builds on whatever load, expand or setCurrentPlaylist last stored; if
				// there is none, the final else reports ERROR_EXPANDING with no file name or id.
				final Playlist base = Audio149196_PlaylistManager.currentPlaylist;

				if (base != null) {
					final String basePlaylistId = base.getId();
					// Each id defaults to 0 when its extra is absent; 0 is never a valid resource
					// id, so getStringArray below would throw Resources.NotFoundException, and
					// callers need to send all four.
					final int fileNamesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// A cancel that arrived before this point ends the job before any resources
					// are read.
					if (cancelled) {
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, base.getId());
						return;
					} else if (base != null) {
						final Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(base.getId(),
									base.getTitle());
							if (expander != null) {

								String[] fileNames = res
										.getStringArray(fileNamesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);
								// Keeps the base playlist's id, title and description, copies its
								// files, track titles and track types, then appends the four
								// resource arrays as new tracks.
								playlist = expander
										.setDescription(base.getDescription())
										.add(base.getFiles())
										.add(base.getTrackTitles())
										.add(base.getTrackTypes())
										.addTracks(fileNames, titles, descriptions,
												trackTypes)
										.build();
							}
						}
					}

					// Cancellation is checked before the result, so a cancelled expander reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						// cancelled
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);

					} else if (playlist != null) {
						setStatus(CacheError.EXPANDED);
						if (playlist != null) {
							Intent expanded = new Intent();
							expanded.setAction(BC_PLAYLIST_EXPANDED);
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expanded.putExtra(BC_PLAYLIST_ID,
									playlist.getId());
							sendBroadcast(expanded);
						}
						// Saving comes after the EXPANDED broadcast, so receivers get EXPANDED
						// first and then SAVED or an error, and the status ends as SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(CacheError.ERROR_EXPANDING);
						broadcastError(null, basePlaylistId);
					}
				} else {
					setStatus(CacheError.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Saves whichever playlist is current; if there is none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(CacheError.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Audio149196_PlaylistManager.currentPlaylist,
						filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches the job the
		// worker is busy with instead of waiting behind it; super still queues the cancel intent,
		// which onHandleIntent ignores.
		if (intent != null) {

			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The flag stays set for the rest of this instance's life, so later queued jobs
				// also see it.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf asks the system to stop the service, and onDestroy then cancels any
				// pending or running expander.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
