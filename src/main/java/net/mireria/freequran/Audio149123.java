/*
 * Shows a list of audio tracks declared in resource arrays, with play, pause, previous and next
 * controls, a seek bar, shuffle and repeat indicators, and per-track context actions such as
 * setting a ringtone, sharing and showing track info. In onCreate the playlist is either built at
 * once with PlaylistExpander, or loaded or expanded in the background by
 * Audio149123_PlaylistManager, whose result comes back as a broadcast together with a static
 * playlist slot. onStart binds AudioService and registers three receivers, and onStop unbinds,
 * unregisters and saves. Playback commands go to the service as startService intents carrying its
 * action strings. State comes back as broadcasts, and the receivers apply them through this
 * class's package-visible helpers. Shuffle and repeat modes are kept in SharedPreferences under
 * PREFS_NAME.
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

public class Audio149123 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Dialog ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
     * runs every time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * The receiver classes compare incoming actions against their own literal copies of these
     * strings. Changing a value here without changing it there stops that broadcast from being
     * handled.
     */
    private static final String BROADCAST_ACTION_AUDIO_SERVICE = "net.mireria.freequran.broadcast.STATE_CHANGED";
    private static final String BROADCAST_ACTION_AUDIO_POSITION_CHANGED = "net.mireria.freequran.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_ACTION_NOW_PLAYING_TEXT_CHANGED = "net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_ACTION_TRACK_CHANGED = "net.mireria.freequran.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ACTION_SERVICE_ERROR = "net.mireria.freequran.broadcast.ERROR";
    private static final String BROADCAST_ACTION_SET_RINGTONE_SERVICE = "net.mireria.freequran.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_ACTION_SET_RINGTONE_SERVICE_ERROR = "net.mireria.freequran.SetRingtoneService.ERROR";
    private static final String BROADCAST_ACTION_PLAYLISTMANAGER_PLAYLIST_LOADED = "net.mireria.freequran.Audio149123.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLISTMANAGER_PLAYLIST_NOT_LOADED = "net.mireria.freequran.Audio149123.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLISTMANAGER_PLAYLIST_EXPANDED = "net.mireria.freequran.Audio149123.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLISTMANAGER_PLAYLIST_SAVED = "net.mireria.freequran.Audio149123.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_PLAYLISTMANAGER_ERROR = "net.mireria.freequran.Audio149123.PlaylistManager.broadcast.ERROR";

    /**
     * File name sent with every LOAD, SAVE and EXPAND request, so all three operations act on the
     * same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio149123_playlist.json";

    /**
     * Store for the REPEAT_MODE and PLAYLIST_MODE keys. The list scroll position is kept
     * separately, in getPreferences.
     */
    private static final String PREFS_NAME = "net.mireria.freequran.AudioActivity";

    // package
    AudioService audioService;
    // package
    AudioCacheService audioCacheService;
    // package
    AudioCache audioCache;

    // package
    PeriodicTimer progressController = new PeriodicTimer(new BlinkIndicatorTask(this));
    // package
    int trackInfoScrollY;

    // package
    int themeId = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    // package
    String trackInfoTitle;
    // package
    String trackInfoAlbum;
    // package
    String trackInfoArtist;
    // package
    String trackInfoYear;
    // package
    String trackInfoShoutcast;
    // package
    String trackInfoDescription;
    // package
    Playlist playlist;

    /**
     * List scroll state from the saved Bundle. onResume applies it once and then clears it, so a
     * later resume without recreation does not jump back.
     */
    private Parcelable listState;

    private Audio149123$AudioServiceReceiver audioServiceReceiver;
    private Audio149123$SetRingtoneReceiver setRingtoneReceiver;
    private Audio149123$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * A single Toast is reused by showToast, so quick repeated mode toggles replace the text
     * instead of queuing several toasts.
     */
    private Toast toast = null;
    // package
    AudioItem gettingTrackInfo;
    // package
    String statusText;
    // package
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    // package
    TrackInfoLoader trackInfoTask;

    /**
     * Cancelled and cleared in onStop.
     */
    private TrackInfoLoadTask trackInfoLoader;
    // package
    SeekBar seekBar;

    private ImageView backgroundImage;

    private ImageButton playButton;

    private ImageButton pauseButton;
    /**
     * Set when the resource arrays describe tracks that need expanding. It decides between loading
     * and building in onCreate, reloading in onRestart and saving in onStop, and it is kept across
     * recreation.
     */
    private boolean playlistIsExpandable;
    /**
     * serviceConnected and serviceBinding together guard bindService. onStart binds only when both
     * are false, and onStop unbinds when either is true.
     */
    boolean serviceBound;
    boolean serviceConnected = false;
    /**
     * Set to true just before bindService, so that a second onStart while the bind is still
     * pending does not bind again.
     */
    private boolean serviceBinding = false;

    // which context menu and options menu entries are offered
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Neither flag is read by the methods shown in this class.
     */
    boolean showTimeNext = false;
    /**
     * Consumed by refreshListAdapter, which may start track 0 and then clears the flag. onCreate
     * resets it to false.
     */
    boolean needsInitialSeek;
    /**
     * Keeps the refresh menu item in the options menu. It is true only for expandable playlists
     * and is kept in the saved Bundle.
     */
    private boolean needRefreshAction;
    /**
     * Pending request to show the refresh spinner. It is used when the request comes before
     * onCreateOptionsMenu has created the refresh item.
     */
    private boolean showRefreshProgress;
    private MenuItem refreshMenuItem;
    private static boolean sFirstLaunch = true;
    /**
     * URI of a live-stream status page. isNewBadHtml compares against it, and a match makes
     * onPrepareDialog skip fetching and show empty info. volatile makes writes from other threads
     * visible here.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog is up. It is saved so that a recreated activity knows track
     * info was on screen.
     */
    boolean showingTrackInfo;
    private View trackInfoView;

    // bits of state saved to the Bundle
    private static final String KEY_LIST_STATE = "listState";
    private static final String KEY_BAD7_HTML = "LastBad7Html";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_STATUS_TEXT = "StatusText";
    /**
     * Keeps the pending spinner request across recreation, so the spinner comes back once the new
     * options menu exists.
     */
    private static final String KEY_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_GETTING_TRACKINFO = "GettingTrackInfo";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";

    /**
     * Static, so every instance of this activity asks the same policy object whether the action
     * bar home icon should act as up.
     */
    private static HomeUpPolicy sTitleHelper = new HomeUpPolicy();

    /**
     * Created on the thread that constructs the activity and used to post dialog work. That lets
     * dialog tasks run after the current onPrepareDialog has returned.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate. It stays -1 when no default display is
     * available.
     */
    private int lastRotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;

    /**
     * Added to list positions to turn them into playlist indexes in the click and context menu
     * handlers. Its default value is 0.
     */
    private int listOffset;

    @Override
    public boolean onCreateOptionsMenu(Menu theMenu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, theMenu);
        // The share provider gets its intent only here, so the shared text reflects the track at
        // the time the menu was created.
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = theMenu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
                        .getActionProvider();
                if (shareActionProvider != null) {
                    // Set history different from the default before setting the
                    // share intent
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            theMenu.removeItem(R.id.share);
        }
        // The default menu is inflated after the audio menu, so its items come after the share and
        // playback entries.
        inflater.inflate(R.menu.default_options_menu, theMenu);
        // The refresh item exists only for expandable playlists. When a spinner request arrived
        // before this point, it is applied now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = theMenu.findItem(R.id.refresh);
            if (showRefreshProgress) {
                showRefreshProgress();
            }
        } else {
            // Cleared so that showRefreshProgress and hideRefreshProgress do not touch an item
            // that was removed from the menu.
            refreshMenuItem = null;
            theMenu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(theMenu);
    }

    /**
     * Callback for when an item has been selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The shuffle cases leave handled false, so after switching the mode the item is still
            // offered to ActivityHelper and then to super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat choices count as handled only when a playlist exists. Without one the
                // item falls through to the helpers below.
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
            case R.id.stop:
                if (audioService != null) {
                    Intent sendIntent = new Intent(audioService.getStopAction(), null,
                            this,
                            audioService.getClass());
                    startService(sendIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the refreshListAdapter that follows the
                // expansion puts the list back where it was.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
        }

        // The item goes to ActivityHelper only when this switch did not handle it, and to super
        // only when neither handled it.
        return handled || ActivityHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super because super may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // There are no request codes
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);
        // The music controls are inflated into the stub. With setInflatedId(View.NO_ID) the
        // inflated view keeps the ids from its layout, so findViewById for play, pause, prev and
        // next works below.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();
            if (controlsView == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a string it cannot parse.
                        // That exception is caught, so the title keeps its default color.
                        int color = Color
                                .parseColor("#bebebe");
                        titleView.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // The button lookups come after the stub is inflated, because these views exist only
        // inside the inflated controls layout.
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        // -1 means the theme has not been resolved yet. The id is later used for the theme name in
        // share text.
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setHomeAsUp(actionBar,
                    sTitleHelper.shouldUseHomeAsUp(this, "list"));
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BackgroundImageLoader.load(backgroundImage, this
                            .getResources(),
                    R.drawable
                            .audio149123_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB color int. The high byte 0x7f makes the dark gray layer about half transparent
            // over the background image.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        // track info was showing or being fetched before the restart
        boolean trackInfoPending = false;
        // Restores what onSaveInstanceState wrote. Title text, spinner request, refresh action and
        // expandability all come back before the playlist decision below.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBadHtml = icicle.getString(KEY_BAD7_HTML);
            gettingTrackInfo = icicle.getParcelable(KEY_GETTING_TRACKINFO);
            // A recreated activity that was fetching or showing track info is treated differently
            // when deciding how old a saved playlist may be.
            trackInfoPending = gettingTrackInfo != null || showingTrackInfo;
            trackInfoTitle = icicle.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = icicle.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = icicle.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = icicle.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = icicle.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = icicle
                    .getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = icicle.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = icicle.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showRefreshProgress = icicle.getBoolean(KEY_START_PROGRESS);
            needRefreshAction = icicle.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistIsExpandable = icicle
                    .getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        needsInitialSeek = false;
        // When the manager is already loading or expanding, no new request is sent. The running
        // one will answer through the receiver that onStart registers.
        if (!Audio149123_PlaylistManager
                .isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Audio149123_track_types,
                    R.array.Audio149123_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // no maximum age while track info is showing or pending
                long maxAgeMillis = 0;
                if (!showingTrackInfo && !trackInfoPending) {
                    // A saved playlist older than 24 hours is not accepted.
                    maxAgeMillis = Audio149123_PlaylistManager.DEFAULT_MAX_AGE;
                }
                // The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. A not-loaded
                // answer makes the receiver call expandPlaylist.
                loadPlaylist(maxAgeMillis);
            } else {
                // A playlist that needs no expansion is built at once from the resource arrays. It
                // uses the saved play order and repeat mode and is shown right away.
                playlist = new PlaylistExpander(this)
                        .setPath(
                                "Audio149123/playlist_614608_584610_149123")
                        .setTracks(
                                this,
                                R.array.Audio149123_track_files,
                                R.array.Audio149123_track_titles,
                                R.array.Audio149123_track_descriptions,
                                R.array.Audio149123_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName()).build();
                refreshListAdapter(listView);
            }
        } else {
            // Expandability is recomputed only on a fresh start. After recreation the values from
            // the Bundle are kept.
            if (icicle == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audio149123_track_types,
                        R.array.Audio149123_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // An expansion is already running, so the spinner is shown, or queued until the
            // options menu exists.
            if (Audio149123_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout frostingLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this,
                frostingLayout);

        AnalyticsHelper.start(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Adapter positions are turned into playlist indexes here. The menu items below still
        // carry the raw position as their id, and onContextItemSelected adds listOffset again.
        int position = info.position + listOffset;
        if (playlist == null
                || !playlist.isValidIndex(position)) {
            // For a position that is not a valid playlist index, no items are added.
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // The group id selects the action in onContextItemSelected, and the item id carries
            // the list position. Track info (group 6) is offered only when the playlist has an
            // item at that position.
            menu.add(6, info.position, 0,
                    R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry is offered only on devices whose telephony reports a phone type.
        if (ringtoneEnabled && hasPhoneService()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationSoundEnabled) {
            menu.add(2, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        Context context;

        switch (id) {
            case DIALOG_TRACK_INFO:
                context = this;
                // The inflated view is kept in trackInfoView, so that onPrepareDialog can fill it
                // and onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(context).setTitle(
                        R.string.track_info_dialog_title).setView(
                        trackInfoView).setPositiveButton(
                        android.R.string.ok, new Audio149123DialogOkListener(this))
                        .setOnCancelListener(
                                new Audio149123DialogCancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate progress shown while track info is fetched. The fetch itself
                // starts in onPrepareDialog, not here.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(
                                new Audio149123TaskCancelListener(this));
                break;
            case DIALOG_ABOUT:
                dialog = AboutDialogs
                        .create(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;

    }

    @Override
    protected void onDestroy() {
        // Any running track info task is cancelled and the service reference is dropped. The
        // background drawables are detached from the view before it is released.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService oldService = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored. Any other index starts playback through playTrackAt.
        int index = listOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The scroll position is stored on every pause, so refreshListAdapter can restore it after
        // a restart.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each of the five fields follows one rule: non-empty text shows its heading, divider
            // and text, while null or empty text hides all three. A title with no text falls back
            // to track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                textView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView
                                .setText(getString(R.string.track_has_no_title));
                    }
                }
                View headingView;
                View lineView;
                headingView = trackInfoView
                        .findViewById(R.id.artist_heading);
                lineView = trackInfoView
                        .findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView
                        .findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView
                        .findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView
                        .findViewById(R.id.description_heading);
                lineView = trackInfoView
                        .findViewById(R.id.description_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted to the view's queue, so it runs after this method returns and
                            // the new description has been laid out.
                            scroller.post(new ScrollRestorer(this,
                                    scroller));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem trackInfoItem = gettingTrackInfo;
            if (trackInfoItem != null) {
                // Live streams fetch their status page, unless this URI is the one recorded in
                // lastBadHtml. In that case an empty result is shown without a network request.
                if (trackInfoItem.getPlayerType().isLiveStream()) {
                    // live streams: fetch the stream status page
                    if (isNewBadHtml(trackInfoItem.getUri())) {
                        gettingTrackInfo = trackInfoItem;
                        Audio149123TrackLoadCallback callback = new Audio149123TrackLoadCallback(
                                this, trackInfoItem);
                        HtmlFetchTask trackInfoTask = new HtmlFetchTask(
                                callback);
                        // The task is kept in the field so onDestroy can cancel it.
                        this.trackInfoTask = trackInfoTask;
                        trackInfoTask.execute(trackInfoItem.getUri());
                    } else {
                        showTrackInfo(trackInfoItem, LoadResult.empty());
                    }
                } else {
                    gettingTrackInfo = trackInfoItem;
                    Audio149123TrackInfoCallback callback = new Audio149123TrackInfoCallback(
                            this, trackInfoItem);
                    if (trackInfoItem.isAsset()) {
                        MetadataTask trackInfoTask = new MetadataTask(
                                callback);
                        this.trackInfoTask = trackInfoTask;
                        try {
                            // Asset tracks are opened from the assets directory under the playlist
                            // folder. For example, folder "a" and URI "b.mp3" give "a/b.mp3".
                            String filename = trackInfoItem
                                    .getUri();
                            String trackFolder = playlist.getFolder();
                            if (trackFolder != null && !"".equals(trackFolder)) {
                                filename = trackFolder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets()
                                    .openFd(filename);
                            trackInfoTask
                                    .execute(afd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending state is cleared and a
                            // task is posted to show the dialog without metadata.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio149123ShowTrackDialogTask(
                                        this, trackInfoItem));
                            }
                        }
                    } else {
                        // Tracks that are not assets have their info fetched from the URI.
                        TrackInfoFetchTask trackInfoTask = new TrackInfoFetchTask(
                                callback);
                        this.trackInfoTask = trackInfoTask;
                        trackInfoTask.execute(trackInfoItem.getUri());
                    }
                }
            } else {
                // The dialog was prepared with no item pending, which happens for example after
                // recreation without a saved item, so an error task is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new Audio149123ShowTrackInfoErrorTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu
                .findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // Every play order other than SEQUENTIAL checks the shuffle_on entry.
                PlayOrder playlistMode = getPlaylistMode();
                int selectedMode = R.id.shuffle_mode_off;
                if (playlistMode == PlayOrder.SEQUENTIAL) {
                    selectedMode = R.id.shuffle_mode_off;
                } else {
                    selectedMode = R.id.shuffle_mode_on;
                }
                MenuItem checkItem = subMenu.findItem(selectedMode);
                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int selectedMode = R.id.repeat_mode_off;
                // Unknown repeat modes fall back to checking the off entry.
                switch (repeatMode) {
                    case OFF:
                        selectedMode = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selectedMode = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedMode = R.id.repeat_mode_all;
                        break;
                    default:
                        selectedMode = R.id.repeat_mode_off;
                }
                MenuItem checkItem = subMenu.findItem(selectedMode);
                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reread the manager's stored status. EXPANDED starts a new
        // expansion, SAVED loads with the default maximum age, and any other status changes
        // nothing.
        if (playlistIsExpandable) {
            ActivityHooks.onRestart();
            CacheError status = Audio149123_PlaylistManager.readStatus(this);
            if (status == CacheError.EXPANDED) {
                expandPlaylist();
            } else if (status == CacheError.SAVED) {
                loadPlaylist(Audio149123_PlaylistManager.DEFAULT_MAX_AGE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Stored here and applied in onResume, after the list has had a chance to get its adapter.
        listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change. onPause clears
        // the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Everything that onCreate reads back is written here.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, listState);
        if (gettingTrackInfo != null) {
            outState.putParcelable(KEY_GETTING_TRACKINFO, gettingTrackInfo);
        }
        outState.putString(KEY_BAD7_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The dialog's scroll offset is saved only while it is showing. Otherwise the key is left
        // out, and onCreate's default of 0 applies.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_START_PROGRESS, showRefreshProgress);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        getSupportActionBar();
        playerType = PodcastPreferences
                .getPlayerType(this);

        // Binds only when neither connected nor binding. The START intent also carries PLAYER_TYPE
        // 0, and BIND_AUTO_CREATE creates the service if needed.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent startServiceIntent = new Intent("net.mireria.freequran.audio.action.START", null, this,
                    AudioService.class);
            startServiceIntent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
            bindService(startServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered once per start. onStop unregisters it and sets the field
        // back to null, so the next onStart registers it again.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter(
                    BROADCAST_ACTION_AUDIO_SERVICE);
            audioServiceFilter
                    .addAction(BROADCAST_ACTION_NOW_PLAYING_TEXT_CHANGED);
            audioServiceFilter
                    .addAction(BROADCAST_ACTION_AUDIO_POSITION_CHANGED);
            audioServiceFilter.addAction(BROADCAST_ACTION_TRACK_CHANGED);
            audioServiceFilter.addAction(BROADCAST_ACTION_SERVICE_ERROR);
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio149123$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneServiceFilter = new IntentFilter(
                    BROADCAST_ACTION_SET_RINGTONE_SERVICE);
            setRingtoneServiceFilter
                    .addAction(BROADCAST_ACTION_SET_RINGTONE_SERVICE_ERROR);
            setRingtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio149123$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneServiceFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerServiceFilter = new IntentFilter(
                    BROADCAST_ACTION_PLAYLISTMANAGER_PLAYLIST_LOADED);
            playlistManagerServiceFilter
                    .addAction(BROADCAST_ACTION_PLAYLISTMANAGER_PLAYLIST_NOT_LOADED);
            playlistManagerServiceFilter
                    .addAction(BROADCAST_ACTION_PLAYLISTMANAGER_PLAYLIST_SAVED);
            playlistManagerServiceFilter
                    .addAction(BROADCAST_ACTION_PLAYLISTMANAGER_PLAYLIST_EXPANDED);
            playlistManagerServiceFilter
                    .addAction(BROADCAST_ACTION_PLAYLISTMANAGER_ERROR);
            playlistManagerServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio149123$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver,
                        playlistManagerServiceFilter);
            }
        }


        // This may run before the service connection arrives. With no service the seek bar is just
        // disabled until a later refresh.
        refreshSeekBarAndTimes();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves only when the manager is not already saving or expanding, so two writes to the
        // same file are never started from here.
        if (playlistIsExpandable
                && !Audio149123_PlaylistManager
                .isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        // Unbinds whether the bind finished or is still pending, and resets both flags so the next
        // onStart binds again.
        if (serviceConnected || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBinding = false;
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
        // Cached views are dropped so they are looked up again after restart. A null
        // trackTitleView also makes refreshSeekBarAndTimes pull the title from the service again.
        trackTitleView = null;
        seekBar = null;
        // Clears any pending spinner request along with the action view.
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    // package
    static boolean isLoggingEnabled() {
        return false;
    }

    // package
    static boolean isAutoPlay() {
        return false;
    }

    // package
    boolean isNewBadHtml(String filename) {
        // A null filename gives false, so a stream item without a URI is never fetched. Any other
        // URI is fetched unless it equals lastBadHtml.
        return (filename != null && !filename.equals(lastBadHtml));
    }

    // package
    void setTrackInfo(AudioItem item, LoadResult loadResult) {
        // The result is compared by reference with LoadResult.empty(). For a real result, a song
        // title is appended after a blank line; for example "T" and "S" become "T", an empty line,
        // then "S".
        if (loadResult != null && loadResult != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (loadResult.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + loadResult.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline according to a non-zero status, current and unique
            // listener counts, peak listeners, maximum listeners, and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(loadResult.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            loadResult.getCurrentListeners(), loadResult.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            loadResult.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            loadResult.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            loadResult.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always set empty, so onPrepareDialog hides those rows. The
        // description comes from the item itself.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // package
    boolean isCached(String uri) {
        // Needs the bound cache service and a non-empty URI. The answer comes only from whether a
        // file exists at the service's path for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // package
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, the new one is simply handed over. Otherwise a playlist that
        // matches neither list makes the method return without changing the service. When the
        // service plays a matching list, the new playlist inherits its current index and playback
        // state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when its item is the service's current
                    // item. Otherwise the current item is looked up in the new list, first as an
                    // item and then by URI. For example, service index 3 holding the current item
                    // gives index 3.
                    int offset = servicePlaylist.getCurrentIndex();
                    if (offset == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(offset),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            offset = newPlaylist.indexOf(item);
                            if (offset == -1) {
                                offset = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            offset = -1;
                        }
                    }
                    // An index of -1 or out of range is not applied, so the new playlist keeps its
                    // own current index.
                    if (newPlaylist.isValidIndex(offset)) {
                        newPlaylist.setCurrentIndex(offset);
                    }
                }
                // Copied so that rows and controls built from the new playlist show the same
                // playing, paused or stopped state as the service.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    // package
    void stopTimeBlinking() {
        // Nothing happens until timeCurrentView has been looked up. After the timer stops, the
        // label is made visible, because blinking may have left it hidden.
        if (progressController != null && timeCurrentView != null) {
            progressController.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    // package
    void startTimeBlinking() {
        if (progressController != null) {
            progressController.start();
        }
    }

    // package
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    // package
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    void refreshListAdapter(ListView listView) {
        // The first call creates the adapter, and later calls only swap the playlist into it. In
        // both cases the scroll position saved by saveListPosition is restored.
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_audio149123);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int firstVisibleItem = settings.getInt("listIndex", 0);
                int topView = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstVisibleItem, topView);
            }
            // When an initial seek was requested, track 0 starts if the service is idle or busy
            // with a different playlist. The flag is cleared either way, so this happens at most
            // once.
            if (needsInitialSeek && playlist != null
                    && audioService != null) {
                boolean tracksMatch = playlist.matches(audioService
                        .getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isActive() && !tracksMatch)) {
                    playTrackAt(0);
                }
                needsInitialSeek = false;
            }
        }
    }

    final void refreshSeekBarAndTimes() {
        // Looked up again on each call, because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service is playing this playlist. A position or
            // duration of -1 is shown as 0:00.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The next progress update is scheduled only while audio is actually
                        // playing.
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener and the play/pause buttons are set again on every refresh, so the
                // controls match the service after reconnecting.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    Runnable seekBarUpdater = new ProgressUpdateTask(this);

    final void setCurrentTimeText(String text) {
        // Found lazily and cached. The blink timer's visibility reset in stopTimeBlinking depends
        // on this lookup having happened.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    private void showToast(String message) {
        // Empty or null messages show nothing. Otherwise the one shared toast gets the new text
        // and is shown again.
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

    void updatePlayPauseButtons(boolean playerIsPlaying) {
        boolean show = false;

        // Exactly one of play and pause is visible. Pause shows only when audio is playing and the
        // playlist is this screen's; if the service plays another list, play stays visible.
        if (playerIsPlaying && isPlayingPlaylist()) {
            show = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // true when the service is playing this activity's playlist
    final boolean isPlayingPlaylist() {
        return (audioService != null
                && playlist != null
                && playlist.matches(
                audioService.getPlaylist()));
    }

    final void setTrackTitle(String title) {
        // Stored as statusText as well as shown. That value is saved in the Bundle and compared
        // with no_track by AudioServiceReceiver.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (settings != null) {
            // The preference wins and defaults to OFF, so the fallbacks below are reached only
            // when no SharedPreferences object is returned. valueOf throws for a stored name that
            // is not a constant.
            String repeatModeString = settings.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeString);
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


    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            // Same order as getRepeatMode: the saved preference first, defaulting to SEQUENTIAL,
            // then the playlist, then the service, then SEQUENTIAL.
            String playlistModeString = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            playlistMode = PlayOrder.valueOf(playlistModeString);
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    private void updateShuffleIndicator(PlayOrder playlistMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // Any order other than SHUFFLE shows the off icon.
            switch (playlistMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            // Unknown modes show the off icon.
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setPlaylistMode(PlayOrder playlistMode, String message) {
        // Turning shuffle on reshuffles the local playlist on every call.
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playlistMode);
            // The service's copy is reshuffled unless hasSameOrderAs reports that it already has
            // the local playlist's order, so the two lists do not end up with different shuffles.
            if (playlistMode == PlayOrder.SHUFFLE) {
                boolean existingShuffle = false;
                if (playlist != null) {
                    existingShuffle = servicePlaylist.hasSameOrderAs(playlist);
                }
                if (!existingShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        // commit writes synchronously, so getPlaylistMode sees the new value as soon as this
        // returns. Only indicator clicks pass a message; menu choices pass null and show no toast.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            // Applied to the service, the local playlist and the preference, so the next
            // getRepeatMode returns the new mode.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void showTrackInfo(AudioItem trackInfoItem,
                       LoadResult loadResult) {
        // The in-progress markers are cleared before the dialog task is posted. That way the saved
        // state no longer records a pending fetch, and onDestroy has nothing to cancel.
        trackInfoTask = null;
        gettingTrackInfo = null;
        if (uiHandler != null) {
            uiHandler.post(new ShowPlaylistTrackTask(this, trackInfoItem,
                    loadResult));
        }
    }

    void playTrackAt(int index) {
        if (playlist != null) {
            // The index is set on the local playlist before the service receives it, so the
            // service starts from the chosen track. The item is read from the adapter at the same
            // index.
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Autoplay is turned off and the track is named explicitly through TRACK_INDEX.
            audioService.setAutoPlay(false);
            Intent sendIntent = new Intent(audioService.getPlayAction(),
                    null, this,
                    audioService.getClass());
            sendIntent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", index);
            startService(sendIntent);
            // Cleared so that the next refreshSeekBarAndTimes takes the new now-playing text from
            // the service.
            trackTitleView = null;
            // If the connection was lost, the play intent itself is used to bind again. Otherwise
            // the controls refresh at once.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(sendIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBarAndTimes();
            }
        }
    }

    final void expandPlaylist() {
        Intent startIntent = new Intent("net.mireria.freequran.Audio149123.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio149123_PlaylistManager.class);
        // A playlist skeleton with path, modes and owner but no tracks is placed in the manager's
        // static slot. The EXPAND intent then sends the resource ids the manager fills it from.
        Playlist newPlaylist = new PlaylistExpander(this)
                .setPath(
                        "Audio149123/playlist_614608_584610_149123")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            Audio149123_PlaylistManager.setCurrentPlaylist(newPlaylist);

            startIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio149123_track_files);
            startIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio149123_track_titles);
            startIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio149123_track_descriptions);
            startIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio149123_track_types);
            startIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // The manager is also asked to save after expanding. The answer comes back as
            // PLAYLIST_EXPANDED or an ERROR broadcast, and both hide the spinner.
            startIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(startIntent);
            showRefreshProgress();
        } else {
            // When no skeleton could be built, a toast is shown and the current playlist is shown
            // again.
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    final void savePlaylist() {
        Intent startIntent = new Intent("net.mireria.freequran.Audio149123.PlaylistManager.action.SAVE",
                null, this,
                Audio149123_PlaylistManager.class);
        startIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The intent carries only the file name, and the playlist travels through the manager's
        // static slot, which is set just before the request is sent.
        Audio149123_PlaylistManager.setCurrentPlaylist(playlist);
        startService(startIntent);
    }

    final void hideRefreshProgress() {
        // Removing the action view brings back the plain refresh icon. The pending flag is cleared
        // so no spinner appears later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshProgress = false;
    }

    // if the refresh menu item isn't there yet, remember to show the
    // progress once it is
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
        } else {
            showRefreshProgress = true;
        }
    }

    /**
     * Created with the field initialisers, so the same connection object is used for every bind
     * and unbind.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(
            this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection3(
            this);

    private String buildNowPlayingText(AudioItem nowPlaying) {
        // With a title and any of artist, album or year, the result looks like "T (A, L, Y)",
        // leaving out the missing parts: artist and year alone give "T (A, Y)". Items that show
        // their URI get it appended after a space. With no title, the URI alone is used. A null
        // item gives an empty name inside the listening_to text.
        String nowPlayingTitle = "";
        if (nowPlaying != null) {
            nowPlayingTitle = nowPlaying.getTitle();
            if (nowPlayingTitle != null && nowPlayingTitle.length() > 0) {
                String artist = nowPlaying.getArtist();
                String album = nowPlaying.getAlbum();
                String year = nowPlaying.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingTitle += " (";
                    if (hasArtist) {
                        nowPlayingTitle += artist;
                        if (hasAlbum) {
                            nowPlayingTitle += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingTitle += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingTitle += album;
                        if (hasYear) {
                            nowPlayingTitle += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingTitle += year;
                    }
                    nowPlayingTitle += ")";
                }

                if (nowPlaying.showsUri()) {
                    if (nowPlayingTitle.length() > 0) {
                        nowPlayingTitle += " ";
                    }
                    nowPlayingTitle += nowPlaying.getUri();
                }
            } else {
                String filename = nowPlaying
                        .getUri();
                if (filename != null && filename.length() > 0) {
                    nowPlayingTitle = nowPlaying
                            .getUri();
                } else {
                    nowPlayingTitle = "";
                }
            }
        }
        return getString(R.string.listening_to,
                nowPlayingTitle);
    }

    private boolean hasPhoneService() {
        // A missing TelephonyManager counts as having phone service. Only an explicit
        // PHONE_TYPE_NONE counts as no phone.
        boolean hasPhoneService = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasPhoneService = false;
        }
        return hasPhoneService;
    }

    private Intent createShareIntent() {
        String nowPlayingTitle = "";
        // Text comes first from the service's current track, as long as it is not the no_track
        // message. Next comes the playlist's current item, and last the theme name.
        if (audioService != null && audioService.hasTrack()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0
                    && !nowPlayingText.equals(getString(R.string.no_track))) {
                nowPlayingTitle = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem nowPlaying = audioService.getCurrentItem();
            if (nowPlaying != null && nowPlaying.showsUri()) {
                if (nowPlayingTitle.length() > 0) {
                    nowPlayingTitle += " ";
                }
                nowPlayingTitle += nowPlaying.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingTitle = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingTitle.length() == 0) {
            nowPlayingTitle = getString(R.string.listening_to,
                    ActivityHelper.getThemeName(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingTitle);
        return shareIntent;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first hands this screen's playlist to the service. It then asks for the
                    // playlist's current index, or index 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentIndex = 0;
                    if (playlist != null) {
                        currentIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", currentIndex);
                    intent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(playIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(playIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it is playing this playlist.
                // Otherwise only the local cursor moves and the rows are redrawn.
                if (isPlayingPlaylist()) {
                    Intent playIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(playIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent playIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(playIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle indicator flips between SEQUENTIAL and SHUFFLE and shows a toast for
                // the new state.
                PlayOrder mode = getPlaylistMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with
                // a toast for each step.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean handled;
        // The item id is the list position stored in onCreateContextMenu, and listOffset turns it
        // into a playlist index. Every group in the switch counts as handled, even when its checks
        // skip the action.
        int index = aItem.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (aItem.getGroupId()) {
                case 1: // set as ringtone
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // set as notification sound
                    if (notificationSoundEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // set as alarm sound
                    if (alarmSoundEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String text = buildNowPlayingText(item);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActivityHelper.getThemeName(this, themeId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            boolean isLiveStream = item.getPlayerType().isLiveStream();
                            gettingTrackInfo = item;
                            // Showing the progress dialog starts the fetch through
                            // onPrepareDialog, which reads gettingTrackInfo.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        // Downloads only cacheable items that are not live streams. They go to the
                        // bound cache service directly, or to AudioCacheService as a DOWNLOAD
                        // intent when it is not bound.
                        if (item != null && item.isCacheable() && !item.getPlayerType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("net.mireria.freequran.extra.FROM_URI", item.getUri());
                                intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12: // download only
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isCacheable() && !item.getPlayerType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("net.mireria.freequran.extra.FROM_URI", item.getUri());
                                intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrackAt(index);
                    break;
                case 15:
                    playTrackAt(index);
                    break;
                case 16: // pause
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service is playing.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrent(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrent(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18: // reset position
                    if (audioService != null && playlist != null) {
                        boolean shouldNotifyListView = false;
                        // On the current track of the playing playlist, the service seeks to 0 and
                        // the stored cache progress is reset. On any other track only the stored
                        // progress is reset, which needs the cache service.
                        if (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrent(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getCacheKey(index), 0);
                            }
                            shouldNotifyListView = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getCacheKey(index), 0);
                            shouldNotifyListView = true;
                        }
                        if (shouldNotifyListView) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // remove from cache
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (audioCacheService != null) {
                                // Deletes through the bound cache service, or sends a DELETE
                                // intent when it is not bound.
                                audioCacheService.deleteCachedFile(item.getUri());
                            } else {
                                Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("net.mireria.freequran.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(aItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(aItem);
        }
        return handled;
    }

    private void setAsSound(int index, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        // Requires mounted external storage. After that it checks, in order, for a playlist, a
        // valid item, a non-live track and, for ringtones, telephony before asking
        // SetRingtoneService.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                } else if (item.getPlayerType()
                        .isLiveStream()) {
                    String sound = ringtoneTypeName(ringtoneType);
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, sound),
                            Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this,
                            SetRingtoneService.class);
                    // Item, playlist folder and sound type are handed to the service. Its answer
                    // comes back to SetRingtoneReceiver.
                    intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("net.mireria.freequran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String sound = ringtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, sound),
                    Toast.LENGTH_LONG).show();
        }
    }

    private String ringtoneTypeName(int ringtoneType) {
        String ringtoneString;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneString = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneString = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneString = getString(R.string.alarm_sound);
                break;
            default:
                // Callers pass only the three RingtoneManager type constants, and any other value
                // throws.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneString;
    }

    private void loadPlaylist(long maxExpirationDelay) {
        Intent startIntent = new Intent("net.mireria.freequran.Audio149123.PlaylistManager.action.LOAD",
                null, this,
                Audio149123_PlaylistManager.class);
        startIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The age limit goes with the request. onCreate passes either 0 or the manager's default
        // maximum age.
        startIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxExpirationDelay);
        startService(startIntent);
    }

    private void saveListPosition() {
        // Stores the first visible row and the pixel offset of its top edge, with 0 for an empty
        // list, which refreshListAdapter passes to setSelectionFromTop. These go in the activity's
        // own preferences, not PREFS_NAME.
        int firstVisibleItem = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = (topView == null) ? 0 : topView.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisibleItem);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The playlist's playback state name and current index are stored alongside
                    // the scroll position.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

}
