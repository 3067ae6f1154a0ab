/*
 * Runs playlist cache work on the IntentService worker thread, choosing by action between loading
 * a playlist file subject to an age limit, expanding the in-memory playlist with tracks read from
 * string-array resources, and writing it to a file. The shared static currentPlaylist links the
 * jobs: load and expand set it, and expand and save start from it. Each outcome goes out as a
 * broadcast carrying a status name, file name or playlist id. Every status change is stored both
 * in a field and in private SharedPreferences, which the static query methods read through
 * readStatus. Cancel intents act in onStartCommand on the main thread, marking the current file
 * and expander cancelled for the worker to detect.
 */
package net.mireria.freequran;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio149198_PlaylistManager extends IntentService {

	/**
	 * These extra keys lack the Audio149198 part, so a receiver reads the same keys from both
	 * managers; BC_FILENAME matches EXTRA_FILENAME exactly.
	 */
	private static final String BC_STATUS = "net.mireria.freequran.PlaylistManager.extra.STATUS";
	private static final String BC_FILENAME = "net.mireria.freequran.PlaylistManager.extra.FILENAME";
	private static final String BC_PLAYLIST_ID = "net.mireria.freequran.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * The actions carry this class's number and are compared with equals in onHandleIntent, so
	 * this service responds only to its own actions.
	 */
	private final static String ACTION_LOAD = "net.mireria.freequran.Audio149198.PlaylistManager.action.LOAD";
	private final static String ACTION_EXPAND = "net.mireria.freequran.Audio149198.PlaylistManager.action.EXPAND";
	private final static String ACTION_SAVE = "net.mireria.freequran.Audio149198.PlaylistManager.action.SAVE";
	private final static String ACTION_CANCEL = "net.mireria.freequran.Audio149198.PlaylistManager.action.CANCEL";
	private final static String EXTRA_FILENAME = "net.mireria.freequran.PlaylistManager.extra.FILENAME";
	/** Maximum age of the stored playlist, in milliseconds */
	private final static String EXTRA_MAX_AGE_MILLISECS = "net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = "net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private final static String EXTRA_FILES_RES_ID = "net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID = "net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID = "net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID = "net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Outcome broadcasts: LOADED and SAVED hold the file name, NOT_LOADED holds status and file
	 * name, ERROR holds status and whichever of file name and playlist id applies, and EXPANDED
	 * holds the playlist id.
	 */
	private static final String BC_PLAYLIST_LOADED = "net.mireria.freequran.Audio149198.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BC_PLAYLIST_SAVED = "net.mireria.freequran.Audio149198.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BC_PLAYLIST_NOT_LOADED = "net.mireria.freequran.Audio149198.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BC_ERROR = "net.mireria.freequran.Audio149198.PlaylistManager.broadcast.ERROR";
	private static final String BC_PLAYLIST_EXPANDED = "net.mireria.freequran.Audio149198.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
	 * on the main thread; playlistFile and expander refer to the latest job so a cancel can reach
	 * it.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Copy of the last status passed to setStatus; broadcastError and the NOT_LOADED broadcast
	 * read it, so the status must be set before those intents are built.
	 */
	private volatile CacheError status = CacheError.UNKNOWN;
	/**
	 * Static, so it survives between service runs and is shared by all instances in the process;
	 * load and expand overwrite it, and expand and save consume it.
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
				// Captured before open, so the time spent opening is not added to the file's age.
				long timeCurrent = System.currentTimeMillis();
				playlistFile.open(this, filename);
				// A cancelled or failed load returns ERROR_LOADING. The caller reports a cancel as
				// CANCELLED_LOADING.
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					setStatus(CacheError.ERROR_LOADING);
					return null;
				} else {
					// Example: with a limit of 86400000 ms, a file last modified 25 hours ago has
					// age 90000000, above the limit, so status becomes STALE and null is returned
					// unparsed; a future lastModified gives a negative age and is STALE too.
					long age = timeCurrent - playlistFile.lastModified;
					if (maxAgeInMillisecs > 0
							&& (age < 0 || age > maxAgeInMillisecs)) {
						setStatus(CacheError.STALE);
					} else {
						// Only a fresh file is parsed; an IOException thrown by readPlaylist is
						// caught below as ERROR_LOADING.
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
	 * Returns the status last committed by setStatus in this manager's preferences file, readable
	 * from any component with a Context; it is UNKNOWN if none is stored, and Enum.valueOf throws
	 * for text that is not a CacheError name.
	 */
	static CacheError readStatus(ContextWrapper context) {
		CacheError result = CacheError.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"net.mireria.freequran.Audio149198.PlaylistManager", MODE_PRIVATE);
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
	 * A null file name or playlist id is simply omitted, so receivers must treat a missing extra
	 * as not applicable.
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
		Audio149198_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist and broadcasts SAVED with the file name; a null playlist, a null or
	 * empty name, or an IOException ends in ERROR_SAVING and an error broadcast with the name as
	 * passed.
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
					Intent intent = new Intent();
					intent.setAction(BC_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(BC_FILENAME, filename);
					sendBroadcast(intent);
					// This return bypasses the failure tail below, which the rejected-input and
					// IOException paths fall into.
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
	 * commit() writes synchronously, so readStatus in another component sees the value once this
	 * returns. It performs disk I/O on the calling thread.
	 */
	private void setStatus(CacheError status) {
		// The field is assigned first, so intents built right after this call on the same thread
		// see the new status.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"net.mireria.freequran.Audio149198.PlaylistManager", MODE_PRIVATE);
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
		CacheError tmpStatus = readStatus(context);
		return tmpStatus == CacheError.LOADING
				|| tmpStatus == CacheError.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		CacheError status = readStatus(context);
		return status == CacheError.SAVING
				|| status == CacheError.EXPANDING;
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audio149198_PlaylistManager() {
		super("Audio149198_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// During SAVING the file is not marked cancelled, so the write runs on; otherwise an
		// active read or write is marked cancelled.
		if (status != CacheError.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isReading() || playlistFile.isWriting()) {
					playlistFile.state = CancelState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			// A pending or running expander is cancelled; a finished one is left alone.
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Executed on the IntentService worker thread one queued intent at a time, so load, expand
		// and save never run together within this service; only a cancel, through onStartCommand,
		// runs alongside them.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is committed before the file name is validated, so a missing name still
				// passes through LOADING before ERROR_LOADING.
				setStatus(CacheError.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeInMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L); // default is 24
																// hours old
																// (24*3600 *
																// 1000)
				if (filename != null && !"".equals(filename)) {
					Playlist list = loadPlaylist(filename, maxAgeInMilliSecs);
					// With && binding tighter than ||, this checks the flag, then a cancelled
					// playlistFile, then a cancelled expander; a cancel replaces whatever status
					// loadPlaylist set.
					if (cancelled || playlistFile != null
							&& playlistFile.isCancelled() || expander != null
							&& expander.isCancelled()) {
						setStatus(CacheError.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else if (list != null) {

						if (list != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BC_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending, so a receiver calling getCurrentPlaylist gets
							// the list just loaded.
							currentPlaylist = list;
							broadcast.putExtra(BC_FILENAME, filename);
							sendBroadcast(broadcast);
						}

					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(BC_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Here status is STALE, NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra(BC_STATUS, status.name());
						broadcast.putExtra(BC_FILENAME, filename);
						sendBroadcast(broadcast);
					}

				} else {
					setStatus(CacheError.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(CacheError.EXPANDING);
				Playlist playlist = null;
				// The base is whatever load, expand or setCurrentPlaylist last stored; without
				// one, the last else sends ERROR_EXPANDING with no file name or id.
				final Playlist base = Audio149198_PlaylistManager.currentPlaylist;

				if (base != null) {
					final String basePlaylistId = base.getId();
					// An absent extra gives 0, which is never a valid resource id, so
					// getStringArray below would throw Resources.NotFoundException; callers need
					// to supply all four ids.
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

					// A cancel received before this point stops the job before any resources are
					// read.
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
								// Carries over the base playlist's id, title and description,
								// copies its files, track titles and track types, then appends the
								// four resource arrays as new tracks.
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

					// The cancel check comes first, so a cancelled expander yields
					// CANCELLED_EXPANDING even when build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						// cancelled
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);

					} else if (playlist != null) {
						setStatus(CacheError.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BC_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(BC_PLAYLIST_ID,
									playlist.getId());
							sendBroadcast(broadcast);
						}
						// The save follows the EXPANDED broadcast, so receivers see EXPANDED and
						// then SAVED or an error, with the final status SAVED or ERROR_SAVING.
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
				// Saves the current static playlist; if none is set, savePlaylist reports
				// ERROR_SAVING.
				setStatus(CacheError.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Audio149198_PlaylistManager.currentPlaylist,
						filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread before the intent is queued, so a cancel reaches the job the
		// worker is running instead of waiting behind it; super still queues the cancel intent,
		// and onHandleIntent ignores it.
		if (intent != null) {

			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Once set, the flag stays true for this instance, so jobs still queued also see
				// it.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf asks the system to stop the service, after which onDestroy cancels any
				// pending or running expander.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
