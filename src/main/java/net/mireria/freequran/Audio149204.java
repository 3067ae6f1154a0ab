/*
 * Runs the playlist screen for one fixed set of tracks. It builds a Playlist or loads one through
 * the playlist manager, shows it through a PlaylistAdapter, and drives AudioService with start
 * intents while reading its state through the bound service object. onCreate and onStart set up
 * the binding, three broadcast receivers and the views, and onStop tears them down, so code that
 * needs the service checks audioService for null throughout. Repeat mode and play order live in a
 * shared preferences file and are copied onto the playlist and the service whenever they change.
 * Track info loads in background tasks started from onPrepareDialog, whose results return through
 * the handler.
 */
package net.mireria.freequran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Playlist screen with player controls. It binds to AudioService for playback. When the resource
 * playlist is expandable, it loads, expands and saves the playlist through
 * Audio149204_PlaylistManager and hears back by broadcast.
 */
public class Audio149204 extends SherlockListActivity implements View.OnClickListener {
    
    /**
     * The same file name goes with the load, save and expand requests, so all three work on one
     * saved copy.
     */
    private static final String PLAYLIST_FILENAME = "Audio149204_playlist.json";
    
    // These preferences will control the visibility and enabled state of each context menu item
    private boolean ringtoneEnabled = true;
    /**
     * Like ringtoneEnabled, each flag is checked both when the context menu is built and when an
     * entry is picked. A false flag therefore hides the entry and also ignores a selection from a
     * menu built earlier.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    
    // This preference controls whether Share appears in the options menu
    private boolean shareMenuEnabled = true;
    
    private static boolean enabledByDefault = true;
    
    // Whether the options menu offers the Refresh action
    private boolean needRefreshAction;
    
    /**
     * True when the resource track lists need expanding; the playlist then comes from the playlist
     * manager instead of being built here. Kept across recreation in the saved state.
     */
    private boolean playlistExpandable;
    
    /**
     * -1 means not looked up yet; onCreate fills it once.
     */
    int themeId = -1;
    private ImageView backgroundImage;
    /**
     * Shared by every instance, and asked in onCreate whether the list screen shows home as up.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
    
    /**
     * Last text passed to setTrackTitle, kept even without a view. The service receiver compares
     * it with the no-track text to decide whether a stop blanks the title.
     */
    String statusText;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Found lazily by onCreate or updatePlayPauseButtons, and kept for the activity's life because
     * nothing clears it.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Package-visible so the receivers and helper runnables can move it. onStop nulls it, and
     * refreshSeekBar or resetSeekBar finds it again.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Unlike the title view and the seek bar, this view is never cleared after its first lookup.
     */
    private TextView timeTotalView;
    /**
     * Nulled by onStop and playTrack, so the next setTrackTitle or refreshSeekBar looks it up
     * again.
     */
    private TextView trackTitleView;
    
    /**
     * Exists only after onCreateOptionsMenu has run with needRefreshAction set. While it is null,
     * show and hide requests fall back to the showRefreshProgress flag.
     */
    private MenuItem refreshMenuItem;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheStateUpdateTask2 cacheRefreshTask;
    /**
     * When set, the next updateListAdapter call with a bound service may start track 0, and it is
     * then cleared. onCreate starts it at false.
     */
    boolean needsListRefresh;
    private Toast toast = null;
    
    /**
     * Restored from the saved state. It gates filling dialog 2, and a restored true makes onCreate
     * load the saved playlist with a zero max age.
     */
    boolean showingTrackInfo;
    /**
     * Inflated once in onCreateDialog for dialog 2. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Item that dialog 3 is loading info for. It is saved as a parcelable across recreation and
     * cleared once a result or a failure is delivered.
     */
    AudioItem gettingTrackInfo;
    
    /**
     * The running loader, kept so onDestroy can cancel it. postTrackInfo and the open-failure path
     * clear it.
     */
    TrackInfoLoader trackInfoTask;
    AudioCache audioCache;
    
    /**
     * Strings dialog 2 shows. All six are saved and restored by name, and an empty or null value
     * hides its section.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackSource;
    /**
     * Scroll offset of the track info text, saved only while the dialog shows.
     */
    int trackInfoScrollY;
    
    /**
     * hasNewHtml compares a stream uri against this before fetching track info, and an equal uri
     * skips the fetch. Kept across recreation in the saved state. Volatile so a write on another
     * thread is seen here.
     */
    volatile String lastBadHtml;
    
    /**
     * The list this screen shows. The playlist receiver replaces it wholesale, and matches against
     * the service's list decides whether current playback belongs to this screen.
     */
    Playlist playlist;
    /**
     * onDestroy nulls it. Every caller checks it, because taps, menu actions and broadcasts can
     * arrive before binding completes or after it ends.
     */
    AudioService audioService;
    /**
     * The context actions call it directly when it is non-null and fall back to start intents for
     * AudioCacheService otherwise.
     */
    AudioCacheService audioCacheService;
    
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    boolean serviceReady;
    /**
     * onStart binds only while both this and bindingInProgress are false; onStop clears both after
     * unbinding.
     */
    boolean serviceBound = false;
    /**
     * Set just before each bindService call, in onStart and playTrack, so a second bind isn't
     * requested while the first is still pending.
     */
    private boolean bindingInProgress = false;
    
    boolean showTimeNext = false;
    
    /**
     * Each receiver is created and registered only while its field is null in onStart, and nulled
     * after being unregistered in onStop, so it is registered at most once.
     */
    private Audio149204$AudioServiceReceiver audioServiceReceiver;
    private Audio149204$SetRingtoneReceiver ringtoneReceiver;
    private Audio149204$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * A no-argument Handler uses the looper of the thread that creates the activity. Posted
     * results therefore run on that thread after the current callback returns.
     */
    private final Handler handler = new Handler();
    
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int rotation = -1;
    /**
     * Pending spinner request, kept for when the refresh item doesn't exist yet. It is saved
     * across recreation as StartProgressWhenActionReady.
     */
    private boolean showRefreshProgress;
    
    /**
     * Added to list positions to turn them into playlist indices, in both click and context-menu
     * handling.
     */
    private int listOffset;
    /**
     * List scroll state from onRestoreInstanceState, applied and then cleared in onResume.
     */
    private Parcelable listState;
    
    /**
     * The same object goes to both bindService calls and to unbindService, so one connection
     * tracks the single binding.
     */
    private ServiceConnection playerConnection = new AltPlaybackServiceConnection(this);
    
    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);
    
    /**
     * Runs the blink runnable periodically. startTicker and stopTicker switch it on and off as
     * playback starts, pauses and stops.
     */
    PeriodicTimer ticker = new PeriodicTimer(new AltBlinkRunnable(this));
    /**
     * refreshSeekBar posts it on the seek bar one second ahead while the service is playing.
     */
    Runnable progressRunnable = new AltProgressUpdateRunnable(this);

    /**
     * Text for the share action. It prefers the service's current track title, skipped when it is
     * the no-track text, plus the uri for named items; then the playlist's current item; then the
     * default title. Example: a named item titled "X" gives the listening-to text for "X", a space
     * and the uri.
     */
    private Intent buildShareIntent() {
        String message = "";
        // hasTrack picks the source. With a track, the service wins even when both its title and
        // uri are unusable, and that case then falls to the default title below.
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }
            // The uri is appended even when the title was skipped, so a named item without a
            // usable title shares only its uri.
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.showsUri()) {
                    if (message.length() > 0) {
                        message = message + " ";
                    }
                    message = message + item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            message = describeItem(item);
        }
        if (message.length() == 0) {
            // Nothing to describe, use the default title instead.
            String title = ActivityHelper.getThemeName(this, themeId);
            message = getString(R.string.listening_to, title);
        }
        
        // ACTION_SEND with a text/plain type lets any app that accepts shared text receive the
        // message.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    /**
     * Asks the playlist manager service to expand the resource playlist and save the result. The
     * built list is set on the manager before startService so the service finds it. The reply
     * comes back as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        // Addressed explicitly to the manager class, so the request goes to that service whatever
        // other apps declare.
        Intent intent = new Intent("net.mireria.freequran.Audio149204.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio149204_PlaylistManager.class);
        // The builder gets the resource path, the stored order and repeat mode, and this class's
        // name as owner. The track arrays go to the manager separately, as resource ids.
        Playlist list = (new PlaylistExpander(this))
                .setPath("Audio149204/playlist_614608_584610_149204")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        // A null build sends no request, so no reply arrives and the spinner never shows.
        if (list != null) {
            Audio149204_PlaylistManager.setCurrentPlaylist(list);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio149204_track_files);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio149204_track_titles);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio149204_track_descriptions);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio149204_track_types);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // Asks the manager to write the expanded list to PLAYLIST_FILENAME. That is why the
            // PLAYLIST_EXPANDED handler doesn't save it again.
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            showRefreshProgress();
        } else {
            // Build failed: keep the current playlist and bind it again so the list still shows.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The stored preference wins, and a missing key reads as OFF. An unknown stored name makes
     * valueOf throw IllegalArgumentException. The playlist, service and OFF fallbacks apply only
     * when no preferences object comes back.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeat = null;
        SharedPreferences prefs = getSharedPreferences("net.mireria.freequran.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // A missing key gives OFF, and valueOf either returns a constant or throws, so repeat
            // is never null after this line.
            String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeat = RepeatMode.valueOf(name);
        }
        // Reached only without a preferences object. The shown playlist is tried before the
        // service, so this screen's own list wins over what the service plays.
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }
    
    /**
     * Same rule as getRepeatMode, with SEQUENTIAL as the missing-key default and the last
     * fallback.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        SharedPreferences prefs = getSharedPreferences("net.mireria.freequran.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            // For example, a stored SHUFFLE returns SHUFFLE whatever order the playlist or the
            // service currently has.
            order = PlayOrder.valueOf(name);
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Stores the first visible row and its pixel offset so updateListAdapter can put the list back
     * after the adapter changes. For example, row 12 scrolled 30 px up stores 12 and -30. commit
     * writes synchronously.
     */
    private void savePosition() {
        // An empty list has no child at index 0, so v is null and the stored top is 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null)? 0 : v.getTop();

        // getPreferences is this activity's own file, separate from the shared file that holds
        // repeat mode and play order.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only with a bound service and a playlist that shares tracks with the service's list. It
     * guards the UI that reflects playback, so playback of another list doesn't drive this screen.
     */
    final boolean isPlayingHere() {
        // Short-circuit order means matches runs only when both the service and the playlist are
        // present.
        boolean playingHere = (audioService != null) && (playlist != null) &&
                playlist.matches(audioService.getPlaylist());
        return playingHere;
    }
    
    /**
     * Builds the listening-to text for an item; a null item gives it for an empty string. After a
     * title come any non-empty artist, album and year in parentheses: title "T", artist "A", year
     * "1999" gives "T (A, 1999)". Named items then get a space and their uri. Without a title the
     * uri stands in.
     */
    private String describeItem(AudioItem item) {
        String description;
        if (item != null) {
            description = item.getTitle();
            // Example: no title and uri u give the listening-to text for u. No title and no uri
            // give it for an empty string.
            if (description == null || description.length() == 0) {
                description = item.getUri();
                if (description == null || description.length() == 0) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Present parts join with commas in artist, album, year order, and missing ones
                // leave no gap. Album B and year Y alone give "T (B, Y)".
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += (artist);
                        if (hasAlbum) {
                            description += (", " + album);
                        }
                        if (hasYear) {
                            description += (", " + year);
                        }
                    } else if (hasAlbum) {
                        description += (album);
                        if (hasYear) {
                            description += (", " + year);
                        }
                    } else {
                        if (hasYear) {
                            description += (year);
                        }
                    }
                    description += ")";
                }
                // Only the titled branch adds this uri suffix, because the untitled branch already
                // used the uri as the whole description.
                if (item.showsUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
        } else {
            description = "";
        }
        // Wrapped last, so every path, including a null item, returns the formatted listening-to
        // string rather than a bare description.
        description = getString(R.string.listening_to, description);
        return description;
    }
    
    /**
     * True when there is no telephony service, or when the device reports a phone type other than
     * none. Gates the ringtone entry in the context menu and the ringtone request in setRingtone.
     */
    private boolean hasTelephony() {
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony manager counts as able to ring, so the ringtone entry still
        // appears there.
        return phoneMgr == null || phoneMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Requests that the item at this playlist index become a ringtone, notification or alarm
     * sound. It needs mounted external storage, a playlist, a valid index and a non-stream item,
     * and each failure ends in one toast. SetRingtoneService does the work and reports by
     * broadcast. type must be one of the three RingtoneManager types, or getRingtoneTypeName
     * throws.
     */
    private void setRingtone(int index, int type) {
        String errorText = null;
        // Checked first, so with unmounted storage the storage toast is the only one shown,
        // whatever the index.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                // An invalid index leaves item null and ends in the could-not-get-item toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // A live stream can't be set as a sound
                    if (item.getPlayerType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type is refused here; notification and alarm sounds go
                        // ahead.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            errorText = getString(R.string.unable_to_set_ringtone_on_wifi);
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_ITEM", item);
                            // The playlist folder travels with the item, the same folder
                            // onPrepareDialog joins in front of an asset uri.
                            intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("net.mireria.freequran.SetRingtoneService.RINGTONE_TYPE", type);
                            // No result is waited for here. SetRingtoneReceiver gets the service's
                            // success or error broadcast.
                            startService(intent);
                        }
                    }
                } else {
                    errorText = getString(R.string.error_could_not_get_selected_item);
                }
            } else {
                errorText = getString(R.string.error_no_playlist);
            }
        } else {
            errorText = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type));
        }
        if (errorText != null) {
            Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file, passing ms as the maximum age.
     * The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers an expansion.
     */
    private void loadPlaylist(long ms) {
        // onCreate passes 86,400,000 on a normal start and 0 when track info was pending, and
        // onRestart passes the one-day value.
        Intent intent = new Intent("net.mireria.freequran.Audio149204.PlaylistManager.action.LOAD", null,
                this, Audio149204_PlaylistManager.class);
        intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS", ms);
        startService(intent);
    }
    
    /**
     * Shows the playlist in the list and does nothing when v is null. The adapter is created once
     * and afterwards only handed the new playlist, so the list keeps the same adapter instance.
     */
    void updateListAdapter(ListView v) {
        if (v != null) {
            if (getListAdapter() == null) {
                // This is the only place that calls setListAdapter, so the cast in the else branch
                // always finds a PlaylistAdapter.
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio149204);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    // Handing over the playlist keeps the adapter instance, so the list view keeps
                    // its scroll state across reloads.
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore list position after changing adapters
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int pos = prefs.getInt("listTop", 0);
                // Uses the row and offset stored by savePosition; the defaults of 0 and 0 put the
                // list at the top.
                getListView().setSelectionFromTop(index, pos);
            }
            // After expanding, check if we should load the selected track
            if (needsListRefresh && playlist != null && audioService != null) {
                // available is true when the service already plays a list that matches this one.
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean available = playlist.matches(servicePlaylist);
                // Load the first track if the service is active,
                // or if it's paused and these lists are NOT the same
                if (audioService.isActive() || (audioService.isPaused() && !available)) {
                    playTrack(0);
                }
                // Cleared so later adapter updates don't restart playback.
                needsListRefresh = false;
            }
        }
    }

    /**
     * Fills the track info fields for the dialog. item must not be null. result is compared by
     * identity with LoadResult.empty(), so only that instance counts as empty. With a result, the
     * song title goes two line breaks below the item title when present, and the station text
     * lists status, listeners, peak, maximum and bitrate on five lines.
     */
    static void applyStreamInfo(Audio149204 activity, AudioItem item, LoadResult result) {
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                activity.trackTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                activity.trackTitle = item.getTitle();
            }
            // A status of 0 shows offline and any other value shows online. The counts are boxed
            // for the format strings.
            activity.trackShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.getCurrentListeners()),
                            Integer.valueOf(result.getUniqueListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.getPeakListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.getMaxListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.getBitrate()))).toString();
        } else {
            activity.trackTitle = item.getTitle();
            activity.trackShoutcast = "";
        }
        // Cleared so onPrepareDialog hides the artist, album and year rows.
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        // The description always comes from the item, with or without a stream result.
        activity.trackSource = item.getDescription();
    }

    /**
     * False without a bound cache service or with a null or empty uri. Otherwise true only if the
     * cached file exists on disk.
     */
    static boolean isCached(Audio149204 activity, String uri) {
        // The guards run first, so getFilePath never receives a null or empty uri.
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Clears the running task and the pending item first so another track info request can start.
     * The result is then posted to the handler, so it runs after the current callback returns.
     */
    static void postTrackInfo(Audio149204 activity, AudioItem item, LoadResult result) {
        activity.trackInfoTask = null;
        activity.gettingTrackInfo = null;
        
        // Without a handler the result is dropped, yet the task and the item are already cleared,
        // so a new request can still start.
        if (activity.handler != null) {
            activity.handler.post(new AltPlaybackStartRunnable(activity, item, result));
        }
    }

    // Hands the new playlist to the service, keeping the service's current track and state
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a new list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Shuffle state is reset before each handover.
                Playlist.prepareComparison();
                // Callers set playlist to newPlaylist first, so this compares the service list
                // with the new list itself; when they match, the index mapping is skipped.
                if (!servicePlaylist.matches(playlist)) {
                    // A service list with no tracks in common keeps playing untouched, and the new
                    // list is not handed over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Keep the service's index only if it still points at the item being played.
                    // Otherwise look that item up in the new list, by item and then by uri. If it
                    // is not found (-1), the new list's current index stays as it was.
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service list's index 3 still holds the item playing, so 3 is
                    // kept. If index 3 now holds another item, the playing item is searched in the
                    // new list instead and, say, found at 5.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // isValidIndex also rejects the -1 that a failed lookup returns.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service state so the new list reports the same playing or paused
                // state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // With no service playlist, the new list is handed over without an index or state.
            audioService.setPlaylist(newPlaylist);
            // refresh follows setPlaylist here, as in every other handover in this class.
            audioService.refresh();
        }
    }

    /**
     * default shares the SEQUENTIAL case, so any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        // Looked up on every call. A layout without the indicator makes this a no-op.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playOrder) {
            default:
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            }
        }
    }

    /**
     * Sets the play order on this list and the service's list, updates the icon and stores the
     * order as PLAYLIST_MODE. SHUFFLE shuffles this list at once.
     */
    private void setPlaylistMode(PlayOrder playOrder, String text) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // Every SHUFFLE request reshuffles, even when the list was already shuffled, which
                // is why the service list is compared afterwards.
                playlist.shuffle();
            }
        }
        
        Playlist servicePlaylist = (audioService != null) ?
                audioService.getPlaylist() : null;
        
        if (servicePlaylist != null) {
            // Play order goes onto the service's playlist object, while setRepeatMode calls the
            // service itself.
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // The service list is reshuffled only when it doesn't include this list, which was
                // just shuffled above, or when there is no list here.
                boolean outOfDate = true;
                if (playlist != null) {
                    outOfDate = !servicePlaylist.hasSameOrderAs(playlist);
                }
                if (outOfDate) {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(playOrder);

        SharedPreferences prefs = getSharedPreferences("net.mireria.freequran.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes before returning, so a getPlaylistMode call right after this sees
                // the new order.
                editor.commit();
            }
        }
        // Menu calls pass null, so they change the mode without a toast.
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }
    
    /**
     * default shares the OFF case, so an unexpected mode shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
            default:
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            }
        }
    }
    
    /**
     * Applies the repeat mode to the service and the playlist, updates the icon and stores the
     * mode as REPEAT_MODE, the key getRepeatMode reads.
     */
    private void setRepeatMode(RepeatMode repeatMode, String text) {
        if (audioService != null) {
            // The service receives the repeat mode directly, and the playlist keeps its own copy
            // for later handovers.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        updateRepeatIndicator(repeatMode);
        
        SharedPreferences prefs = getSharedPreferences("net.mireria.freequran.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Reads the stored preferences rather than the playlist, so the icons always match what
     * getRepeatMode and getPlaylistMode return.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    /**
     * Exactly one of play and pause stays visible. playing is forced false unless isPlayingHere,
     * so playback of another list shows the play button.
     */
    void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingHere();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * If the refresh item doesn't exist yet, the request is kept in showRefreshProgress and
     * onCreateOptionsMenu applies it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // Show an indeterminate progress bar in place of the refresh item
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // Cleared once applied, so a later onCreateOptionsMenu doesn't apply the spinner
            // again.
            showRefreshProgress = false;
        } else {
            // Must wait for Create Options Menu step to get the menu item
            showRefreshProgress = true;
        }
    }
    
    /**
     * Also clears the pending flag, so a later menu creation doesn't show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // A null action view brings back the item's normal refresh icon.
            refreshMenuItem.setActionView(null);
        }
        showRefreshProgress = false;
    }

    /**
     * No-op until the current-time view has been found.
     */
    void startTicker() {
        if (ticker != null && timeCurrentView != null) {
            ticker.start();
            // The time view is made visible on every start. stopTicker leaves its visibility as it
            // is.
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void stopTicker() {
        if (ticker != null) {
            ticker.stop();
        }
    }

    /**
     * Unlike refreshSeekBar, it needs no service and never changes the bar's enabled state.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Looks up the seek bar on every call, since onStop clears it. The bar is disabled unless this
     * screen's list is the one playing. Max is the duration, and a position or duration of -1
     * shows "0:00".
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The null check comes first so the else branch can call audioService without checking
            // again.
            if (audioService == null || !isPlayingHere()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    // The duration sets the bar's max, and later positions use the same service
                    // values, so progress and max stay comparable.
                    seekBar.setMax(duration);
                    // playTrack clears trackTitleView, so the next refresh sets the title from the
                    // service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // Read again only to choose the total-time text, where -1 shows 0:00.
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Schedules the next progress update one second later, only while playing.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    // There's no track to use, just show the seekbar at zero
                    seekBar.setProgress(0);
                }
                // The listener is set on every refresh because the view may come from a fresh
                // lookup.
                seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener(this));
                // The buttons follow the service's playing flag, which updatePlayPauseButtons
                // again limits to this screen's list.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }
    
    /**
     * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            // Every caller in this class passes one of the three RingtoneManager constants.
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        
        return name;
    }

    /**
     * Finds the total-time view lazily and keeps it, since nothing clears it afterwards.
     */
    private void setTotalTime(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * This lookup also fills timeCurrentView, which startTicker needs before it will start the
     * ticker.
     */
    final void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText keeps the text even when the view is missing; it is saved with the instance state
     * and shown again in onCreate.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Plays the playlist entry at index. The adapter is read at the same index, so list positions
     * and playlist indices must line up. Hands the list to the service, turns autoplay off and
     * sends the play action with the index.
     */
    void playTrack(int index) {
        if (playlist != null) {
            // Set on the list first, so the list already holds the new current index when it is
            // handed to the service.
            playlist.setCurrentIndex(index);
        }
        // Requires a list adapter, because getListAdapter is used without a check. The adapter's
        // item is only tested for null before playing.
        AudioItem selectedItem = ((AudioItem) (getListAdapter().getItem(index)));
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            // The extra carries the playlist index, the same value just passed to setCurrentIndex.
            playIntent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Cleared so refreshSeekBar looks up the title view again and sets the new title.
            trackTitleView = null;
            // Not bound yet: bind with the same intent. Otherwise refresh the seek bar now.
            if (!serviceBound) {
                bindingInProgress = true;
                // startService has already sent the play request, and this bind only connects once
                // the service is running.
                bindService(playIntent, playerConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }
    
    /**
     * True for a non-null string that differs from lastBadHtml; null never counts as new.
     */
    boolean hasNewHtml(String html) {
        // Example: with lastBadHtml null, "a" gives true. An html equal to lastBadHtml gives
        // false.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Always false; the helpers call it without using the result.
     */
    static boolean isLoggingEnabled() {
        return false;
    }

    /**
     * The service connections hand this to AudioService.setAutoPlay: a playlist handed over on
     * connect doesn't start playing by itself.
     */
    static boolean isAutoPlay() {
        return false;
    }

    /**
     * Same handover as expandPlaylist: the list is set on the manager before the service starts.
     * The reply arrives as PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        // Sent after every PLAYLIST_LOADED and from onStop for expandable lists.
        Intent intent = new Intent("net.mireria.freequran.Audio149204.PlaylistManager.action.SAVE", null,
                this, Audio149204_PlaylistManager.class);
        intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio149204_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the superclass handles back, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control-bar buttons and the shuffle and repeat boxes.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this list over first, so pressing play always moves the service
                    // to this screen's list.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // Falls back to index 0 only when there is no playlist.
                    int index = 0;
                    if (playlist != null) {
                        // A list without a current item sends -1 as the index.
                        index = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", index);
                    playIntent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // While this list is playing, the service moves tracks. Otherwise only the list's
                // current index moves and nothing plays.
                if (isPlayingHere()) {
                    // isPlayingHere already proved audioService non-null, so it is used without a
                    // check.
                    Intent playIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(playIntent);
                } else if (playlist != null) {
                    // Only the list's current index moves. notifyDataSetChanged redraws the rows
                    // against the new index.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingHere()) {
                    Intent playIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(playIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder playOrder = getPlaylistMode();
                // Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
                switch(repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * The item id is the list position given when the menu was built, and adding listOffset gives
     * the playlist index. The group id picks the action. An unknown group, or an item id of -1,
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        
        if (itemId != -1) {
            // Example: with listOffset 0, row 4 gives playlist index 4, the same index
            // onCreateContextMenu checked with isValidIndex.
            int index = listOffset + itemId;
            switch (item.getGroupId()) {
            // The groups added by onCreateContextMenu are 1, 2, 3, 4 and 6, each with the row
            // position as its item id.
            case 1: // Set as ringtone
                if (ringtoneEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Set as notification sound
                if (notificationEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Set as alarm sound
                if (alarmEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // Share
                if (shareEnabled) {
                    // Same fallback as buildShareIntent when the description is empty.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            String message = describeItem(selectedItem);
                            if (message.length() == 0) {
                                // Nothing to describe, use the default title instead.
                                String title = ActivityHelper.getThemeName(this, themeId);
                                message = getString(R.string.listening_to, title);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6: // Track info
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    // Loading starts in onPrepareDialog for dialog 3, which reads
                    // gettingTrackInfo.
                    if (selectedItem != null) {
                        selectedItem.getPlayerType().isLiveStream();
                        // Save the item we start to load
                        gettingTrackInfo = selectedItem;
                        // Show the progress spinner
                        showDialog(3);
                    }
                }
                break;
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    // Only cacheable, non-stream items can be downloaded. The bound cache service
                    // is used when available; otherwise the request is started by intent. Case 11
                    // asks for autoplay and case 12 doesn't.
                    if (selectedItem != null && selectedItem.isCacheable()
                            && !selectedItem.getPlayerType().isLiveStream()) {
                        if (audioCacheService != null) {
                            // The third argument matches the AUTOPLAY extra on the intent path:
                            // true here and false for group 12.
                            audioCacheService.download(selectedItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "net.mireria.freequran.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("net.mireria.freequran.extra.FROM_URI",
                                    selectedItem.getUri());
                            intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12: // Download
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isCacheable()
                            && !selectedItem.getPlayerType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "net.mireria.freequran.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("net.mireria.freequran.extra.FROM_URI",
                                    selectedItem.getUri());
                            intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13: // Cache status
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        // This group cancels any download running for the item's uri.
                        audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both play the chosen index through the same path as a row
                // click.
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            case 16: // Pause the current track
                // Pause and stop act only on the current item of a list that shares tracks with
                // the service's list.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrent(index)) {
                    // refresh and autoplay off run before the pause intent, as in playTrack.
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 17: // Stop the current track
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrent(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case 18: // Restart from the beginning
                if (audioService != null && playlist != null) {
                    boolean refreshAdapter = false;
                    // For the playing item, seek to the start and clear its saved position. For
                    // any other item only the saved position is cleared, and only with a bound
                    // cache service.
                    if (playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrent(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        // seekTo acts on the service's current track, which isCurrent has tied to
                        // this index.
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            // The item's stored progress is reset under its cache key, then the
                            // rows are redrawn to show it.
                            audioCacheService.setProgress(
                                    playlist.getCacheKey(index), 0);
                        }
                        refreshAdapter = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(
                                playlist.getCacheKey(index), 0);
                        refreshAdapter = true;
                    }
                    if (refreshAdapter) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // Delete the downloaded data
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            // Same fallback as the downloads: call the bound cache service
                            // directly, or start it with a DELETE intent.
                            audioCacheService.deleteCachedFile(selectedItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "net.mireria.freequran.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("net.mireria.freequran.extra.FROM_URI",
                                    selectedItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                // Unknown groups return the superclass result directly and skip setting handled.
                return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    /**
     * One Toast is kept and reused, so repeated taps replace its text instead of queuing new
     * toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                // Created once with empty text. setText replaces the text before each show.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }
    
    /**
     * Builds the controls, restores saved state and starts loading the playlist. Clicks are wired
     * only for views that exist in the layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Show the list view
        setContentView(R.layout.audio_list);
        
        // Inflate music controls into the view stub
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated view's own id from the layout.
            stub.setInflatedId(ViewStub.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) view.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // A parse failure leaves the default text color.
                        title.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Do nothing
                    }
                }
            }
        }
        // If we still haven't found the play button, look again.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        // If we still haven't found the pause button, look again.
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        
        // Set the onClick handler for the prev and next buttons
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }
        
        // Look up the theme ID
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeId(this);
        }
        
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setHomeAsUp(actionBar,
                    homeUpPolicy.shouldUseHomeAsUp(this, "list"));
            int theme = themeId;
        }
        
        // Registering the list routes long presses on rows to onCreateContextMenu with an
        // AdapterContextMenuInfo.
        ListView lv = getListView();
        
        // Register the context menu
        registerForContextMenu(lv);
        
        // Set the background image for the list view
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            // onDestroy clears the drawables this loads.
            BackgroundImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio149204_background_image);
        }
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        
        boolean hasSavedTrackInfo = false;
        
        if (savedInstanceState != null) {
            // Either flag means a track info request was under way, which makes the playlist load
            // below keep the saved copy.
            hasSavedTrackInfo = showingTrackInfo = savedInstanceState.
                    getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String s = "got mLastBad7Html: " + lastBadHtml;
            gettingTrackInfo = (AudioItem) savedInstanceState.
                    getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                hasSavedTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackSource = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restoring through setTrackTitle shows the text and stores it in statusText again.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A spinner request pending at save time is shown once the options menu exists.
            showRefreshProgress = savedInstanceState.
                    getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.
                    getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.
                    getBoolean("PlaylistIsExpandable");
        }
        
        // Starting false means the first updateListAdapter never starts playback by itself.
        needsListRefresh = false;
        // While the manager is still loading, the list arrives later by broadcast, so only the
        // flags are set up here.
        if (!Audio149204_PlaylistManager.isLoadingOrExpanding(this)) {
            // isExpandable reads the track type and file arrays to decide whether the manager has
            // to expand them.
            playlistExpandable = Playlist.
                    isExpandable(this, R.array.Audio149204_track_types,
                            R.array.Audio149204_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis;
                // One day is 1000 * 60 * 60 * 24 = 86,400,000 ms.
                if (showingTrackInfo || hasSavedTrackInfo) {
                    // Use 0 to keep the saved copy
                    maxAgeMillis = 0;
                } else {
                    // Reload if the saved copy is older than a day
                    maxAgeMillis = (1000 * 60 * 60 * 24);
                }
                // The reply reaches playlistReceiver, which onStart registers. A missing saved
                // copy then leads to expandPlaylist.
                loadPlaylist(maxAgeMillis);
            } else {
                // Manage the playlist in this activity
                playlist = (new PlaylistExpander(this))
                        .setPath("Audio149204/playlist_614608_584610_149204")
                        .setTracks(this, R.array.Audio149204_track_files, R.array.Audio149204_track_titles,
                                R.array.Audio149204_track_descriptions, R.array.Audio149204_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                // The list built here is shown at once, without the playlist manager.
                updateListAdapter(lv);
            }
        } else {
            if (savedInstanceState == null) {
                // Only on a fresh start; after recreation these flags came from the saved state.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio149204_track_types, R.array.Audio149204_track_files);
            }
            // Show progress for a pending Expand action
            if (Audio149204_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        AnalyticsHelper.start(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }
    
    /**
     * Context menu for a list row, built only for a valid playlist index. Each entry's item id is
     * the list position, not the playlist index, and onContextItemSelected adds listOffset back.
     * Group ids must match the cases there.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The cast matches the list registered in onCreate, whose context menus carry
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the item could be read.
                menu.add(6, info.position, 0 /* order */,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both the flag and telephony, and setRingtone checks
            // telephony again when the entry is picked.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0 /* order */,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0 /* order */,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0 /* order */,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0 /* order */,
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog ids: 0 about, 2 track info, 3 loading spinner. Their contents are filled in
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case 0: // About
            dialog = AboutDialogs.create(this);
            break;
        case 2: // Track info
            // Kept so onPrepareDialog and onSaveInstanceState can reach its views.
            trackInfoView = LayoutInflater.
                    from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(
                    R.string.track_info_dialog_title).setView(trackInfoView).
                    setPositiveButton(android.R.string.ok,
                            new LoadingDismissListener(this)).setOnCancelListener(
                                    new LoadingCancelListener(this)).create();
            break;
        case 3: // Getting track info
            // Created once per activity. onPrepareDialog runs on every show and starts the load
            // for gettingTrackInfo.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelLoadingListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * The share action gets the intent built at this moment. The refresh item is kept only when
     * needRefreshAction is set, and any spinner requested earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if(provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share text is fixed when the menu is created and stays until the menu is
                    // built again. The share menu item, by contrast, builds a fresh intent.
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        // Inflated after the list menu, so its items come after the share item.
        inflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction) {
            // findItem returns null if neither inflated menu holds a refresh item, and show
            // requests then stay pending.
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Show the progress indicator if it was asked for
            // before the options menu was created.
            if (showRefreshProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            // Removed for a list built in onCreate, which has nothing for the manager to expand.
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info task and drops the service. The background image drawables are
     * cleared so the view holds no image after destroy.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        
        AudioService service = audioService;
        // Cancel background tasks
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        // Dropped here without unbinding, because onStop already unbound the connection.
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indices are ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * The shuffle items return false after applying, so the result comes from the home handler or
     * the superclass. The repeat items apply only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(
                        audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(stopIntent);
            }
            break;
        case R.id.refresh:
            // The position is saved first so updateListAdapter can restore it after expansion.
            savePosition();
            expandPlaylist();
            break;
        case R.id.share:
            // Built fresh at tap time, unlike the intent the share provider got at menu creation.
            startActivity(buildShareIntent());
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            // Shown in every case, with or without a playlist.
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            break;
        default:
            handled = false;
            break;
        }
        // Short-circuit: the helper and the superclass run only for items not handled above.
        return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    /**
     * Stores the list position each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saved after the superclass call. updateListAdapter reads the same listIndex and listTop
        // keys.
        savePosition();
        // Reset here; onRetainNonConfigurationInstance sets it during a configuration change.
        retainingConfig = false;
    }
    
    /**
     * Dialog 2 is filled from the track info fields, and each section whose text is null or empty
     * is hidden. Dialog 3 starts loading for gettingTrackInfo and reports through the handler.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
        case 2: // Track info
            // Nothing is filled unless showingTrackInfo is set.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.
                        findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the no-title text instead of hiding the row.
                    if (trackTitle == null || trackTitle.length() == 0) {
                        titleText.setText(
                                getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(trackTitle);
                    }
                }
                // Show or hide the lines that have content
                View artistHeading = trackInfoView.
                        findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.
                        findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.
                        findViewById(R.id.artist_text);
                // Each section hides or shows its heading, rule line and text together, so the
                // dialog never shows an empty label.
                if (trackArtist == null || trackArtist.length() == 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                // Get the album lines
                View albumHeading = trackInfoView.
                        findViewById(R.id.album_heading);
                View albumLine = trackInfoView.
                        findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.
                        findViewById(R.id.album_text);
                if (trackAlbum == null || trackAlbum.length() == 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                // Get the year lines
                View yearHeading = trackInfoView.
                        findViewById(R.id.year_heading);
                View yearLine = trackInfoView.
                        findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.
                        findViewById(R.id.year_text);
                if (trackYear == null || trackYear.length() == 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                // Get the station/track metadata line
                View shoutcastHeading = trackInfoView.
                        findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.
                        findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.
                        findViewById(R.id.shoutcast_text);
                if (trackShoutcast == null ||
                        trackShoutcast.length() == 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                // Get the potentially long description section
                View descriptionHeading = trackInfoView.
                        findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.
                        findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.
                        findViewById(R.id.description_text);
                // The description section shows trackSource, which applyStreamInfo takes from the
                // item's description.
                if (trackSource == null ||
                        trackSource.length() == 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackSource);
                        descriptionText.setVisibility(View.VISIBLE);
                        
                        final ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        // The same scroll view is where onSaveInstanceState reads getScrollY back
                        // as TrackInfoScrollY.
                        if (scrollView != null) {
                            // Posted, so it runs after this method returns.
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                }
            }
            break;
        case 3: // Getting track info
            // gettingTrackInfo was set by the track info context entry or restored from the saved
            // state before the dialog is shown.
            AudioItem item = gettingTrackInfo;
            if (item != null) {
                PlayerType type = item.getPlayerType();
                // Streams are fetched by uri. A uri equal to lastBadHtml skips the fetch and
                // shows an empty result.
                if (type.isLiveStream()) {
                    String html = item.getUri();
                    if (hasNewHtml(item.getUri())) {
                        gettingTrackInfo = item;
                        AudioSourceListener listener =
                                new AudioSourceListener(this, item);
                        HtmlFetchTask task = new HtmlFetchTask(listener);
                        // Kept so onDestroy can cancel it. postTrackInfo clears it when the result
                        // is delivered.
                        trackInfoTask = task;
                        task.execute(new String[] { html });
                    } else {
                        // Nothing new to fetch, so show an empty load result
                        postTrackInfo(this, item, LoadResult.empty());
                    }
                } else {
                    gettingTrackInfo = item;
                    TrackInfoCallback3 listener =
                            new TrackInfoCallback3(this, item);

                    // Local items read metadata from the asset at folder/uri, or just uri when
                    // there is no folder. playlist must be non-null here.
                    if (item.isAsset()) {
                        // Load the media metadata from the assets
                        MetadataTask task = new MetadataTask(listener);
                        trackInfoTask = task;
                        try {
                            String file = item.getUri();
                            // Example: folder "f" and uri "a.mp3" open f/a.mp3, and an empty
                            // folder opens a.mp3.
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                file = folder + "/" + file;
                            }
                            // openFd only opens uncompressed assets. A compressed asset throws a
                            // FileNotFoundException, an IOException, and takes the catch path.
                            AssetFileDescriptor afd = getAssets().openFd(file);
                            task.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            // An open failure ends the request: the task and item are cleared and
                            // ApplyTrackInfoRunnable is posted with the item.
                            e.printStackTrace();
                            // No metadata loaded
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new ApplyTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        // Other items are fetched by uri.
                        TrackInfoFetchTask task = new TrackInfoFetchTask(listener);
                        trackInfoTask = task;
                        // The uri is the task's only argument, and the result returns through
                        // TrackInfoCallback3.
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // With no pending item, the error runnable is posted instead.
                if (handler != null) {
                    // The error runnable runs on the handler's thread after this method returns.
                    handler.post(new TrackInfoErrorRunnable3(this));
                }
            }
            break;
        }
    }
    
    /**
     * Each time the menu opens, checks the submenu entries that match the stored shuffle and
     * repeat preferences.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu submenu = shuffleMenu.getSubMenu();
            if (submenu != null) {
                PlayOrder playOrder = getPlaylistMode();
                // Any order other than SEQUENTIAL checks the shuffle-on item.
                int id = (playOrder == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleItem = submenu.findItem(id);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu submenu = repeatMenu.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch(repeatMode) {
                // default shares the OFF case, so an unexpected mode checks the off item.
                default:
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                }
                MenuItem repeatItem = submenu.findItem(id);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Acts only for expandable playlists. An EXPANDED status expands again, and a SAVED status
     * reloads the saved copy unless it is over a day old (86,400,000 ms). Any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            // The status picks between expanding again and reloading the saved copy. A reload here
            // can still fall back to expanding through PLAYLIST_NOT_LOADED.
            CacheError cacheError = Audio149204_PlaylistManager.readStatus(this);
            if (cacheError == CacheError.EXPANDED) {
                expandPlaylist();
            } else if (cacheError == CacheError.SAVED) {
                // Reload the saved copy unless it's older than a day
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied later, in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Applied once and then cleared, so a later resume doesn't jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityHooks.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Keys here must match the reads in onCreate and onRestoreInstanceState. TrackInfoScrollY is
     * written only while the dialog shows; otherwise onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Also kept in the field, so a later onResume without recreation restores the same list
        // position and then clears it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // Written only when set. onCreate's getParcelable then returns null, and no pending item
        // comes back.
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        
        outState.putString("LastBad7Html", lastBadHtml);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // Taken from the live view, so the restored dialog reopens at the user's last
                // scroll.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackSource);
        outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service once and registers the three receivers; onStop undoes both.
     * refreshSeekBar runs last, after binding has been requested.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityHooks.onStart(this);
        
        getSupportActionBar();
        int theme = themeId;
        
        playerType = PodcastPreferences.getPlayerType(this);

        // Both flags false means no binding exists or is pending, so this never binds twice.
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            // The START action and player type 0 go only to bindService. Binding alone sends the
            // service no start command.
            Intent playerIntent = new Intent(
                    "net.mireria.freequran.audio.action.START",
                    null, this,
                    AudioService.class);
            playerIntent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
            bindService(playerIntent, playerConnection,
                    Context.BIND_AUTO_CREATE);
        }
     
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "net.mireria.freequran.broadcast.STATE_CHANGED");
            filter.addAction(
                    "net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "net.mireria.freequran.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "net.mireria.freequran.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "net.mireria.freequran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio149204$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "net.mireria.freequran.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "net.mireria.freequran.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio149204$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "net.mireria.freequran.Audio149204.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "net.mireria.freequran.Audio149204.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "net.mireria.freequran.Audio149204.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "net.mireria.freequran.Audio149204.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "net.mireria.freequran.Audio149204.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio149204$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // audioService is still null here until the connection reports back, which leaves the bar
        // disabled for now.
        refreshSeekBar();
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving it, cancels the cache
     * refresh task, then unbinds and unregisters everything onStart set up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // Save the playlist unless the playlist manager is already saving it
        if (playlistExpandable && !Audio149204_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        
        // Also unbinds a bind that was requested but has not connected yet, since unbindService
        // takes the same connection object.
        if (serviceBound || bindingInProgress) {
            unbindService(playerConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Clear the views that become outdated after unbinding
        trackTitleView = null;
        seekBar = null;
        
        // Also drops any pending spinner request.
        hideRefreshProgress();
        
        ActivityHooks.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    // Accessors used by the helper classes.

    static String formatTime(int time) {
        return TimeFormat.format(time);
    }

    static boolean hasNewHtml(Audio149204 activity, String html) {
        return activity.hasNewHtml(html);
    }

    /**
     * Returns 0, the reset value, so a caller can use the call inside an expression.
     */
    static int resetTrackInfoScroll(Audio149204 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /** Clears the item whose info is being fetched. */
    static AudioItem clearPendingItem(Audio149204 activity) {
        activity.gettingTrackInfo = null;
        return null;
    }

    /** Clears the running info task. */
    static TrackInfoLoader clearTrackInfoTask(Audio149204 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    static void stopTicker(Audio149204 activity) {
        activity.stopTicker();
    }

    static void updateIndicators(Audio149204 activity) {
        activity.updateIndicators();
    }

    /**
     * Same path as a click on the first row.
     */
    static void playFirstTrack(Audio149204 activity) {
        activity.playTrack(0);
    }

    /**
     * Stops the next updateListAdapter from starting track 0.
     */
    static void clearNeedsListRefresh(Audio149204 activity) {
        activity.needsListRefresh = false;
    }

    static void clearAudioCache(Audio149204 activity) {
        activity.audioCache = null;
    }
}
