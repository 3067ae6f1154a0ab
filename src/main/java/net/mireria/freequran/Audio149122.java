/*
 * Audio list screen that shows a fixed set of tracks and plays them through a bound AudioService.
 * It keeps the list, seek bar, title and play/pause controls in step with that service. The
 * playlist either comes from Audio149122_PlaylistManager, a separate service that loads, expands
 * and saves it and replies with broadcasts caught by the PlaylistManagerReceiver, or is built
 * directly from resource arrays when it is not expandable. Playback changes arrive through the
 * AudioServiceReceiver, which calls back into the package-visible fields and methods here. Shuffle
 * and repeat modes live in shared preferences and are applied to both the local playlist and the
 * service. onStart binds and registers receivers; onStop saves, unbinds and unregisters.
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

public class Audio149122 extends SherlockListActivity implements View.OnClickListener {

    private static boolean debugFlag = true;
    /**
     * Shared by every instance; onCreate asks it whether the action bar's home icon should act as
     * up for the "list" screen.
     */
    private static HomeUpPolicy themeHelper = new HomeUpPolicy();

    /**
     * Managed dialog ids passed to showDialog. onCreateDialog builds each dialog once, and
     * onPrepareDialog fills it before every showing.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Context menu group ids. Each entry is added with its group id and the row position as item
     * id, so onContextItemSelected switches on the group and gets the row back from the item id.
     */
    private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1;
    private static final int CONTEXT_MENU_SET_AS_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_SET_AS_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int GET_TRACK_INFO = 6;
    private static final int DOWNLOAD_AND_PLAY = 11;
    private static final int DOWNLOAD = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int PLAY_TRACK = 14;
    private static final int RESUME_TRACK = 15;
    private static final int PAUSE = 16;
    private static final int STOP = 17;
    private static final int RESTART = 18;
    private static final int DELETE_FILE = 19;

    /**
     * Named preferences file for the shuffle and repeat modes. The list scroll position goes to
     * the activity's own preferences from getPreferences instead, so the two sets of keys never
     * mix.
     */
    private static final String PREFERENCES_NAME = "net.mireria.freequran.AudioActivity";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    /**
     * File name that every load, save and expand request to the playlist manager carries.
     */
    private static final String PLAYLIST_FILE_NAME = "Audio149122_playlist.json";
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, passed as the maximum age of a
     * saved playlist that may be reused.
     */
    private static final long ONE_DAY = 86400000L;

    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no-track string, and it is saved and restored with instance state.
     */
    String statusText;
    private TextView trackTitleView;
    private View trackInfoView;
    private ImageView backgroundImage;
    private MenuItem refreshItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView timeTotal;
    private int displayRotation = -1;
    /**
     * Added to each list position to get a playlist index. It is private and never assigned here,
     * so it keeps its default of 0 and positions map one to one.
     */
    private int pageOffset;
    private boolean retainingConfig;
    /**
     * Scroll state of the list view. onSaveInstanceState captures it, onRestoreInstanceState reads
     * it back, and onResume applies it once and clears it.
     */
    private Parcelable listState;
    AudioService audioService;
    private Audio149122$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True when the track resources need expansion by the playlist manager. It decides whether
     * onCreate loads through the manager, whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable and is
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set when the spinner is requested before the options menu exists; onCreateOptionsMenu then
     * shows it. It is saved across recreation.
     */
    private boolean progressPending;
    private Audio149122$AudioServiceReceiver audioServiceReceiver;
    private Audio149122$SetRingtoneReceiver setRingtoneReceiver;
    private CacheStateUpdateTask cacheStateTask;
    AudioCacheService cacheService;
    TrackInfoLoader trackInfoLoader;
    /**
     * Volatile, so a value written on one thread is seen by reads on another. hasNewHtml compares
     * against it, and instance state carries it.
     */
    volatile String lastBadHtml;
    /**
     * Track whose info is being fetched. It is set before the getting-info dialog opens and read
     * by onPrepareDialog to start the fetch. postTrackInfo and onDestroy clear it, and it is saved
     * so a recreated activity knows a fetch was under way.
     */
    AudioItem pendingItem;
    /**
     * Whether the track info dialog is open. With the trackInfo strings below it is saved and
     * restored, and onPrepareDialog fills the dialog only while it is true.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * The binding pair. onStart binds only when both are false, and onStop unbinds when either is
     * true, so a bind still in flight is also undone.
     */
    boolean serviceBound = false;
    private boolean bindingInProgress = false;
    /**
     * One-shot request, acted on by refreshListAdapter, to start the first track in the service
     * once it is bound.
     */
    boolean needsServiceSync;
    Playlist playlist;
    AudioCache pendingLoad;
    /**
     * Feature switches, all on. Each gates its context menu entry, and the last gates the share
     * action provider.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean showTimeNext = false;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted through it
     * run on that thread.
     */
    private final Handler mainHandler = new Handler();
    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    /**
     * Blinks the current time while paused; startTimeBlink starts it and stopTimeBlink stops it.
     */
    PeriodicTimer progressIndicator = new PeriodicTimer(new BlinkRunnable2(this));
    /**
     * Posted on the seek bar one second after refreshPlayerControls finds the service playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable2(this);
    boolean pendingRestore;
    /**
     * -1 means not yet read. onCreate fills it from ActivityHelper, and the share texts use it
     * when they have nothing else to say.
     */
    int themeIndex = -1;
    /**
     * Cached seek bar; onStop drops it, and refreshPlayerControls always looks it up again.
     */
    SeekBar seekBar;
    TextView timeCurrent;

    /**
     * Create now playing label
     * 
     * @param item
     *            Audio item to use
     * @return Now playing string
     */
    private String buildNowPlayingLabel(final AudioItem item) {
        // Builds the label in three layers: the title, an optional bracket with artist, album and
        // year, and the URI when the item asks for it. An item with no title falls back to its URI
        // alone.
        String nowPlaying = "";

        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean haveArtist = (artist != null && artist.length() > 0);
                final boolean haveAlbum = (album != null && album.length() > 0);
                final boolean haveYear = (year != null && year.length() > 0);

                if (haveArtist || haveAlbum || haveYear) {

                    // Present parts are joined with commas in the fixed order artist, album, year.
                    // Example: title "Track 1", no artist, album "Part 1" and year "2001" give
                    // "Track 1 (Part 1, 2001)". With only a year the label is "Track 1 (2001)".
                    nowPlaying += " (";
                    if (haveArtist) {
                        nowPlaying += artist;
                        if (haveAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (haveYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (haveAlbum) {
                        nowPlaying += album;
                        if (haveYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (haveYear) {
                        nowPlaying += year;
                    }

                    nowPlaying += ")";
                }

                // When the item shows its URI, a space and the URI follow the title and bracket.
                if (item.showsUri()) {

                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {

                // With no title the label is the URI, or empty when that is missing too.
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }

        // Every result, even an empty label, is wrapped in the listening_to format string.
        nowPlaying = getString(R.string.listening_to, nowPlaying);

        return nowPlaying;
    }

    /**
     * Set as ringtone, notification sound or alarm sound
     * 
     * @param position
     *            List position of track
     * @param ringtoneType
     *            RingtoneManager.TYPE_RINGTONE,
     *            RingtoneManager.TYPE_NOTIFICATION or
     *            RingtoneManager.TYPE_ALARM
     */
    private void setAsSound(final int position, final int ringtoneType) {
        // Checks run in order: external storage mounted, a playlist present, a valid row, not a
        // live stream, and for ring tones a phone. The first failure shows a toast and nothing is
        // started.
        String message;
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            if (playlist != null) {
                AudioItem audioItem = null;

                // An invalid position leaves the item null, which leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(position)) {

                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null) {

                    // Live streams are refused for every sound type, with the type's name in the
                    // message.
                    if (audioItem.getPlayerType().isLiveStream()) {
                        message = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (hasPhone() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {

                        // SetRingtoneService gets the item, the playlist's folder and the sound
                        // type as extras.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("net.mireria.freequran.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            message = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Load playlist from playlist manager service
     */
    private void loadPlaylist(final long maxAge) {
        // Only starts the request; the result is left to the playlist manager broadcasts that
        // PlaylistManagerReceiver handles. maxAge goes along as a limit in milliseconds.
        final Intent intent = new Intent("net.mireria.freequran.Audio149122.PlaylistManager.action.LOAD",
                null, this, Audio149122_PlaylistManager.class);
        intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        intent.putExtra("net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Refresh list adapter
     * 
     * @param lv
     *            List view
     */
    void refreshListAdapter(final ListView lv) {
        PlaylistAdapter adapter;

        // A null list view skips everything, including the service sync below.
        if (lv != null) {
            // The adapter is created on first use and afterwards only given the current playlist,
            // so the list view keeps the same adapter instance.
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio149122);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the row and pixel offset that saveListPosition stored under listIndex and
            // listTop. With nothing saved the list goes to row 0 at offset 0.
            final SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
            if (p != null) {
                final int listIndex = p.getInt("listIndex", 0);
                final int listTop = p.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // One-shot start of playback. An idle service always starts track 0, a stopped service
            // starts track 0 only when it holds a different playlist, and any other service state
            // is left alone. The flag is cleared in every case, so this runs once per request.
            if (needsServiceSync && playlist != null && audioService != null) {
                final boolean same = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle()) {

                    playTrackAt(0);
                } else if (audioService.isStopped()) {

                    if (!same) {

                        playTrackAt(0);
                    }
                }

                needsServiceSync = false;
            }

        }
    }

    /**
     * Fill the track info fields from an audio item and its stream metadata
     * 
     * @param audioItem
     *            Audio track
     * @param loadResult
     *            Stream metadata, or null
     */
    void setTrackInfo(final AudioItem audioItem, final LoadResult loadResult) {
        // LoadResult.empty() is compared by identity, so only that instance or null counts as no
        // metadata. audioItem must not be null, since both branches read its title.
        if (loadResult != null && loadResult != LoadResult.empty()) {
            final String newline = System.getProperty("line.separator");

            // A stream's current song title is appended after two line separators, giving the item
            // title, a blank line, then the song.
            if (loadResult.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + newline + newline + loadResult.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }

            // Builds five lines: online or offline (a nonzero status means online), current and
            // unique listeners, peak listeners, maximum listeners, and bitrate, each from its
            // format string.
            trackInfoShoutcast = new StringBuilder()
                    .append(loadResult.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(loadResult.getCurrentListeners()),
                            Integer.valueOf(loadResult.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(loadResult.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(loadResult.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(loadResult.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared here, so onPrepareDialog hides those rows;
        // only the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Update shuffle indicator
     * 
     * @param playOrder
     *            Current playback order
     */
    void updateShuffleIndicator(final PlayOrder playOrder) {

        // Any order other than SHUFFLE shows the off icon; a missing indicator view is skipped.
        final ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Set shuffle mode, update indicators and private data, and optionally
     * display a toast.
     * 
     * @param playOrder
     *            Play order to use
     * @param message
     *            Message to display or null
     */
    private void setShuffleMode(final PlayOrder playOrder, final String message) {
        // Updates the activity's playlist first, then the service's copy, then the indicator, the
        // stored preference and the optional toast.
        Playlist audioServicePlaylist;

        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            // Turning shuffle on reshuffles the local playlist every time; turning it off only
            // changes the order mode.
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        } else {
            audioServicePlaylist = null;
        }

        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(playOrder);
            if ((playOrder == PlayOrder.SHUFFLE)) {
                boolean needRandomize;

                // The service copy is shuffled only when its order differs from the freshly
                // shuffled local one, so a copy already in that order is not shuffled a second
                // time. With no local playlist it is always shuffled.
                if (playlist != null) {
                    needRandomize = !audioServicePlaylist.hasSameOrderAs(playlist);
                } else {
                    needRandomize = true;
                }

                if (needRandomize) {
                    audioServicePlaylist.shuffle();
                }

            }
        }

        updateShuffleIndicator(playOrder);

        final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                // Stored by enum name and read back with valueOf in getPlaylistMode, so a stored
                // name must still match a PlayOrder constant.
                editor.putString(PLAYLIST_MODE_KEY, playOrder.name());
                editor.commit();
            }
        }

        // Menu callers pass null and get no toast; the shuffle indicator button passes a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Update repeat indicator
     * 
     * @param repeatMode
     *            Current repeat mode
     */
    void updateRepeatIndicator(final RepeatMode repeatMode) {

        // OFF, ONE_TRACK and ALL_TRACKS each get their own icon; anything else shows the off icon.
        final ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (repeatMode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Set repeat mode, update indicators, and optionally display a toast
     * 
     * @param repeatMode
     *            Repeat mode to use
     * @param message
     *            Message to display or null
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {

        // Unlike setShuffleMode, this sets the mode on the service itself rather than on its
        // playlist. The local playlist, indicator and preference follow.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Update play/pause controls
     * 
     * @param isPlaying
     *            True if current audio is playing
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
        // The pause button shows only when playback is on and the service holds this screen's
        // playlist; otherwise play shows. When both views exist, exactly one of them is visible.
        // Example: a service playing another screen's playlist passes isPlaying true but gives
        // buttonsSwitched false, so play stays visible.
        final boolean buttonsSwitched = ((isPlaying) && (isPlayingThisPlaylist()));

        // Views are looked up lazily and cached; onCreate may already have filled them.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {

            if (buttonsSwitched) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {

            if (buttonsSwitched) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Determine if html is new
     * 
     * @param html
     *            Html to test
     * @return True if html is not null and not the same as the last bad
     *         metadata read.
     */
    boolean hasNewHtml(final String html) {
        // Example: with lastBadHtml "x", the value "x" gives false and "y" gives true; null always
        // gives false. onPrepareDialog passes the stream URI here.
        final boolean newHtml = (html != null) && (!html.equals(lastBadHtml));

        return newHtml;
    }

    /**
     * Determine if a track has a cached file
     * 
     * @param uri
     *            Track uri
     * @return True if the cache service is bound and the cached file exists
     */
    boolean isCachedFile(final String uri) {
        // False when the cache service is not bound or the URI is null or empty. Otherwise it is
        // true only if a file exists at the path the cache service gives for the URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Play track at position
     * 
     * @param position
     *            Track position
     */
    void playTrackAt(final int position) {

        // Order matters. The local current index is set first, then the playlist is pushed and
        // refreshed in the service and auto-play is turned off. Only then is the play action
        // started with the index. The list adapter must already exist, since getListAdapter() is
        // dereferenced.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        final AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        // A null item or an unbound service skips the play request, although the local index has
        // already moved.
        if (audioItem != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.refresh();

            audioService.setAutoPlay(false);

            final Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached title view makes refreshPlayerControls take the title from the
            // service on its next run.
            trackTitleView = null;

            // Without a binding the same intent is also bound. bindingInProgress keeps onStart
            // from binding again and lets onStop unbind.
            if (!serviceBound) {
                bindingInProgress = true;
                // bind to start service now
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {

                // already bound, so refresh seekbar and other UI here
                refreshPlayerControls();
            }
        }

    }

    /**
     * Show toast
     * 
     * @param message
     *            Message text
     */
    private void showToast(final String message) {
        // One Toast is reused, so a new message replaces the previous text instead of stacking
        // another toast. Null or empty messages show nothing.
        if (message != null && message.length() > 0) {

            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Apply metadata to track in the main thread
     * 
     * @param audioItem
     *            Audio track
     * @param loadResult
     *            Metadata
     */
    void postTrackInfo(final AudioItem audioItem, final LoadResult loadResult) {
        // Clears the loader and pending item first, so a later save or dialog preparation does not
        // see a finished fetch. It then posts the result through mainHandler, so callers on
        // another thread may use it.
        trackInfoLoader = null;
        pendingItem = null;

        if (mainHandler != null) {
            mainHandler.post(new PlayTrackRunnable2(this, audioItem, loadResult));
        }
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the
     * service's current track if it is in the new playlist
     * 
     * @param newPlaylist
     *            Newly loaded playlist
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        // Nothing happens without a bound service and a new playlist. When the service holds no
        // playlist, the new one is simply handed over below.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // If the service's playlist matches the activity's, the index fix-up is skipped.
                // If it matches neither the activity's nor the new one, the early return leaves
                // the service untouched.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service index is kept if it still points at the service's current item.
                    // Otherwise the current item is looked up in the new playlist, first as an
                    // item and then by URI. Example: index 2 holding current item X keeps 2. Index
                    // -1 with current item Y at position 5 of the new playlist gives 5. If neither
                    // lookup finds Y the result is -1, and the new playlist's index is left alone.
                    int track = servicePlaylist.getCurrentIndex();
                    if (track == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(track),
                            audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            track = newPlaylist.indexOf(currentItem);
                            if (track == -1) {
                                track = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            track = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(track)) {
                        newPlaylist.setCurrentIndex(track);
                    }
                }
                // The service's playback state is copied onto the new playlist whenever the
                // service had a playlist, even when no index was fixed.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Get sound type name
     * 
     * @param soundType
     *            Sound type, one of: RingtoneManager.TYPE_RINGTONE,
     *            RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM
     * @return Name
     */
    private String getSoundTypeName(final int soundType) {
        // Only the three RingtoneManager types are accepted; any other value throws
        // IllegalArgumentException. Every caller here passes one of the three.
        String soundName = "";

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return soundName;
    }

    /**
     * Set total time
     * 
     * @param time
     *            Time string
     */
    private void setTotalTime(final String time) {
        // The view is looked up once and cached; without it the text is dropped.
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Set current time
     * 
     * @param time
     *            Time string
     */
    final void setCurrentTime(final String time) {
        // Same lazy lookup as setTotalTime. The service receiver also calls it, so the view may
        // not exist yet.
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * Request playlist expansion from playlist manager service.
     */
    final void expandPlaylist() {
        // Builds a playlist shell with the current modes and leaves it in the manager's static
        // slot. The manager is then asked to fill it from the four track resource arrays and to
        // save afterwards. The receiver hides the spinner started here on PLAYLIST_EXPANDED and on
        // an ERROR_EXPANDING error.
        final Intent intent = new Intent(
                "net.mireria.freequran.Audio149122.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio149122_PlaylistManager.class);

        // the playlist manager takes the new playlist from this static hand-off
        final Playlist newPlaylist = new PlaylistExpander(this)
                .setPath(Audio149122.class.getSimpleName() + "/playlist_614608_584610_149122")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

        // The path given to PlaylistExpander above must match the one onCreate uses when it builds
        // the playlist directly. When build returns null, a toast is shown and the list is
        // refreshed with the playlist already held.
        if (newPlaylist != null) {
            Audio149122_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio149122_track_files);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio149122_track_titles);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio149122_track_descriptions);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio149122_track_types);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILE_NAME);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            refreshListAdapter(getListView());
        }

    }

    /**
     * Set track title
     * 
     * @param text
     *            New title
     */
    final void setTrackTitle(final String text) {
        // statusText is stored before the view check, so the text is saved and compared even when
        // the title view is not inflated.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Get repeat mode
     * 
     * @return Repeat mode
     */
    final RepeatMode getRepeatMode() {
        // Preferences win, and an unset key reads as OFF. The fallback chain (playlist, then
        // service, then OFF) is reached only if getSharedPreferences returns null. A stored string
        // that names no RepeatMode constant makes valueOf throw IllegalArgumentException.
        RepeatMode repeatMode = null;

        final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString(REPEAT_MODE_KEY,
                    RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {

            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Get play order
     * 
     * @return Play order
     */
    final PlayOrder getPlaylistMode() {
        // Same scheme as getRepeatMode with SEQUENTIAL as the default, so preferences normally
        // decide. The playlist or service is consulted only without preferences.
        PlayOrder playOrder = null;

        final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString(PLAYLIST_MODE_KEY,
                    PlayOrder.SEQUENTIAL.name()));
        }

        if (playOrder == null) {

            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Save list position
     */
    private void saveListPosition() {

        // Stores the first visible row and its top pixel offset, the pair that refreshListAdapter
        // hands to setSelectionFromTop. Example: row 7 scrolled up by 20 pixels saves listIndex 7
        // and listTop -20.
        final int listIndex = getListView().getFirstVisiblePosition();
        final View pos = getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        final int top = (pos == null ? 0 : pos.getTop());

        final SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
        if (p != null) {
            final SharedPreferences.Editor ed = p.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", top);

                // With a playlist present, its playback state name and current index go into the
                // same editor, so all four values are committed together.
                if (playlist != null) {
                    ed.putString(Audio149122.PLAYER_STATE_KEY, playlist.getPlaybackState().name());
                    ed.putInt(Audio149122.CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }
    }

    /**
     * Determine if service's current playlist is this activity's playlist
     * 
     * @return True if this activity's playlist is playing in the service
     */
    final boolean isPlayingThisPlaylist() {
        // False without a bound service or a playlist. Otherwise it is true when the activity's
        // playlist matches the service's, whatever the service state.
        final boolean isPlaying = (audioService != null && playlist != null && playlist
                .matches(audioService.getPlaylist()));

        return isPlaying;
    }

    /**
     * Stop blinking the current time and leave it visible
     */
    void stopTimeBlink() {
        // Does nothing until the current time view has been looked up. After stopping, the time is
        // made visible whatever state the blink left it in.
        if (progressIndicator != null && timeCurrent != null) {
            progressIndicator.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start blinking the current time
     */
    void startTimeBlink() {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }

    /**
     * Reset seekbar and current time
     */
    void resetSeekBar() {
        // Called on stop: looks the seek bar up if needed, sets it to 0 and resets the time to
        // 0:00.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Determine if the device has a phone
     * 
     * @return True if the phone type is not none, or if the telephony service
     *         is unavailable
     */
    private boolean hasPhone() {
        // A missing telephony service counts as having a phone, so ring tones stay allowed; only
        // an explicit PHONE_TYPE_NONE returns false.
        final TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (telManager == null || (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Create share intent
     * 
     * @return Intent
     */
    private Intent createShareIntent() {
        // The text comes from the first source that has one. First is the service's now-playing
        // text, unless it is the no-track string, plus the URI when the current item shows it.
        // Next is the label for the playlist's current item, and last the theme name. Example:
        // service text "Track 3" with a URI-showing item gives listening_to for "Track 3", then a
        // space and the URI.
        String nowPlaying = "";
        String selectThemeText;

        if (audioService != null && audioService.hasTrack()) {
            // use now playing text from the service
            final String serviceText = audioService.getNowPlayingText();

            if (serviceText != null && serviceText.length() > 0
                    && !serviceText.equals(getString(R.string.no_track))) {

                nowPlaying = getString(R.string.listening_to, serviceText);
            }

            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {

                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // get now playing text from current playlist and track
            nowPlaying = buildNowPlayingLabel(playlist.getCurrentItem());
        }

        // If both sources give nothing, for instance with no service track and no current index,
        // the theme name is used.
        if (nowPlaying.length() == 0) {
            selectThemeText = getString(R.string.listening_to, ActivityHelper.getThemeName(this,
                    themeIndex));
            nowPlaying = selectThemeText;
        }

        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return send;
    }

    /**
     * Update refresh progress spinner
     */
    private void showRefreshProgress() {
        // The spinner needs the refresh item from the options menu. Before the menu exists, the
        // request is kept in progressPending and replayed by onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Hide refresh progress spinner
     */
    final void hideRefreshProgress() {

        // progressPending is cleared even without a refresh item, so a finished task leaves no
        // spinner to appear when the menu is built later.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Refresh seekbar and other player controls
     */
    final void refreshPlayerControls() {

        // Looked up fresh on every call, since onStop drops the cached seek bar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only when a bound service is playing this screen's playlist, and
            // disabled otherwise.
            if (audioService != null && isPlayingThisPlaylist()) {

                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // Max and progress both come from the service, so they share units. A position
                    // or duration of -1 shows as 0 and 0:00.
                    seekBar.setMax(audioService.getDuration());

                    // The title is taken from the service only after the cached title view was
                    // dropped, as playTrackAt and onStop do.
                    if (trackTitleView == null) {

                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    final int currentTrackTime = audioService.getPosition();
                    if (currentTrackTime != -1) {
                        seekBar.setProgress(currentTrackTime);

                        setCurrentTime(TimeFormat.format(currentTrackTime));
                    } else {
                        seekBar.setProgress(0);

                        setCurrentTime("0:00");
                    }

                    final int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormat.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }

                    // The progress updater is scheduled one second out only while the service is
                    // playing.
                    if (audioService.isPlaying()) {

                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A fresh SeekBarListener2 is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Ask playlist manager to save playlist
     */
    final void savePlaylist() {
        // The playlist goes into the manager's static slot before the SAVE request starts, the
        // same hand-off expandPlaylist uses.
        final Intent intent = new Intent("net.mireria.freequran.Audio149122.PlaylistManager.action.SAVE",
                null, this, Audio149122_PlaylistManager.class);
        intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        Audio149122_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Called when the activity has detected the user's press of the back key.
     */
    @Override
    public void onBackPressed() {

        // Hooks run before the default back handling, which may finish the activity.
        ActivityHooks.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Called when a view has been clicked.
     */
    @Override
    public void onClick(final View v) {
        Intent intent;
        if (v != null) {

            final int id = v.getId();

            // Play pushes the playlist to the service and starts its play action at the playlist's
            // current index, or 0 without a playlist. Without a bound service it does nothing, and
            // unlike playTrackAt it never binds.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);

                    audioService.refresh();

                    intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("net.mireria.freequran.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {

                // Previous and next go to the service only when it plays this playlist. Otherwise
                // they just move the local current index and redraw the rows, and with no playlist
                // they show an error.
                if (isPlayingThisPlaylist()) {

                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {

                    playlist.previous();

                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {

                        adapter.notifyDataSetChanged();
                    }
                } else {

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {

                if (isPlayingThisPlaylist()) {

                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {

                    playlist.next(AdvanceMode.MANUAL);

                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {

                        adapter.notifyDataSetChanged();
                    }
                } else {

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                String message;

                // Toggles on the stored mode: SEQUENTIAL turns shuffle on, and any other order
                // turns it off.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {

                    message = getString(R.string.audio_shuffle_is_on);

                    setShuffleMode(PlayOrder.SHUFFLE, message);
                } else {

                    message = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(PlayOrder.SEQUENTIAL, message);
                }

            } else if (id == R.id.indicator_repeat_box) {

                final RepeatMode repeatMode = getRepeatMode();
                String message = null;

                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
                // toast.
                switch (repeatMode) {
                    case OFF:

                        message = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, message);
                        break;
                    case ONE_TRACK:

                        message = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, message);
                        break;
                    case ALL_TRACKS:

                        message = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, message);
                        break;
                    default:
                        break;
                }

            }

        }
    }

    /**
     * This hook is called whenever an item in a context menu is selected.
     * 
     * @param item
     *            The context menu item that was selected.
     * @return boolean Return false to allow normal context menu processing to
     *         proceed, true to consume it here.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = true;
        final int id = item.getItemId();

        // Item ids carry the row position, and -1 marks an item without one, which goes to the
        // superclass. The row becomes a playlist index by adding pageOffset.
        if (id != -1) {
            final int position = id + pageOffset;
            Intent intent;

            switch (item.getGroupId()) {
                case CONTEXT_MENU_SET_AS_RINGTONE:
                    // Each sound type is acted on only while its switch is on, matching what
                    // onCreateContextMenu offered.
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_MENU_SET_AS_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_MENU_SET_AS_ALARM:
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_MENU_SHARE:
                    // Shares the row's label, or the theme name when the label is empty. Without a
                    // playlist or item a toast is shown and no activity starts.
                    if (shareEnabled) {

                        String message = null;
                        String selectThemeText;
                        intent = null;

                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {

                                message = buildNowPlayingLabel(audioItem);
                                if (message.length() == 0) {

                                    selectThemeText = getString(R.string.listening_to,
                                            ActivityHelper.getThemeName(this,
                                                    themeIndex));

                                    message = selectThemeText;
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case GET_TRACK_INFO:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {

                            audioItem.getPlayerType().isLiveStream();

                            // Only records the item and opens the progress dialog; the fetch
                            // itself starts in onPrepareDialog for GETTING_TRACK_INFO_DIALOG.
                            pendingItem = audioItem;
                            showDialog(Audio149122.GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case STOP:
                    if (audioService != null && playlist != null) {
                        // Stop acts only when the row is the current track of this playlist in the
                        // service. The service is refreshed and auto-play turned off before the
                        // action starts.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case RESTART:
                    if (audioService != null && playlist != null) {
                        boolean needUpdate = false;
                        // For the service's current track, restart seeks to 0 and also clears the
                        // cached progress. For any other row only the cached progress is cleared,
                        // which needs a bound cache service. Rows are redrawn only when something
                        // changed.
                        final boolean forCurrent = (playlist
                                .matches(audioService.getPlaylist()) && playlist.isCurrent(position));

                        if (forCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getCacheKey(position), 0);
                            }
                            needUpdate = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getCacheKey(position), 0);
                            needUpdate = true;
                        }

                        if (needUpdate) {

                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Play and resume both go through playTrackAt.
                case PLAY_TRACK:
                    playTrackAt(position);
                    break;
                case RESUME_TRACK:
                    playTrackAt(position);
                    break;
                case PAUSE:
                    if (audioService != null && playlist != null) {
                        // Same rule as stop: pause is sent only for the current track of this
                        // playlist in the service.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD:
                    if (playlist != null && cacheService != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case DOWNLOAD:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {

                            // Only cacheable, non-live items are downloaded. A bound cache service
                            // is called directly. Otherwise the cache service is started with a
                            // DOWNLOAD intent carrying the URI and an auto-play flag, false here
                            // and true for DOWNLOAD_AND_PLAY.
                            if (audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream()) {
                                if (cacheService != null) {

                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    intent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "net.mireria.freequran.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra(
                                            "net.mireria.freequran.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {

                            if (audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    intent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "net.mireria.freequran.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra(
                                            "net.mireria.freequran.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case DELETE_FILE:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {

                            // Deletion follows the same pattern: a direct call when bound,
                            // otherwise a DELETE intent with the URI.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                intent = new Intent("net.mireria.freequran.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("net.mireria.freequran.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Called when the activity is starting. This is where most initialization
     * should go: calling setContentView(int) to inflate the activity's UI,
     * using findViewById(int) to programmatically interact with widgets in the
     * UI, calling managedQuery(android.net.Uri, String[], String, String[],
     * String) to retrieve cursors for data being displayed, etc.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Builds the screen and restores saved fields, then chooses how to get the playlist
        // depending on whether the playlist manager is busy.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // setInflatedId(View.NO_ID) keeps the root id of the inflated controls layout instead
            // of replacing it.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            final View controls = stub.inflate();

            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A colour string that cannot be parsed is ignored, and the layout's own
                    // colour remains.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Every player control and both indicator boxes send their clicks to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActivityHelper.getThemeId(this);
        }

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActivityHelper.setHomeAsUp(ab,
                    themeHelper.shouldUseHomeAsUp(this, "list"));
        }

        final ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BackgroundImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio149122_background_image);
        }

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {

            // Alpha 127 of 255 makes the dark grey frosting about half transparent over the
            // background image.
            final int backgroundFrostingColor = Color.argb(127, 51, 51, 51);
            frosting.setBackgroundColor(backgroundFrostingColor);
        }

        boolean showingOrGettingInfo;
        // Keys here must mirror onSaveInstanceState exactly, including LastBad7Html and
        // StartProgressWhenActionReady; renaming either side loses the value.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            final String dbgText = "got mLastBad7Html: " + lastBadHtml;

            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a fetch was pending or the info dialog was open, which stops the load
            // below from accepting a day-old copy.
            showingOrGettingInfo = pendingItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Spinner, refresh-item and expandability flags are restored, so the options menu is
            // rebuilt as it was.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        } else {
            showingOrGettingInfo = false;
        }

        // needsServiceSync starts false on every creation, so no automatic play request carries
        // over.
        needsServiceSync = false;

        // With the manager idle, an expandable playlist is requested from the manager, and a plain
        // one is built directly from the four resource arrays and shown at once. With the manager
        // busy, the result is left to the PlaylistManagerReceiver. Only a fresh start recomputes
        // expandability, and the spinner shows during an expansion.
        if (!Audio149122_PlaylistManager.isLoadingOrExpanding(this)) {
            // playlist manager is idle, so load or build the playlist here

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio149122_track_types, R.array.Audio149122_track_files);

            if (playlistExpandable) {

                needRefreshAction = true;

                // ask playlist manager to load it; accept a day-old copy
                // unless track info is being shown
                loadPlaylist(!showingTrackInfo && !showingOrGettingInfo ? ONE_DAY
                        : 0);
            } else {

                // Same path and modes as expandPlaylist, but the tracks are set here instead of by
                // the manager.
                playlist = new PlaylistExpander(this).setPath(Audio149122.class.getSimpleName()
                        + "/playlist_614608_584610_149122")
                        .setTracks(this, R.array.Audio149122_track_files,
                                R.array.Audio149122_track_titles,
                                R.array.Audio149122_track_descriptions,
                                R.array.Audio149122_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();

                refreshListAdapter(lv);
            }
        } else {

            if (savedInstanceState == null) {

                playlistExpandable = Playlist.isExpandable(Audio149122.this,
                        R.array.Audio149122_track_types, R.array.Audio149122_track_files);

                needRefreshAction = playlistExpandable;
            }

            if (Audio149122_PlaylistManager.isExpanding(this)) {

                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);

        ActivityHooks.onCreate(this, layout);

        AnalyticsHelper.start(this);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }

    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        // Entries use the unadjusted list position as item id, and onContextItemSelected adds
        // pageOffset back. An invalid index leaves the menu without entries.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position + pageOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // Track info is offered only when the row has an item; the ring tone entry below
                // also needs a phone.
                menu.add(Audio149122.GET_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhone()) {
                menu.add(Audio149122.CONTEXT_MENU_SET_AS_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(Audio149122.CONTEXT_MENU_SET_AS_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(Audio149122.CONTEXT_MENU_SET_AS_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(Audio149122.CONTEXT_MENU_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }

        }
    }

    /**
     * Called when creating dialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // The platform calls this once per id and reuses the dialog; contents are filled in
        // onPrepareDialog.
        Dialog dialog;

        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogs.create(this);
                break;
            case TRACK_INFO_DIALOG:

                final LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener2(this)).create();
                break;
            case GETTING_TRACK_INFO_DIALOG:

                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;

    }

    /**
     * Initialize the contents of the Activity's standard options menu. You
     * should place your menu items in to menu. For this method to be called,
     * you must have first called setHasOptionsMenu. See Menu for more
     * information about working with Menu objects.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean result;

        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider gets its intent now, so it reflects what is playing when the menu is
        // built.
        if (shareProviderEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) item
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {

            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set. A spinner requested earlier
        // shows as soon as the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showRefreshProgress();
            }
        } else {

            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        result = super.onCreateOptionsMenu(menu);

        return result;
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        final AudioService svc = audioService;
        // Any running info fetch is cancelled with cancel(true), and the pending item and service
        // reference are dropped along with it.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        pendingItem = null;

        audioService = null;

        // Both the image and background drawables are cleared before the view reference is
        // dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Called when a content in a list is clicked.
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {

        // A negative playlist index is ignored; otherwise the tapped row starts playing.
        final int adjustedPosition = position + pageOffset;

        if (adjustedPosition >= 0) {
            playTrackAt(adjustedPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate).
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expansion, so refreshListAdapter can restore
                // it when the expanded playlist arrives.
                saveListPosition();

                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // Shuffle items leave handled false, so ActivityHelper and then the superclass also
            // see them.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
                if (playlist != null) {

                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {

                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {

                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;
                break;
        }

        // If the menu was not handled, let the helper and then the superclass
        // take a shot.
        if (!handled) {
            handled = ActivityHelper.handleOptionsItem(this, item);

            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Called as part of the activity lifecycle when an activity is going into
     * the background, but has not (yet) been killed. The counterpart to
     * onResume.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();

        // The list position and playback state are saved on every pause, and retainingConfig is
        // reset.
        saveListPosition();

        retainingConfig = false;
    }

    /**
     * Called before showing dialog.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == Audio149122.TRACK_INFO_DIALOG) {
            // Filled only while the dialog is marked as showing and its view exists. Each optional
            // section (artist, album, year, stream status, description) shows its heading, divider
            // and text only when the value is non-empty. Otherwise all three are hidden.
            if (showingTrackInfo && trackInfoView != null) {

                final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title shows the no-title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView valueTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setText(trackInfoArtist);
                        valueTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                valueTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setText(trackInfoAlbum);
                        valueTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                valueTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setText(trackInfoYear);
                        valueTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                valueTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setText(trackInfoShoutcast);
                        valueTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                valueTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setText(trackInfoDescription);
                        valueTextView.setVisibility(View.VISIBLE);

                        final ScrollView scrollview = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollview != null) {

                            // Scrolling to the saved offset is posted to the scroll view's queue
                            // rather than run at once.
                            scrollview.post(new ScrollToPositionTask(this, scrollview));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == Audio149122.GETTING_TRACK_INFO_DIALOG) {
            final AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                // Live streams are fetched from their URI unless it equals the last bad one; in
                // that case an empty result is posted at once. Other items read metadata tags. A
                // file goes through TrackInfoFetchTask, and an asset goes through MetadataTask on
                // a descriptor opened under the playlist's folder.
                final boolean isLiveStream = audioItem.getPlayerType().isLiveStream();
                boolean fromServer = false;
                if (isLiveStream) {
                    // live stream: fetch info unless the last fetch gave bad html

                    fromServer = hasNewHtml(audioItem.getUri());

                    if (fromServer) {

                        pendingItem = audioItem;

                        final TrackLoadCallback callback = new TrackLoadCallback(this, audioItem);
                        final HtmlFetchTask task = new HtmlFetchTask(callback);
                        trackInfoLoader = task;
                        task.execute(audioItem.getUri());
                    } else {
                        postTrackInfo(audioItem, LoadResult.empty());
                    }
                } else {

                    // get info from metadata tags

                    pendingItem = audioItem;
                    final TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);

                    if (!audioItem.isAsset()) {

                        final TrackInfoFetchTask task = new TrackInfoFetchTask(callback);
                        trackInfoLoader = task;
                        task.execute(audioItem.getUri());
                    } else {

                        final MetadataTask task = new MetadataTask(callback);
                        trackInfoLoader = task;
                        try {
                            // Example: folder "audio" and URI "track1.mp3" open the asset
                            // "audio/track1.mp3"; a null or empty folder opens the URI as given.
                            String assetFileName = audioItem.getUri();
                            final String audioFolder = playlist.getFolder();
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                assetFileName = audioFolder + "/" + assetFileName;
                            }

                            final AssetFileDescriptor assetFd = getAssets()
                                    .openFd(assetFileName);

                            task.execute(assetFd);
                        } catch (final IOException e) {
                            e.printStackTrace();

                            // When the asset cannot be opened, the fetch state is cleared and a
                            // ShowTrackDialogTask for the item is posted instead.
                            trackInfoLoader = null;
                            pendingItem = null;

                            if (mainHandler != null) {
                                mainHandler.post(new ShowTrackDialogTask(this, audioItem));
                            }
                        }
                    }
                }
            } else {

                // Without a pending item, an error task is posted to the main thread.
                if (mainHandler != null) {
                    mainHandler.post(new ShowTrackInfoErrorTask(this));
                }
            }

        }
    }

    /**
     * Prepare the Screen's standard options menu to be displayed. This is
     * called right before the menu is shown, every time it is shown. You can
     * use this method to efficiently enable/disable items or otherwise
     * dynamically modify the contents. See Menu for more information about
     * working with Menu objects.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        MenuItem parentMenuItem, menuItem;
        SubMenu submenu;
        int itemID;

        parentMenuItem = menu.findItem(R.id.shuffle_mode);
        if (parentMenuItem != null) {
            submenu = parentMenuItem.getSubMenu();
            if (submenu != null) {
                // Checks the submenu entry that matches the stored shuffle and repeat modes each
                // time the menu opens; an unknown repeat mode checks Off.
                final boolean shuffleIsOff = (getPlaylistMode() == PlayOrder.SEQUENTIAL);
                if (shuffleIsOff) {

                    itemID = R.id.shuffle_mode_off;
                } else {

                    itemID = R.id.shuffle_mode_on;
                }

                menuItem = submenu.findItem(itemID);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        parentMenuItem = menu.findItem(R.id.repeat_mode);
        if (parentMenuItem != null) {
            submenu = parentMenuItem.getSubMenu();
            if (submenu != null) {
                final RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        itemID = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemID = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemID = R.id.repeat_mode_all;
                        break;
                    default:
                        itemID = R.id.repeat_mode_off;
                        break;
                }

                menuItem = submenu.findItem(itemID);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        final boolean result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    /**
     * Called after onStop() when the current activity is being re-displayed to
     * the user (the user has navigated back to it). It will be followed by
     * onStart and then onResume.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists react. A last status of EXPANDED repeats the expansion, SAVED
        // reloads accepting a day-old copy, and any other status does nothing.
        if (playlistExpandable) {

            ActivityHooks.onRestart();

            final CacheError status = Audio149122_PlaylistManager.readStatus(this);
            if (status == CacheError.EXPANDED) {

                expandPlaylist();

            } else if (status == CacheError.SAVED) {
                loadPlaylist(ONE_DAY);

            }
        }

    }

    /**
     * Called to restore UI state.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only the list state is read here; the other saved fields were read in onCreate.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Called when the activity starts interacting with the user. At this point
     * the activity is at the top of the activity stack, with user input going
     * to it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The restored list scroll state is applied once and then cleared, so later resumes do not
        // jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    /**
     * Return any non-configuration instance data that you would like to
     * preserve across configuration changes.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is in progress; onPause clears the mark.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called to save UI state changes at the end of the active lifecycle.
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // listState is also kept in the field, so onResume applies it if the activity resumes
        // without being recreated.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // The pending item is saved only when set, so onCreate reads null when no fetch was
        // running.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is captured only while it is showing; otherwise the key is
        // absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        getSupportActionBar();

        // The preferred player type is read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds with BIND_AUTO_CREATE unless a binding exists or is in flight. The flag lets
        // onStop unbind even before the connection reports back.
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;

            final Intent intent = new Intent("net.mireria.freequran.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null, and onStop nulls
        // the field after unregistering. Each is therefore registered once per start.
        if (audioServiceReceiver == null) {

            final IntentFilter filter = new IntentFilter("net.mireria.freequran.broadcast.STATE_CHANGED");
            filter.addAction("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mireria.freequran.broadcast.POSITION_CHANGED");
            filter.addAction("net.mireria.freequran.broadcast.TRACK_CHANGED");
            filter.addAction("net.mireria.freequran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio149122$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {

            final IntentFilter filter = new IntentFilter(
                    "net.mireria.freequran.SetRingtoneService.RINGTONE_SET");
            filter.addAction("net.mireria.freequran.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio149122$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "net.mireria.freequran.Audio149122.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("net.mireria.freequran.Audio149122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("net.mireria.freequran.Audio149122.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("net.mireria.freequran.Audio149122.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mireria.freequran.Audio149122.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio149122$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Controls are refreshed last, after the receivers exist; with the service not yet bound
        // the seek bar ends up disabled.
        refreshPlayerControls();
    }

    /**
     * Called when the activity is no longer visible to the user, because
     * another activity has been resumed and is covering this one. This may
     * happen because a new activity is being started, an existing one is being
     * brought in to the foreground, or this one is being destroyed.
     */
    @Override
    protected void onStop() {

        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding one.
        if (playlistExpandable && !Audio149122_PlaylistManager.isSavingOrExpanding(this)) {

            savePlaylist();
        }

        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceBound || bindingInProgress) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so they are looked up again. This also makes
        // refreshPlayerControls take the title from the service on the next start.
        trackTitleView = null;
        seekBar = null;

        // The spinner is hidden and its pending request cleared while the screen is not visible.
        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    /**
     * Called as part of the activity lifecycle when an activity is about to go
     * into the background as the result of user choice.
     */
    @Override
    protected void onUserLeaveHint() {
        final AudioService svc = audioService;
    }

    /** Called bare by the connection and the progress updater; the result is unused. */
    static boolean isLoggingEnabled() {
        return false;
    }

    /** The connections' auto-play setting for the service: a bound screen starts nothing itself. */
    static boolean isAutoPlay() {
        return false;
    }

    /**
     * Audio list activity
     */
    public Audio149122() {
        super();
    }
}
