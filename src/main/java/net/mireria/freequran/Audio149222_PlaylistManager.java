/*
 * Loads, expands and saves one playlist on the IntentService worker thread, driven by action
 * intents, and reports each outcome with a broadcast. A loaded or expanded playlist goes into a
 * static field that the expand and save actions read, so the order of requests matters: expand and
 * save work on whatever the last load or expand left there. Each stage is recorded by setStatus,
 * both in a field and in shared preferences, so other components can poll it through readStatus
 * and the is… helpers. Cancel requests are handled in onStartCommand and flag the current file
 * store and expander.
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

public class Audio149222_PlaylistManager extends IntentService {
	// static final for commands
	static final String ACTION_SAVE_PLAYLIST =
			"net.mireria.freequran.Audio149222.PlaylistManager.action.SAVE";
	static final String ACTION_LOAD_PLAYLIST =
			"net.mireria.freequran.Audio149222.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND_PLAYLIST =
			"net.mireria.freequran.Audio149222.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL =
			"net.mireria.freequran.Audio149222.PlaylistManager.action.CANCEL";
	// static final for broadcasts
	static final String ACTION_PLAYLIST_SAVED =
			"net.mireria.freequran.Audio149222.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String ACTION_PLAYLIST_LOADED =
			"net.mireria.freequran.Audio149222.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_NOT_LOADED =
			"net.mireria.freequran.Audio149222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_PLAYLIST_EXPANDED =
			"net.mireria.freequran.Audio149222.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_ERROR =
			"net.mireria.freequran.Audio149222.PlaylistManager.broadcast.ERROR";
	// static final for intent extras
	static final String EXTRA_PLAYLIST_FILENAME =
			"net.mireria.freequran.PlaylistManager.extra.FILENAME";
	static final String EXTRA_LOADING_STATUS =
			"net.mireria.freequran.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_MAX_AGE_MILLISECS =
			"net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID =
			"net.mireria.freequran.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_PLAYLIST_FILES_RESOURCE_ID =
			"net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_PLAYLIST_TITLES_RESOURCE_ID =
			"net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_PLAYLIST_DESCRIPTIONS_RESOURCE_ID =
			"net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_PLAYLIST_TRACK_TYPES_RESOURCE_ID =
			"net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING =
			"net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// private variables
	private volatile PlaylistFile store;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and never reset, so it stays true for the rest of this service
	 * instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the value last passed to setStatus; error and not-loaded broadcasts send its name as
	 * EXTRA_LOADING_STATUS.
	 */
	private volatile CacheError status = CacheError.UNKNOWN;
	/**
	 * Static, so it outlives any one service instance in the process and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	public Audio149222_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio149222_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While a save is under way, the store is left alone so the write can finish; reads, or
		// writes during other stages, are flagged cancelled.
		if (status != CacheError.SAVING && store != null
				&& (store.isReading() || store.isWriting()))
			store.state = CancelState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, while onHandleIntent runs queued on the worker
		// thread, so checking here lets a cancel reach the operation already running instead of
		// waiting behind it.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (store != null)
				store.state = CancelState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		// The cancel intent is still passed on and queued; its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no action and is ignored.
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD_PLAYLIST.equals(action)) {
			// loading playlist
			final String loading_filename;
			final long max_age_ms;
			setStatus(CacheError.LOADING);
			loading_filename = intent
					.getStringExtra(EXTRA_PLAYLIST_FILENAME);
			// If the extra is missing, the default maximum age is 86400000 ms, which is 24 hours.
			max_age_ms = intent.getLongExtra(
					EXTRA_PLAYLIST_MAX_AGE_MILLISECS,
					86400000L);
			// A missing filename is reported with ERROR_LOADING, and the broadcast then carries no
			// filename extra.
			if ((loading_filename == null)
					|| ("".equals(loading_filename))) {
				setStatus(CacheError.ERROR_LOADING);
				broadcastError(loading_filename, null);
				return;
			}
			final Playlist pl = loadPlaylist(loading_filename, max_age_ms);
			// Cancellation is checked after the load returns, so a cancel that came in mid-load
			// overrides any result. A cancelled expander left over from an earlier expand in this
			// instance also counts.
			if (cancelled
					|| ((store != null) && (store.isCancelled()))
					|| ((expander != null) && (expander.isCancelled()))) {
				setStatus(CacheError.CANCELLED_LOADING);
				broadcastError(loading_filename, null);
			} else {
				if (pl == null) {
					final Intent response = new Intent();
					response.setAction(ACTION_PLAYLIST_NOT_LOADED);
					response.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells why nothing was returned, such as STALE or NOT_FOUND. A
					// failed load sets ERROR_LOADING.
					response.putExtra(EXTRA_LOADING_STATUS, status.name());
					response.putExtra(EXTRA_PLAYLIST_FILENAME,
							loading_filename);
					sendBroadcast(response);
				} else if (pl != null) {
					final Intent response = new Intent();
					response.setAction(ACTION_PLAYLIST_LOADED);
					response.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced before the broadcast, so receivers calling
					// getCurrentPlaylist see the new one.
					Audio149222_PlaylistManager.setCurrentPlaylist(pl);
					response.putExtra(EXTRA_PLAYLIST_FILENAME,
							loading_filename);
					sendBroadcast(response);
				}
			}
			return;
		} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
			// expanding playlist from resources and saving if required
			setStatus(CacheError.EXPANDING);
			final Playlist currentp = Audio149222_PlaylistManager
					.getCurrentPlaylist();
			if (currentp != null) {
				// Resource ids default to 0 when absent. save_after_loading is an int flag
				// declared in the same statement.
				final int file_res_id = intent.getIntExtra(
						EXTRA_PLAYLIST_FILES_RESOURCE_ID, 0), title_res_id = intent
						.getIntExtra(EXTRA_PLAYLIST_TITLES_RESOURCE_ID, 0), desc_res_id = intent
						.getIntExtra(
								EXTRA_PLAYLIST_DESCRIPTIONS_RESOURCE_ID, 0), type_res_id = intent
						.getIntExtra(
								EXTRA_PLAYLIST_TRACK_TYPES_RESOURCE_ID, 0), save_after_loading;
				String filename_to_save_to = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// A null filename passes this test because "".equals(null) is false; savePlaylist
				// then rejects it with ERROR_SAVING.
				if (!("".equals(filename_to_save_to))
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false))
					save_after_loading = 1;
				else
					save_after_loading = 0;
				final Playlist expanded;
				// Only the instance flag is checked here, before any expander exists for this
				// request.
				if (cancelled) {
					setStatus(CacheError.CANCELLED_EXPANDING);
					broadcastError(null, currentp.getId());
					expanded = null;
					return;
				} else
					expanded = expandCurrentPlaylistToPlaylist(
							file_res_id, title_res_id, desc_res_id, type_res_id);
				// A null expander means expansion never started because resources were null;
				// expanded is then null and the result is ERROR_EXPANDING.
				if ((expander == null) || (!expander.isCancelled())) {
					if (expanded != null) {
						setStatus(CacheError.EXPANDED);
                        if (expanded != null) {
							final Intent response = new Intent();
							response.setAction(ACTION_PLAYLIST_EXPANDED);
							response.addCategory(Intent.CATEGORY_DEFAULT);
							Audio149222_PlaylistManager.setCurrentPlaylist(expanded);
							response.putExtra(EXTRA_PLAYLIST_ID,
									expanded.getId());
							sendBroadcast(response);
						}
						// The save runs after the EXPANDED broadcast, so receivers get
						// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
						if (save_after_loading != 0)
							savePlaylist(expanded, filename_to_save_to);
						return;
					}
					setStatus(CacheError.ERROR_EXPANDING);
					broadcastError(null, currentp.getId());
					return;
				}
				setStatus(CacheError.CANCELLED_EXPANDING);
				broadcastError(null, currentp.getId());
				return;
			}
			// With no current playlist, the error broadcast carries neither a filename nor a
			// playlist id.
			setStatus(CacheError.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
			// saving playlist to filename
			setStatus(CacheError.SAVING);
			// Saves whatever playlist is current at the moment this intent is handled.
			final Playlist toSave = Audio149222_PlaylistManager
					.getCurrentPlaylist();
			final String filename_to_save_to = intent
					.getStringExtra(EXTRA_PLAYLIST_FILENAME);
			savePlaylist(toSave, filename_to_save_to);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling current operation
		}

	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * Null or empty input fails with ERROR_SAVING before any file work. On success it broadcasts
	 * PLAYLIST_SAVED. An IOException falls through to the same error path.
	 */
	private void savePlaylist(Playlist toSave, String filename_to_save_to) {
		if ((toSave == null) || (filename_to_save_to == null)
				|| ("".equals(filename_to_save_to))) {
			setStatus(CacheError.ERROR_SAVING);
			broadcastError(filename_to_save_to, null);
			return;
		}
		setStatus(CacheError.SAVING);
		// Kept in a field so onStartCommand and onDestroy can flag the write while it runs.
		store = new PlaylistFile(toSave);
		if (store == null) {
			return;
		} else {
			final Intent response;

			try {
				store.write(this, filename_to_save_to);
				setStatus(CacheError.SAVED);
				response = new Intent();
				response.setAction(ACTION_PLAYLIST_SAVED);
				response.addCategory(Intent.CATEGORY_DEFAULT);
				response.putExtra(EXTRA_PLAYLIST_FILENAME,
						filename_to_save_to);
				sendBroadcast(response);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(CacheError.ERROR_SAVING);
		broadcastError(filename_to_save_to, null);
		return;
	}

	/**
	 * The receiver learns the reason from the status name; the filename and id extras are added
	 * only when they are non-null.
	 */
	private void broadcastError(final String filename,
			final String playlist_id) {
		final Intent response;
		response = new Intent();
		response.setAction(ACTION_ERROR);
		response.addCategory(Intent.CATEGORY_DEFAULT);
		response.putExtra(EXTRA_LOADING_STATUS, status.name());
		if (filename != null)
			response.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		if (playlist_id != null)
			response.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		sendBroadcast(response);
	}

	/**
	 * Returns null when the file is missing, stale, failed or cancelled, and leaves the reason in
	 * status as NOT_FOUND, STALE or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long max_age_ms) {
		Playlist pl = null;
		store = new PlaylistFile();
		if (store == null) {
			return null;
		} else {
			try {
				final long now = System.currentTimeMillis();
				store.open(this, filename);
				if ((store.isCancelled()) || (store.hasFailed())) {
					setStatus(CacheError.ERROR_LOADING);
					return null;
				}
				// For example, with now 10000 and lastModified 9000, age is 1000, which is within
				// the 86400000 default, so the file is read. A negative age, from a modification
				// time in the future, counts as stale.
				final long age = now - store.lastModified;
				// A max_age_ms of 0 or less turns the age check off, so any existing file is read.
				if ((max_age_ms <= 0) || ((age >= 0) && (age <= max_age_ms))) {
					pl = store.readPlaylist(this);
					// FRESH is set only after readPlaylist returns; if it throws an IOException,
					// the status becomes ERROR_LOADING instead.
					setStatus(CacheError.FRESH);
				} else {
					setStatus(CacheError.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(CacheError.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(CacheError.ERROR_LOADING);
			}
		}
		return pl;
	}

	/**
	 * Builds a new playlist that copies the current one's id, title, description, author, language
	 * and cover art, then adds tracks from four string-array resources given by id.
	 */
	private Playlist expandCurrentPlaylistToPlaylist(int files, int titles,
			int descriptions, int track_types) {
		final Playlist toExpand = Audio149222_PlaylistManager
				.getCurrentPlaylist();
		String[] file_urls, file_titles, file_descriptions, file_track_types;
		Playlist expanded = null;
		final Resources resources = getResources();
		if (toExpand == null) {
			return null;
		} else if (resources != null) {
			// Stored in the field so that a cancel or onDestroy can reach the builder while it
			// works.
			expander = new PlaylistExpander(toExpand.getId(), toExpand.getTitle());
			if (expander == null) {
				return null;
			} else {
				file_urls = resources.getStringArray(files);
				file_titles = resources.getStringArray(titles);
				file_descriptions = resources.getStringArray(descriptions);
				file_track_types = resources.getStringArray(track_types);
				expanded = expander.setDescription(toExpand.getDescription()).setAuthor(toExpand.getAuthor())
						.setLanguage(toExpand.getLanguage()).setCoverArt(toExpand.getCoverArt())
						.addTracks(file_urls, file_titles, file_descriptions,
								file_track_types).build();
			}
		}
		return expanded;
	}

	/**
	 * Reads from the same preferences file that setStatus writes, and returns UNKNOWN if no status
	 * has ever been stored.
	 */
	static CacheError readStatus(ContextWrapper context) {
		CacheError result = CacheError.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(
				"net.mireria.freequran.Audio149222.PlaylistManager", Context.MODE_PRIVATE);
		if ((sp != null) && (sp.contains("STATUS")))
			result = CacheError.valueOf(sp.getString(
					"STATUS", CacheError.UNKNOWN.name()));
		return result;
	}

	/**
	 * The status is written with commit, which writes synchronously, so readStatus in another
	 * component sees it at once. If the process dies mid-operation, the last value, such as
	 * LOADING, stays stored.
	 */
	private void setStatus(CacheError new_status) {
		status = new_status;
		SharedPreferences sp = getSharedPreferences(
				"net.mireria.freequran.Audio149222.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor edit = sp.edit();
			if (edit != null) {
				edit.putString("STATUS",
						new_status.name());
				edit.commit();
			}
		}
	}

	// returns true if status is CacheError.EXPANDING
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == CacheError.EXPANDING);
	}

	/**
	 * Any other status, including UNKNOWN and the finished or error states, returns false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		switch (readStatus(context)) {
		case LOADING:
		case EXPANDING:
			return true;
		}
		return false;
	}

	/**
	 * True only while the stored status is SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		switch (readStatus(context)) {
		case SAVING:
		case EXPANDING:
			return true;
		}
		return false;
	}
}
