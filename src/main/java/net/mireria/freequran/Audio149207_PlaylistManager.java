/*
 * Handles playlist work on the IntentService worker thread, one request at a time: LOAD reads a
 * playlist file and accepts it only within an age limit, EXPAND builds a fuller playlist from the
 * current one plus four string-array resources, and SAVE writes the current playlist to a file.
 * Successful loads and expansions become the static current playlist, exposed through
 * getCurrentPlaylist, and results are reported by broadcasts with the filename, playlist id or
 * status as extras. Every status change is kept in a field and committed to private shared
 * preferences, which readStatus and the is-helpers read statically. A CANCEL command is handled on
 * the main thread in onStartCommand, marking the active file or expander cancelled and stopping
 * the service, so a running load or expand reports a cancelled status.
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

/**
 * An {@link IntentService} subclass for handling asynchronous playlist operations. Handles playlist
 * loading and saving to/from files. Also handles playlist expansion.
 */
public class Audio149207_PlaylistManager extends IntentService {

    /**
     * One value per process, kept after the service is destroyed; only a successful LOAD or EXPAND
     * replaces it, and EXPAND and SAVE act on it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Held in a field so the main thread, in onStartCommand and onDestroy, can mark the file
     * cancelled while the worker reads or writes it; volatile makes each new reference visible
     * across those threads.
     */
    private volatile PlaylistFile playlistFile = null;
    /**
     * Expander from the most recent EXPAND in this instance; it is not cleared, so a later LOAD
     * also counts its cancellation.
     */
    private volatile PlaylistExpander expander = null;
    /**
     * Only CANCEL sets this, and nothing resets it, so every later LOAD or EXPAND in this instance
     * ends as cancelled.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Mirrors the last setStatus call; broadcastError and the NOT_LOADED broadcast send it, and
     * onDestroy checks it for SAVING.
     */
    private volatile CacheError status = CacheError.UNKNOWN;

    public Audio149207_PlaylistManager() {
        super("Audio149207_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file opened and was fresh. The status then says why: STALE,
     * NOT_FOUND or ERROR_LOADING, also when open reports failure or cancellation without
     * throwing.
     */
    private Playlist loadPlaylist(String filename, long staleLimitMillisecs) {
        Playlist playlist = null;
        // Assigned to the field before open, so a cancel during the read acts on this file.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // if staleLimitMillisecs is 0 or less then file modified date will not be checked
                long currentDateMillisecs = System.currentTimeMillis();
                playlistFile.open(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long fileLastModifiedMillisecs = playlistFile.lastModified;
                    // Example with the default limit of 86,400,000 ms: modified 3 hours before
                    // gives age 10,800,000, which is FRESH; modified 30 hours before gives
                    // 108,000,000, which is STALE; an age equal to the limit is still fresh.
                    long ageMillisecs = currentDateMillisecs - fileLastModifiedMillisecs;
                    // a file modified in the future is also considered stale
                    if (staleLimitMillisecs <= 0 || !(ageMillisecs < 0 || ageMillisecs > staleLimitMillisecs)) {
                        // FRESH follows a successful readPlaylist; an IOException from it is
                        // caught below and recorded as ERROR_LOADING.
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(CacheError.FRESH);
                    } else {
                        setStatus(CacheError.STALE);
                    }
                } else {
                    setStatus(CacheError.ERROR_LOADING);
                }
            } catch (FileNotFoundException fileNotFound) {
                // The subclass FileNotFoundException must be caught before IOException, which
                // keeps a missing file (NOT_FOUND) apart from other errors.
                setStatus(CacheError.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(CacheError.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static CacheError readStatus(ContextWrapper context) {
        CacheError status = CacheError.UNKNOWN;
        // Reads the committed preference, not the instance field, so it works from any context
        // without a service instance.
        SharedPreferences sharedPref = context.getSharedPreferences("net.mireria.freequran.Audio149207.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            // If nothing has been stored yet, the result stays UNKNOWN.
            status = CacheError.valueOf(sharedPref.getString("STATUS", CacheError.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The STATUS extra comes from the status field as it is now, so setStatus must run before
     * this; filename and playlist id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("net.mireria.freequran.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("net.mireria.freequran.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Replaces the shared playlist used by a following EXPAND or SAVE.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Sends PLAYLIST_SAVED when the write succeeds; a null playlist, a null or empty filename, or
     * an IOException from write leads to ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is recorded before writing begins so that onDestroy, which checks it, lets
            // the write finish.
            setStatus(CacheError.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);
                    setStatus(CacheError.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                    // Only the successful write returns here; all other routes fall through to the
                    // error path.
                    return;
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }
        setStatus(CacheError.ERROR_SAVING);
        broadcastError(filename, null);
        return;
    }

    /**
     * commit writes synchronously, so once this returns, readStatus from any component sees the
     * new name.
     */
    private void setStatus(CacheError status) {
        this.status = status;
        SharedPreferences sharedPref = getSharedPreferences("net.mireria.freequran.Audio149207.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Each helper reads the persisted status, so callers can ask from any context while a job runs
     * on the worker thread.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == CacheError.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        CacheError status = readStatus(context);
        return (status == CacheError.LOADING || status == CacheError.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        CacheError status = readStatus(context);
        return (status == CacheError.SAVING || status == CacheError.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // savePlaylist sets SAVING for a save-after-expanding as well, so that write is also left
        // to finish.
        if (status != CacheError.SAVING) {
            if (playlistFile != null && (playlistFile.isReading() || playlistFile.isWriting())) {
                // an open file is cancelled, unless a save is in progress
                playlistFile.state = CancelState.CANCELLED;
            }
        }
        // any running playlist expansion is cancelled
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents to this method one at a time in arrival order on its
        // worker thread, so jobs never run in parallel within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mireria.freequran.Audio149207.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is committed before the filename is checked, so isLoadingOrExpanding is
                // true from the start of the job.
                setStatus(CacheError.LOADING);
                String filename = intent.getStringExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME");
                // defaults to one day
                long staleLimitMillisecs = intent.getLongExtra("net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty filename gives ERROR_LOADING at once; when it is null, the error
                // broadcast has no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(CacheError.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, staleLimitMillisecs);
                    // Any cancel signal wins over the result: a playlist that was read is
                    // discarded and currentPlaylist is left unchanged; the expander may be one
                    // left from a previous EXPAND.
                    if (cancelRequested || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(CacheError.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before sendBroadcast, so receivers
                                // calling getCurrentPlaylist see the loaded playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // The STATUS extra tells receivers why nothing was loaded: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            Intent broadcast = new Intent();
                            broadcast.setAction("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("net.mireria.freequran.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    }
                }
            } else if ("net.mireria.freequran.Audio149207.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(CacheError.EXPANDING);
                Playlist playlist = null;
                // A single read of the shared playlist, so a later change to currentPlaylist does
                // not affect this build.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.getId();
                    // Each id names a string array fetched below; an absent extra gives 0.
                    int filesResId = intent.getIntExtra("net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME");
                    // An empty filename disables saving; a null one keeps the flag as sent, and
                    // savePlaylist then fails with ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Catches a CANCEL that arrived before this job began, so no expander is
                    // created.
                    if (cancelRequested) {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field before building so a CANCEL or onDestroy can
                            // cancel it during the build; id and title come from the source, the
                            // setters copy the other metadata, and addTracks uses the four arrays.
                            expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(sourcePlaylist.getDescription())
                                        .setAuthor(sourcePlaylist.getAuthor())
                                        .setLanguage(sourcePlaylist.getLanguage())
                                        .setCoverArt(sourcePlaylist.getCoverArt())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is tested first, so a cancelled expander gives
                    // CANCELLED_EXPANDING even if build returned a playlist; a null result
                    // otherwise gives ERROR_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        setStatus(CacheError.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(CacheError.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the source before the broadcast,
                            // which sends the new playlist's id.
                            currentPlaylist = playlist;
                            broadcast.putExtra("net.mireria.freequran.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // The save runs after PLAYLIST_EXPANDED is sent, so receivers see that
                        // broadcast before PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    // Without a current playlist the error broadcast has neither a filename nor an
                    // id.
                    setStatus(CacheError.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("net.mireria.freequran.Audio149207.PlaylistManager.action.SAVE".equals(action)) {
                // Writes whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING if it
                // is null.
                setStatus(CacheError.SAVING);
                String filename = intent.getStringExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("net.mireria.freequran.Audio149207.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for each command before super queues it, so a CANCEL takes
        // effect while the worker is still busy with an earlier job.
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mireria.freequran.Audio149207.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                if (playlistFile != null) {
                    // A direct cancel marks the file even when a save is running, which onDestroy
                    // would not do.
                    playlistFile.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which repeats the cancellations that still apply.
                stopSelf();
            }
        }
        // The CANCEL intent is also queued by super and later reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
