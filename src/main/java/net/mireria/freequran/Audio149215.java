/*
 * An Android list screen that shows one fixed audio playlist, sends playback commands to a bound
 * AudioService, and offers shuffle, repeat, sharing, ringtone setting and a track-details dialog.
 * The playlist is either built straight from resource arrays or, when expandable, loaded and
 * expanded by Audio149215_PlaylistManager, whose result broadcasts PlaylistManagerReceiver turns
 * back into calls here. Service state broadcasts reach the UI through AudioServiceReceiver, which
 * uses this activity's package-private fields and methods. Shuffle and repeat choices are stored
 * in a named SharedPreferences file and pushed into both this activity's playlist and the
 * service's playlist. The service binding and all three receivers exist only between onStart and
 * onStop, while track details are fetched in the background when the progress dialog is prepared
 * and kept in the trackInfo fields across recreation.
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

public class Audio149215 extends SherlockListActivity implements View.OnClickListener
{

    private static boolean featureEnabled = true;

    /**
     * The activity's playlist. PlaylistManagerReceiver swaps in a new object when a load or
     * expansion finishes, so a reference taken earlier can be stale afterwards.
     */
    Playlist playlist;

    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Static, so every instance of this screen shares one policy object.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
    /**
     * Cancelled and cleared in onStop when set.
     */
    private CacheRefreshTaskAlt cacheRefreshTask;

    /**
     * Inflated when TRACK_INFO_DIALOG is created and reused by onPrepareDialog and
     * onSaveInstanceState, which reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text, written to the bundle only while the dialog is showing
     * and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Values shown in the track info dialog; a null or empty value hides that whole section. All
     * of them are saved in the bundle.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
    String trackInfoShoutcast, trackInfoDescription;
    /**
     * The item whose details are being fetched. Non-null means a fetch is under way; it is saved
     * in the bundle so onCreate can set trackInfoPending.
     */
    AudioItem trackInfoItem;
    /**
     * The running fetch task; onDestroy cancels it and postTrackInfo clears it.
     */
    TrackInfoLoader trackInfoLoader;
    /**
     * Compared against a live stream's URI by differsFromLastBad and carried across recreation in
     * the bundle. Being volatile, any thread's write is visible to the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * Decides whether onCreate loads through the playlist manager, whether onStop saves the
     * playlist file and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateList that has both a playlist and a service may start track 0 and
     * then resets the flag.
     */
    boolean selectionPending;
    /**
     * Set when the activity is handing over a non-configuration instance, cleared on every pause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * The refresh menu item; null before onCreateOptionsMenu runs or when the refresh action was
     * removed from the menu.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can replay
     * it once refreshItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the menu keeps the refresh action; set for expandable playlists.
     */
    private boolean needRefreshAction;
    AudioCache audioCache;

    /**
     * Name of the shared file holding repeat and play order. List position and playback state go
     * to getPreferences instead, a separate per-activity file.
     */
    private static final String SHARED_PREFERENCES_NAME = "net.mireria.freequran.AudioActivity";
    /**
     * Keys in the per-activity preferences written by saveListState.
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    /**
     * Keys for the instance-state bundle from here on.
     */
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_KEY = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String LIST_STATE_KEY = "listState";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";

    /**
     * Dialog ids for showDialog; onCreateDialog also handles id 0 as the About dialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Context menu group ids. The group, not the item id, picks the action, because the item id
     * carries the list position.
     */
    private static final int RINGTONE_CONTEXT_ITEM = 1;
    private static final int NOTIFICATION_SOUND_CONTEXT_ITEM = 2;
    private static final int ALARM_SOUND_CONTEXT_ITEM = 3;
    private static final int SHARE_CONTEXT_ITEM = 4;
    private static final int PLAY_ITEM_CONTEXT_ITEM = 14;
    private static final int SHARE_ITEM_CONTEXT_ITEM = 15;

    /**
     * -1 means not yet resolved; onCreate looks the theme up only then.
     */
    int themeId = -1;
    /**
     * Added to list positions to turn them into playlist indexes.
     */
    private int headerOffset;

    /**
     * Re-read from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast reused by showToast, so quick repeated taps replace its text instead of queuing
     * new toasts.
     */
    private Toast toast = null;

    /**
     * When true, onPrepareDialog fills the track info dialog, and onCreate loads the playlist with
     * a zero maximum age.
     */
    boolean showingTrackInfo;

    /**
     * Together with serviceBinding, keeps onStart from binding twice and tells onStop whether
     * unbindService is due.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * Switches for the context menu entries and their actions; onCreateContextMenu adds an entry
     * only when its switch is on.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Bound service, null until the connection callback sets it and again after onDestroy; nearly
     * every caller checks for null first.
     */
    AudioService audioService;
    /**
     * Views below are looked up lazily; titleView is nulled in playTrack and onStop so the next
     * refreshControls rewrites the now-playing text.
     */
    TextView currentTimeView;
    private TextView totalTimeView, titleView;
    /**
     * Re-found on every refreshControls and nulled in onStop.
     */
    SeekBar seekBar;
    /**
     * Null while the cache service is not bound; several context menu actions then fall back to
     * sending intents to AudioCacheService.
     */
    AudioCacheService cacheService;
    /**
     * Tracks whether cacheService is bound; it is read and written outside this class.
     */
    boolean cacheServiceBound;
    boolean showTimeNext = false;
    /**
     * Created with the activity, so runnables posted to it run on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;
    private ImageView backgroundImage;
    private ImageButton playButton, pauseButton;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Last text given to setStatusText; saved in the bundle and compared with the no_track string
     * by AudioServiceReceiver.
     */
    String statusText;

    private ServiceConnection audioConnection = new PlaybackServiceConnection4(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

    /**
     * Runs ToggleVisibilityRunnable over and over while started; the receivers start it when
     * playback pauses and stop it on other states.
     */
    PeriodicTimer periodicTimer = new PeriodicTimer(new ToggleVisibilityRunnable(this));

    /**
     * Builds "Title (Artist, Album, Year)", leaving out empty parts. With album "B" and no artist
     * or year, the title "A" gives "A (B)". The URI is appended when showsUri() is true. The
     * result is always wrapped in R.string.listening_to.
     */
    private String getNowPlayingText(AudioItem item)
    {
        String text = "";
        if (item != null)
        {
            text = item.getTitle();
            // The parenthesised details are added only when there is a title; without one, the
            // text is the URI alone or empty.
            if (text != null && text.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean addArtist = artist != null && artist.length() > 0;
                boolean addAlbum = album != null && album.length() > 0;
                boolean addYear = year != null && year.length() > 0;
                if (addArtist || addAlbum || addYear)
                {
                    text += " (";
                    // Artist, album and year keep that order with ", " between them. Title "T",
                    // artist "X" and year "1999" give "T (X, 1999)".
                    if (addArtist)
                    {
                        text += artist;
                        if (addAlbum)
                        {
                            text += ", " + album;
                        }
                        if (addYear)
                        {
                            text += ", " + year;
                        }
                    }
                    else if (addAlbum)
                    {
                        text += album;
                        if (addYear)
                        {
                            text += ", " + year;
                        }
                    }
                    else if (addYear)
                    {
                        text += year;
                    }
                    text += ")";
                }
                // With a title present, the URI follows after one space.
                if (item.showsUri())
                {
                    if (text.length() > 0)
                    {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
            else
            {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                {
                    text = item.getUri();
                }
                else
                {
                    text = "";
                }
            }
        }
        else
        {
            // A null item still yields the listening_to wrapper around an empty string.
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
     * Checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, then for the ringtone type a phone radio. The first failed check shows a long toast
     * and nothing is sent. The outcome comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setAsSound(int index, int ringtoneType)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (playlist != null)
            {
                // An out-of-range index becomes null and ends in the could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null)
                {
                    if (item.getPlayerType().isLiveStream())
                    {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (isPhoneReady() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_ITEM", item);
                        // The service also gets the playlist folder, which it may need to locate
                        // asset files.
                        intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("net.mireria.freequran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist; the outcome arrives later
     * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. onCreate passes 0 when track info is
     * showing or pending and 86400000 (one day in milliseconds) otherwise; onRestart passes one
     * day.
     */
    private void loadPlaylist(long maxAgeInMilliseconds)
    {
        Intent intent = new Intent("net.mireria.freequran.Audio149215.PlaylistManager.action.LOAD", null, this, Audio149215_PlaylistManager.class);
        intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149215_playlist.json");
        intent.putExtra("net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(intent);
    }

    /**
     * Binds the playlist to the list, restores the scroll position last written by saveListState
     * and may start playback of track 0. The first call creates the adapter; later calls only give
     * the existing adapter the new playlist object.
     */
    void updateList(ListView list)
    {
        if (list != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio149215);
                setListAdapter(adapter);
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences state = this.getPreferences(MODE_PRIVATE);
            if (state != null)
            {
                // Defaults of 0 put the list at its top when nothing has been saved yet.
                int index = state.getInt(LIST_INDEX_KEY, 0);
                int top = state.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (selectionPending && playlist != null && audioService != null)
            {
                boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so track 0 starts when the service is idle, or when it
                // is stopped on some other playlist; a stopped service on this playlist is left
                // alone.
                if (audioService.isIdle() || audioService.isStopped() && !playingPlaylist)
                {
                    playTrack(0);
                }
                // Cleared whether or not playback was started, so the automatic start is attempted
                // once.
                selectionPending = false;
            }
        }
    }

    /**
     * Converts a loader result into the dialog fields. LoadResult.empty() is compared by
     * reference, so only that shared instance or null counts as no data. With a song title,
     * trackInfoTitle becomes item title, two line separators, then the song title. Artist, album
     * and year are always cleared, so those sections are hidden for every track; the description
     * always comes from the item.
     */
    void applyTrackInfo(AudioItem item, LoadResult result)
    {
        if (result != null && result != LoadResult.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline (status 0 means offline), current and unique
            // listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.getBitrate()))).toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Called when a fetch finishes. Clearing trackInfoLoader and trackInfoItem first means a
     * recreation after this point will not restart the fetch, since onSaveInstanceState stores the
     * item only while it is non-null.
     */
    void postTrackInfo(AudioItem item, LoadResult result)
    {
        trackInfoLoader = null;
        trackInfoItem = null;
        if (handler != null)
        {
            handler.post(new PlayTrackRunnable4(this, item, result));
        }
    }

    /**
     * Every order other than SHUFFLE, including any future value, shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder playOrder)
    {
        ImageView shuffleImageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImageView != null)
        {
            switch (playOrder)
            {
                case SEQUENTIAL:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a play order to the activity's playlist, then to the service's playlist, refreshes
     * the indicator, stores the choice and optionally toasts. Both playlists are shuffled when
     * switching to SHUFFLE, except that the service's playlist is not reshuffled when
     * hasSameOrderAs already reports the same order as the activity's list.
     */
    private void setPlayOrder(PlayOrder playOrder, String toastText)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                boolean shuffle = true;
                if (playlist != null)
                {
                    if (servicePlaylist.hasSameOrderAs(playlist))
                    {
                        shuffle = false;
                    }
                }
                if (shuffle)
                {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);
        // commit() writes synchronously, so getPlaylistMode sees the new value as soon as this
        // returns.
        SharedPreferences state = this.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (state != null)
        {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null)
            {
                editor.putString(PLAYLIST_MODE_KEY, playOrder.name());
                editor.commit();
            }
        }
        // The options menu passes null to change the mode without a toast; the indicator taps pass
        // text.
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Any mode without its own case shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView repeatImageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImageView != null)
        {
            switch (repeatMode)
            {
                case OFF:
                    repeatImageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatImageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatImageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatImageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same pattern as setPlayOrder without shuffling: service first, then the activity's playlist,
     * indicator, stored value and optional toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences state = this.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (state != null)
        {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null)
            {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Shows pause only when playback is running and the service is playing this screen's playlist;
     * in every other case play is shown. For example, a service playing another list still shows
     * play here.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean playingPlaylist = playing && isPlayingPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setVisibility(playingPlaylist ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setVisibility(playingPlaylist ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False for null input. With lastBadHtml null, any non-null string counts as different.
     */
    boolean differsFromLastBad(String html)
    {
        return html != null && !html.equals(lastBadHtml);
    }

    // True when the given track has already been downloaded to the cache
    boolean isCached(String uri)
    {
        // False while the cache service is unbound, because the file path comes from that service.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Moves the service onto a newly loaded or expanded playlist without losing its place. If the
     * service's list matches neither the activity's current playlist nor the new one, the method
     * returns without touching the service. Otherwise, when it matches the new list but not the
     * current one, the current index is mapped into the new list; the playback state is copied and
     * the service receives the new list. With no service or a null playlist, nothing happens.
     */
    static void syncServicePlaylist(Audio149215 audioActivity, Playlist playlist)
    {
        if (audioActivity.audioService != null && playlist != null)
        {
            Playlist servicePlaylist = audioActivity.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // Done once before the matches calls below, which depend on it.
                Playlist.prepareComparison();
                if (!servicePlaylist.matches(audioActivity.playlist))
                {
                    if (!servicePlaylist.matches(playlist))
                    {
                        return;
                    }
                    // The service's own index is trusted only if the item there is the service's
                    // current item; otherwise the current item is searched in the new list, first
                    // by item and then by URI.
                    int currentPosition = servicePlaylist.getCurrentIndex();
                    if (currentPosition == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentPosition), audioActivity.audioService.getCurrentItem()))
                    {
                        AudioItem serviceCurrentItem = audioActivity.audioService.getCurrentItem();
                        if (serviceCurrentItem != null)
                        {
                            currentPosition = playlist.indexOf(serviceCurrentItem);
                            if (currentPosition == -1)
                            {
                                currentPosition = playlist.indexOfUri(serviceCurrentItem.getUri());
                            }
                        }
                        else
                        {
                            // The service has no current item, so there is no position to carry
                            // over.
                            currentPosition = -1;
                        }
                    }
                    // -1 or any other out-of-range index leaves the new playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(currentPosition))
                    {
                        playlist.setCurrentIndex(currentPosition);
                    }
                }
                playlist.setPlaybackState(audioActivity.audioService.getState());
            }
            // Reached also when the service had no playlist, which simply gives it this one.
            audioActivity.audioService.setPlaylist(playlist);
            audioActivity.audioService.refresh();
        }
    }

    /**
     * Starts playback of one track through the service. The position is used both as playlist
     * index and adapter position, so the list adapter must already be set (updateList does this).
     * Without a bound service only the playlist's current index changes.
     */
    void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Autoplay is turned off before the play intent is sent.
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", position);
                startService(intent);
                // Forces refreshControls to re-read the now-playing text for the new track.
                titleView = null;
                // If the binding was lost, rebind with the same intent; the connection callback
                // then takes over, otherwise the controls are refreshed now.
                if (!serviceConnected)
                {
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    refreshControls();
                }
            }
        }
    }

    /**
     * Empty or null text shows nothing.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type)
    {
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    private void setTotalTime(String value)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(value);
        }
    }

    final void setCurrentTime(String value)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(value);
        }
    }

    /**
     * Starts a fresh expansion of the playlist from the resource arrays in the playlist manager
     * service. A playlist with only path, modes and owner is registered as the manager's current
     * playlist before the intent is sent, and the manager is asked to save the file after
     * expanding. The refresh spinner runs until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or
     * an expansion error.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("net.mireria.freequran.Audio149215.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio149215_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).setPath("Audio149215/playlist_614608_584610_149215")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        // When the builder returns null, a toast is shown and the list is redrawn with whatever
        // playlist the activity already holds.
        if (playlist != null)
        {
            Audio149215_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID", R.array.Audio149215_track_files);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio149215_track_titles);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio149215_track_descriptions);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio149215_track_types);
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149215_playlist.json");
            intent.putExtra("net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    final void setStatusText(String text)
    {
        // Stored even when the view cannot be found, so it still reaches the bundle.
        statusText = text;
        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(text);
        }
    }

    /**
     * Reads the stored repeat mode from the shared preferences file, falling back to OFF when
     * nothing is stored. The stored string must be a RepeatMode constant name, since valueOf
     * throws for any other text.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences state = this.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (state != null)
        {
            repeatMode = RepeatMode.valueOf(
                    state.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        }
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same as getRepeatMode for play order, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playlistMode = null;
        SharedPreferences state = this.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (state != null)
        {
            playlistMode = PlayOrder.valueOf(
                    state.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
        }
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlayOrder();
            }
            else
            {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge, so updateList can put the
     * list back exactly. For example, row 7 scrolled 20 pixels above the top is saved as 7 and -20
     * and restored with setSelectionFromTop(7, -20). Playback state and current index are saved
     * too when there is a playlist.
     */
    private void saveListState()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int listTop = firstView == null ? 0 : firstView.getTop();
        SharedPreferences state = this.getPreferences(MODE_PRIVATE);
        if (state != null)
        {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null)
            {
                editor.putInt(LIST_INDEX_KEY, listIndex);
                editor.putInt(LIST_TOP_KEY, listTop);
                if (playlist != null)
                {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlaybackState().name());
                    editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The checks that gate most playback UI: a bound service whose playlist matches this screen's
     * playlist.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as ready; only PHONE_TYPE_NONE blocks setting a ringtone.
     */
    private boolean isPhoneReady()
    {
        TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the plain-text share intent. The service's now-playing text is used when it has a
     * track and the text is not the no_track placeholder, followed by the URI when the item shows
     * it; otherwise the playlist's current item is described by getNowPlayingText. Any result
     * still empty is replaced by the theme name wrapped in listening_to.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if (audioService != null && audioService.hasTrack())
        {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri())
            {
                if (text.length() > 0)
                {
                    text += " ";
                }
                text += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            text = getNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0)
        {
            text = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is only remembered and
     * the spinner starts later.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        // Cleared in every case, so a stop or finished expansion cancels a request that had not
        // been shown yet.
        startProgressWhenReady = false;
    }

    /**
     * Posted by refreshControls one second after a refresh while playback is running.
     */
    Runnable progressUpdater = new ProgressUpdater(this);


    /**
     * Syncs the seek bar, time labels, title and play/pause buttons with the service. All of it
     * applies only while the service plays this playlist; otherwise the seek bar is just disabled.
     * Positions and durations come from the service and are also handed to TimeFormat.format.
     */
    final void refreshControls()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // Only after playTrack or onStop cleared titleView is the now-playing text
                    // re-read from the service.
                    if (titleView == null)
                    {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    // -1 means the service has no position yet, shown as 0:00.
                    if (seekPosition != -1)
                    {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormat.format(seekPosition));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1)
                    {
                        setTotalTime(TimeFormat.format(totalTime));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        // Progress updates are scheduled only while playing, not when paused or
                        // preparing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Saves the activity's playlist through the manager service. The manager's static current
     * playlist must be set before the SAVE intent goes out, since the intent itself carries only
     * the filename.
     */
    final void savePlaylistFile()
    {
        Intent intent = new Intent("net.mireria.freequran.Audio149215.PlaylistManager.action.SAVE", null, this, Audio149215_PlaylistManager.class);
        intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149215_playlist.json");
        Audio149215_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The hook runs before super, which finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }


    /**
     * Handles the control buttons and the two mode indicators.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    intent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // When the service is on another playlist or unbound, previous and next only move
                // this playlist's cursor and redraw the list; no playback starts.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Two-state toggle; any order other than SEQUENTIAL switches back to SEQUENTIAL.
                PlayOrder playOrder = getPlaylistMode();
                if (playOrder == PlayOrder.SEQUENTIAL)
                {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the list position stored by onCreateContextMenu, and headerOffset turns it
     * into a playlist index; the group id picks the action. Every handled group reports success
     * even when its feature switch is off and nothing was done. An id of -1 or an unknown group
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean success = false;
        int index = item.getItemId();
        if (index != -1)
        {
            index += headerOffset;
            int groupId = item.getGroupId();
            switch (groupId)
            {
                case RINGTONE_CONTEXT_ITEM:
                    if (ringtoneEnabled)
                    {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND_CONTEXT_ITEM:
                    if (notificationEnabled)
                    {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_SOUND_CONTEXT_ITEM:
                    if (alarmEnabled)
                    {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_CONTEXT_ITEM:
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            // Unlike setAsSound, the index is not range-checked here before
                            // getItem.
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null)
                            {
                                String text = getNowPlayingText(audioItem);
                                if (text.length() == 0)
                                {
                                    text = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                // Starts playback at the chosen index.
                case PLAY_ITEM_CONTEXT_ITEM:
                    playTrack(index);
                    break;
                case SHARE_ITEM_CONTEXT_ITEM:
                    playTrack(index);
                    break;
                case 16:
                    // pause the selected track if it is the one playing
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(index))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    // stop the selected track if it is the one playing
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(index))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    // rewind the selected track to the start
                    if (audioService != null && playlist != null)
                    {
                        // For the current track the service seeks to 0 and the stored progress is
                        // reset. For any other track only the stored progress is reset, which
                        // needs a bound cache service; without one nothing changes and the list is
                        // not redrawn.
                        boolean trackIsCurrent = playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(index);
                        boolean updateList = false;
                        if (trackIsCurrent)
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getCacheKey(index), 0);
                            }
                            updateList = true;
                        }
                        else
                        {
                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getCacheKey(index), 0);
                                updateList = true;
                            }
                        }
                        if (updateList)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // delete the cached copy of the track
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            // Deletes directly through the bound service, or sends a DELETE intent
                            // to AudioCacheService when it is not bound.
                            if (cacheService != null)
                            {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mireria.freequran.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 12:
                    // download the track without playing it
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            // Live streams and items that are not cacheable are skipped silently.
                            if (audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream())
                            {
                                if (cacheService != null)
                                {
                                    // Same download as group 11 but with autoplay false.
                                    cacheService.download(audioItem.getUri(), false, false);
                                }
                                else
                                {
                                    Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("net.mireria.freequran.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 11:
                    // download the track and play it
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            if (audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream())
                            {
                                if (cacheService != null)
                                {
                                    // The last argument asks the cache to start playback once
                                    // downloaded.
                                    cacheService.download(audioItem.getUri(), false, true);
                                }
                                else
                                {
                                    Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("net.mireria.freequran.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    // show track info
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            // The fetch itself starts in onPrepareDialog, which reads this field
                            // when the progress dialog is shown.
                            trackInfoItem = audioItem;
                            showDialog(Audio149215.GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            success = true;
        }
        else
        {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    /**
     * The layout and controls are set up first, then saved state is restored, then the playlist is
     * loaded or built. The playlist step relies on the restored showingTrackInfo and
     * trackInfoPending flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null)
        {
            musicControls.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id from the music_controls layout.
            musicControls.setInflatedId(View.NO_ID);
            View controlsLayout = musicControls.inflate();
            if (controlsLayout == null)
            {
                musicControls.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = (TextView) controlsLayout.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    try
                    {
                        // Color.parseColor throws IllegalArgumentException on text it cannot
                        // parse; the title then keeps its layout color.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                    }
                }
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
        {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
        {
            button.setOnClickListener(this);
        }
        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null)
        {
            indicator.setOnClickListener(this);
        }
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null)
        {
            indicator.setOnClickListener(this);
        }
        if (this.themeId == -1)
        {
            this.themeId = ActivityHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            ActivityHelper.setHomeAsUp(bar, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
        }
        ListView list = getListView();
        // Long presses on rows now reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            BackgroundImageLoader.load(backgroundImage, getResources(), R.drawable.audio149215_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        // True when the saved bundle held an item whose details were still being fetched.
        boolean trackInfoPending = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
            String msg = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            if (trackInfoItem != null)
            {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null)
            {
                setStatusText(statusText);
            }
            // The spinner request, refresh action flag and expandable flag are restored so the
            // menu matches the state before recreation.
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }
        // No automatic start of track 0 from updateList in this creation.
        selectionPending = false;
        // When the manager is not already loading or expanding, this decides the load path: an
        // expandable playlist is loaded from its saved file and gets the refresh action, any other
        // playlist is built from the resource arrays and shown at once. While the manager is busy,
        // for example after a rotation mid-load, no new request is made and its broadcast will
        // deliver the result.
        if (!Audio149215_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio149215_track_types, R.array.Audio149215_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // A maximum age of 0 while track info is showing or pending, one day otherwise.
                loadPlaylist(showingTrackInfo || trackInfoPending ? 0 : 86400000L);
            }
            else
            {
                playlist = new PlaylistExpander(this).setPath("Audio149215/playlist_614608_584610_149215")
                    .setTracks(this, R.array.Audio149215_track_files, R.array.Audio149215_track_titles, R.array.Audio149215_track_descriptions, R.array.Audio149215_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                updateList(list);
            }
        }
        else
        {
            // A saved bundle already restored these flags; only a fresh start computes them.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio149215_track_types, R.array.Audio149215_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio149215_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream (AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, contentLayout);
        AnalyticsHelper.start(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row. Each entry's item id is the raw list position, and
     * onContextItemSelected adds headerOffset; the validity check here already adds it. Nothing is
     * added for an index outside the playlist or when there is no playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + headerOffset;
        if (playlist != null)
        {
            if (playlist.isValidIndex(index))
            {
                AudioItem item = playlist.getItem(index);
                if (item != null)
                {
                    menu.setHeaderTitle(item.getTitle());
                    // The track info entry appears only when the item itself could be read.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // Ringtone also needs a phone radio, the same rule setAsSound enforces.
                if (ringtoneEnabled && isPhoneReady())
                {
                    menu.add(RINGTONE_CONTEXT_ITEM, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled)
                {
                    menu.add(NOTIFICATION_SOUND_CONTEXT_ITEM, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled)
                {
                    menu.add(ALARM_SOUND_CONTEXT_ITEM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled)
                {
                    menu.add(SHARE_CONTEXT_ITEM, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Creates dialogs on first showDialog. The track info dialog keeps trackInfoView so
     * onPrepareDialog can fill it each time; the progress dialog cancels the fetch through its
     * cancel listener.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 0:
                dialog = AboutDialogs.create(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearBusyOnClickAlt(this))
                        .setOnCancelListener(new ClearBusyOnCancelAlt(this))
                        .create();
                break;
            case GETTING_TRACK_INFO_DIALOG:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskOnCancelAlt(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built when the menu is created, so it shows what was
     * playing then. The refresh item is kept only when needRefreshAction is set, and a spinner
     * request that arrived before the menu existed is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (provider != null)
                {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running fetch, drops the service reference and releases the background drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        // A negative index, possible when headerOffset is negative, is ignored.
        int index = position + headerOffset;
        if (index >= 0)
        {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Shuffle items set status to false, so after the mode change they also go to
     * ActivityHelper.handleOptionsItem and then the superclass. Repeat items are handled only when
     * a playlist exists; otherwise they fall through the same way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean status = false;
        switch (item.getItemId())
        {
            case R.id.refresh:
                // The list position is saved before expansion replaces the list, so updateList can
                // restore it afterwards.
                saveListState();
                expandPlaylist();
                status = true;
                break;
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                status = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                status = true;
                break;
            case R.id.shuffle_mode_on:
                setPlayOrder(PlayOrder.SHUFFLE, null);
                status = false;
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                status = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    status = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    status = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    status = true;
                }
                break;
            case R.id.goto_current_track:
                // Always reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                status = true;
                break;
            default:
                break;
        }
        if (!status)
        {
            if (ActivityHelper.handleOptionsItem(this, item))
            {
                status = true;
            }
            else
            {
                status = super.onOptionsItemSelected(item);
            }
        }
        return status;
    }

    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saved on every pause, so the list position survives even if the activity is later
        // killed.
        saveListState();
        retainingConfig = false;
    }

    /**
     * Refreshes a dialog each time it is shown. The track info dialog is filled only while
     * showingTrackInfo is true; each section, from artist to description, shows its heading, rule
     * and text when its value is non-empty and hides all three otherwise. Showing the progress
     * dialog starts a new fetch each time, choosing a path by item type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(TextView.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(TextView.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(TextView.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(TextView.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(TextView.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(TextView.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(TextView.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(TextView.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(TextView.VISIBLE);
                        // The scroll restore is posted so it runs after the new text is laid out.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new ScrollToPositionAlt(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(TextView.GONE);
                    }
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG)
        {
            AudioItem item = trackInfoItem;
            if (item != null)
            {
                // Live streams go to HtmlFetchTask unless their URI equals lastBadHtml; in that
                // case an empty result is posted straight away and no fetch runs.
                if (item.getPlayerType().isLiveStream())
                {
                    boolean differentLink = differsFromLastBad(item.getUri());
                    if (differentLink)
                    {
                        trackInfoItem = item;
                        TrackLoadListener loadListener = new TrackLoadListener(this, item);
                        HtmlFetchTask task = new HtmlFetchTask(loadListener);
                        trackInfoLoader = task;
                        task.execute(item.getUri());
                    }
                    else
                    {
                        postTrackInfo(item, LoadResult.empty());
                    }
                }
                else
                {
                    trackInfoItem = item;
                    TrackInfoReadyListener trackInfoReadyListener = new TrackInfoReadyListener(this, item);
                    // Asset tracks are read from the APK through MetadataTask, and any other track
                    // through TrackInfoFetchTask with its URI.
                    if (item.isAsset())
                    {
                        MetadataTask task = new MetadataTask(trackInfoReadyListener);
                        trackInfoLoader = task;
                        try
                        {
                            String trackFileName = item.getUri();
                            String listenPath = playlist.getFolder();
                            // A playlist folder becomes a path prefix: folder "a" and URI "b.mp3"
                            // open "a/b.mp3"; an empty or null folder leaves the URI as is.
                            if (listenPath != null && !"".equals(listenPath))
                            {
                                trackFileName = listenPath + "/" + trackFileName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(trackFileName);
                            task.execute(fd);
                        }
                        catch (IOException ex)
                        {
                            // If the asset cannot be opened, the fetch state is cleared and
                            // ApplyTrackInfoAlt is posted with the item.
                            ex.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new ApplyTrackInfoAlt(this, item));
                            }
                        }
                    }
                    else
                    {
                        TrackInfoFetchTask task = new TrackInfoFetchTask(trackInfoReadyListener);
                        trackInfoLoader = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else
            {
                // No item to fetch: an error toast runnable is posted instead.
                if (handler != null)
                {
                    handler.post(new TrackInfoErrorToastAlt(this));
                }
            }
        }
    }

    /**
     * Checks the submenu items that match the stored play order and repeat mode. Any order other
     * than SEQUENTIAL checks the shuffle-on item, and a repeat mode without its own case checks
     * the off item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null)
            {
                PlayOrder playerMode = getPlaylistMode();
                int id = playerMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                MenuItem shuffleModeItem = shuffleMenu.findItem(id);
                if (shuffleModeItem != null)
                {
                    shuffleModeItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch (repeatMode)
                {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatModeItem = repeatMenu.findItem(id);
                if (repeatModeItem != null)
                {
                    repeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists react to the manager's last status: EXPANDED starts a new
        // expansion and SAVED reloads with a one-day maximum age; any other status does nothing.
        if (playlistExpandable)
        {
            ActivityHooks.onRestart();
            CacheError cacheError = Audio149215_PlaylistManager.readStatus(this);
            if (cacheError == CacheError.EXPANDED)
            {
                expandPlaylist();
            }
            else if (cacheError == CacheError.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, by which point the adapter may have been set.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Reset again in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
        // Stored only while a fetch is pending; onCreate uses its presence to force a fresh
        // playlist load.
        if (trackInfoItem != null)
        {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
        }
        outState.putString(LAST_BAD_7_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The dialog's scroll offset is stored only while it is showing; otherwise the bundle
        // keeps no scroll value.
        if (showingTrackInfo && trackInfoView != null)
        {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null)
            {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Binds to AudioService unless already bound or binding, registers the three receivers and
     * refreshes the controls. Right after binding audioService may still be null, which leaves the
     * seek bar disabled until the connection callback refreshes it.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);
        getSupportActionBar();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("net.mireria.freequran.audio.action.START", null, this, AudioService.class);
            intent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter audioServiceFilter = new IntentFilter("net.mireria.freequran.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("net.mireria.freequran.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("net.mireria.freequran.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("net.mireria.freequran.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            // Each receiver is registered once per start; onStop unregisters and nulls it, so the
            // next onStart creates it again.
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter setRingtoneFilter = new IntentFilter("net.mireria.freequran.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("net.mireria.freequran.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistManagerFilter = new IntentFilter("net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("net.mireria.freequran.Audio149215.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("net.mireria.freequran.Audio149215.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        refreshControls();
    }

    /**
     * Undoes onStart: saves the playlist file when expandable and the manager is not already
     * saving or expanding, cancels the cache refresh task, unbinds, unregisters the receivers,
     * drops cached views and hides the spinner.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Audio149215_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylistFile();
        }
        if (cacheRefreshTask != null)
        {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // unbindService is called only when a bind was made or is pending.
        if (serviceConnected || serviceBinding)
        {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // onStart's refreshControls finds these views again.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    // Accessors used by the helper classes.

    static boolean isLoggingEnabled()
    {
        return false;
    }

    static boolean isAutoPlay()
    {
        return false;
    }

    /**
     * Starts the blink of the current time, as the receiver does for Paused.
     */
    static void startTimeBlink(Audio149215 audio)
    {
        if (audio.periodicTimer != null)
        {
            audio.periodicTimer.start();
        }
    }

    /**
     * Reads both modes from the stored preferences and redraws the two indicators.
     */
    static void updateModeIndicators(Audio149215 audio)
    {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

}
