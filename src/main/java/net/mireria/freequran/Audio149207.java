/*
 * Shows one fixed audio playlist as a list with playback controls, a seek bar, a track info dialog
 * and per-track context menu actions. Playback runs in AudioService, bound in onStart and unbound
 * in onStop. Commands reach the service as startService intents, and its state returns as
 * broadcasts that the receiver classes turn into calls on the helpers here. The playlist is built
 * at once from resource arrays or, when expandable, loaded, expanded and saved as JSON by
 * Audio149207_PlaylistManager through its static current-playlist slot. Shuffle and repeat modes
 * live in shared preferences and are pushed into both the screen's playlist and the service's.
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
 * Implements View.OnClickListener so that a single onClick serves all the control views, told
 * apart by view id.
 */
public class Audio149207 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean initialized = true;

    /**
     * Static, so every instance shares it; onCreate asks it whether the action bar home icon
     * should act as up for the "list" screen.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
    private Audio149207$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * onStop cancels it when set and clears the field.
     */
    private CacheRefreshTask3 cacheRefreshTask = null;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog's scroll view. It is read in onSaveInstanceState
     * while that dialog is showing and restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * This and the following track info strings fill the sections of dialog 2 in onPrepareDialog
     * and survive recreation through the saved bundle; an empty or null value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 is fetching. A non-null value in the saved bundle makes onCreate
     * treat the info dialog as in use.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch, cancelled with cancel(true) in onDestroy and cleared once a result
     * is posted.
     */
    TrackInfoLoader trackInfoTask;
    /**
     * A stream uri for which no html fetch is made: when the pending item's uri equals it,
     * onPrepareDialog posts the empty result at once. It is kept in the saved bundle. It is
     * volatile, so a write from another thread is seen by the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources need expanding through the playlist manager. It decides
     * loading in onCreate, saving in onStop and reloading in onRestart, and it survives recreation
     * through the bundle.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next restoreListPosition with a playlist and a service starts track 0 if the
     * service is stopped, or paused on another playlist, and then clears the flag.
     */
    boolean selectionPending;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume.
     */
    private Parcelable listState;
    /**
     * Refresh action item, or null before the options menu exists or when refresh was removed from
     * it; spinner requests made while it is null wait in startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner was requested before the menu existed, so that onCreateOptionsMenu
     * shows it; cleared whenever the spinner is shown or hidden.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; it follows playlistExpandable in onCreate,
     * or comes back from the bundle.
     */
    private boolean needsRefresh;
    boolean showingTrackInfo;
    /**
     * Added to list row numbers to turn them into playlist indexes in clicks and context menus.
     */
    private int listOffset;
    Playlist playlist;
    AudioCache audioCache;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast toast = null;
    /**
     * Text last passed to setTrackTitle. The receiver compares it with the no_track string to
     * decide whether to blank the title, and it is restored from the bundle.
     */
    String statusText;
    /**
     * -1 means the theme has not been read yet. onCreate fills it once, and share texts fall back
     * to its theme name.
     */
    int themeId = -1;
    /**
     * Reloaded from PodcastPreferences on each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    AudioService audioService;
    /**
     * onStop unbinds when either this flag or bindingRequested is set, then clears both.
     * bindingRequested covers the time between bindService and the connection.
     */
    boolean serviceBound = false;
    private boolean bindingRequested = false;
    /**
     * These five flags gate the ringtone, notification, alarm and share context entries and the
     * action bar share provider; all start true.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean showTimeNext = false;
    boolean cacheServiceBound;
    /**
     * Created along with the activity, so it posts to the thread that created it; track info
     * results are posted through it.
     */
    private final Handler handler = new Handler();
    private Audio149207$AudioServiceReceiver audioServiceReceiver;
    private Audio149207$SetRingtoneReceiver setRingtoneReceiver;
    AudioCacheService audioCacheService;
    /**
     * Screen rotation at creation, -1 until onCreate reads the display.
     */
    private int displayRotation = -1;
    /**
     * The same connection object must be passed to bindService and unbindService, so it is created
     * once per instance.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection3(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);

    /**
     * Builds the text/plain share intent. With a track loaded in the service, it joins the
     * service's now-playing text, wrapped in listening_to, and the item's uri when the item shows
     * it. Otherwise the screen's current playlist item is formatted, and if nothing was found the
     * theme name is shared. E.g. now-playing "T" and a uri-showing item with uri U give
     * listening_to("T") + " " + U.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a title.
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.showsUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText = nowPlayingText + " ";
                }
                nowPlayingText = nowPlayingText + track.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    /**
     * Formats an item as "title (artist, album, year)", with each part only when non-empty, adds
     * the uri after a space when the item shows it, and wraps the result in listening_to. E.g.
     * title T, artist A, no album and year Y give "T (A, Y)"; album B and year Y alone give "T (B,
     * Y)". A null item wraps an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String msg = "";
        String title;
        if (item != null) {
            title = item.getTitle();
            // An untitled item uses its uri alone, without the details or the showsUri check; an
            // untitled item without a uri wraps an empty string.
            if (title == null || title.length() <= 0) {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    msg = item.getUri();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthesis is added only when at least one detail is present, so a title
                // alone stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }

                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }

                    title = title + ")";
                }

                if (item.showsUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }

                    title = title + item.getUri();
                }

                msg = title;
            }
        }

        return getString(R.string.listening_to, msg);
    }

    /**
     * A missing TelephonyManager counts as having telephony, so the ringtone entry stays offered.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? true : tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Null never counts as new, so a null uri gets the empty result instead of a fetch.
     */
    private boolean isDifferentFromLastHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Asks the playlist manager service to load the saved JSON file, passing the maximum age in
     * milliseconds. The outcome comes back to the playlist receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED. Callers pass 0 or 86400000, which is 24 × 60 × 60 × 1000, one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent msgIntent = new Intent("net.mireria.freequran.Audio149207.PlaylistManager.action.LOAD", null, this, Audio149207_PlaylistManager.class);
        msgIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149207_playlist.json");
        msgIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(msgIntent);
    }

    /**
     * Selects the index in the screen's playlist. Then, when the service exists and the adapter
     * has an item at that row, it gives the service this playlist and sends the play action with
     * the index. Without a service, only the selection changes.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem)this.getListAdapter().getItem(trackIndex);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent msgIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            msgIntent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", trackIndex);
            this.startService(msgIntent);
            // Clearing the cached title view makes the next refreshSeekBar look it up again and
            // copy the service's now-playing text into it.
            this.trackTitleView = null;
            // A play request before the service is bound also binds with the same intent, so the
            // screen gets the connection; when already bound, the seek bar is refreshed at once.
            if (!this.serviceBound) {
                this.bindingRequested = true;
                // bindingRequested stops onStart from binding a second time while this connection
                // is pending.
                this.bindService(msgIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshSeekBar();
            }

        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the one on screen instead of
     * queuing; null or empty messages show nothing.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }

        }
    }

    /**
     * Looks the view up on first use and caches it; without the view the call does nothing.
     */
    private void setTimeTotal(String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }

    }

    /**
     * statusText is updated even when the view is missing, so the title still reaches the bundle
     * and the receiver's checks.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * Sets the order on the screen's playlist, shuffling it for SHUFFLE, then on the service's
     * playlist. The service's copy is shuffled only when the screen has no playlist or
     * hasSameOrderAs reports a different order. The mode is saved under PLAYLIST_MODE, where
     * getPlaylistMode reads it, and msg is toasted when non-empty.
     */
    private void setPlaylistMode(PlayOrder mode, String msg) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist playlist = null;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }

        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE && (this.playlist == null || !playlist.hasSameOrderAs(this.playlist))) {
                playlist.shuffle();
            }
        }

        this.updateShuffleIndicator(mode);
        // commit writes synchronously, so the stored mode is in place before anything reads it
        // again.
        SharedPreferences prefs = this.getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            this.showToast(msg);
        }

    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }

    }

    /**
     * The service and the screen's playlist each get the mode. It is saved under REPEAT_MODE for
     * getRepeatMode, and msg is toasted when non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            this.showToast(msg);
        }

    }

    /**
     * Any mode outside the three known ones shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }

    }

    /**
     * When the argument is true and the service holds this playlist, pause is shown and play is
     * hidden. Otherwise play is shown and pause is hidden.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds a playlist with path, modes and owner but without setTracks, unlike the
     * non-expandable path in onCreate. It makes that playlist the manager's current one and asks
     * the manager to fill it from the four resource arrays and save it to the JSON file. The
     * playlist receiver handles the PLAYLIST_EXPANDED broadcast, adopts the result and hides the
     * spinner shown here.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("net.mireria.freequran.Audio149207.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio149207_PlaylistManager.class);
        Playlist newPlaylist = (new PlaylistExpander(this)).setPath("Audio149207/playlist_614608_584610_149207").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            // Published before startService, so it is already current when the request is handled.
            Audio149207_PlaylistManager.setCurrentPlaylist(newPlaylist);
            serviceIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID", R.array.Audio149207_track_files);
            serviceIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio149207_track_titles);
            serviceIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio149207_track_descriptions);
            serviceIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio149207_track_types);
            serviceIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149207_playlist.json");
            serviceIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(serviceIntent);
            this.showRefreshProgress();
        } else {
            // When the builder returns null, the list is still bound to the existing playlist and
            // scrolled back to the saved position.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.restoreListPosition(this.getListView());
        }

    }

    /**
     * Binds the adapter to the current playlist, creating the adapter on first use. It then
     * scrolls to the row and pixel offset that saveListState stored, or to 0, 0 when nothing was
     * saved. A null list view makes it do nothing.
     */
    private void restoreListPosition(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio149207));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // These preferences are private to the activity, not the shared AudioActivity file
            // that holds the modes.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int lastPos = prefs.getInt("listIndex", 0);
                int lastTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(lastPos, lastTop);
            }

            if (this.selectionPending && this.playlist != null && this.audioService != null) {
                boolean playlistEquivalent = this.playlist.matches(this.audioService.getPlaylist());
                // A stopped service, or one paused on a different playlist, starts track 0; a
                // pause on this playlist is kept.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !playlistEquivalent) {
                    this.playTrack(0);
                }

                this.selectionPending = false;
            }

        }
    }

    /**
     * Turns the refresh item into an indeterminate progress view. Before the menu exists it only
     * records the request, and onCreateOptionsMenu calls back here once the item is known.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }

    }

    /**
     * Restores the refresh icon and drops any pending request, so a menu created later shows no
     * spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }

        this.startProgressWhenReady = false;
    }

    /**
     * Publishes the screen's playlist as the manager's current one, then asks the manager to write
     * it to the JSON file; only the file name travels in the intent.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent("net.mireria.freequran.Audio149207.PlaylistManager.action.SAVE", null, this, Audio149207_PlaylistManager.class);
        serviceIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149207_playlist.json");
        Audio149207_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(serviceIntent);
    }

    /**
     * Clears the running fetch and the pending item, then posts PlayTrackRunnable3 with the result
     * to the handler, so it runs after the current callback returns.
     */
    private void loadTrackInfoLater(AudioItem item, final LoadResult result) {
        this.trackInfoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new PlayTrackRunnable3(this, item, result));
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hooks run before the default handling, which may finish the activity.
     */
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the screen's playlist to the service and plays its current index, or 0 without a
     * playlist. Previous and next command the service only when it holds this playlist; otherwise
     * they move the local selection and redraw the rows. Shuffle toggles, and repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast. Null views are ignored.
     */
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            Intent serviceIntent;
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    serviceIntent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
                    this.startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder playOrder = this.getPlaylistMode();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                }
            }

        }
    }

    /**
     * The group id chooses the action and the item id holds the list row, so listOffset plus the
     * row gives the playlist index. Id -1 and unknown groups go to the default handling. Every
     * known group counts as handled even when its preconditions fail.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        if (id != -1) {
            int position = this.listOffset + id;
            AudioItem audioItem;
            Intent serviceIntent;

            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 4 recheck the same flags that decided whether
                    // onCreateContextMenu added the entry.
                    if (this.ringtoneMenuEnabled) {
                        this.setRingtoneFromTrack(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationMenuEnabled) {
                        this.setRingtoneFromTrack(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmMenuEnabled) {
                        this.setRingtoneFromTrack(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (this.shareMenuEnabled) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            AudioItem track = this.playlist.getItem(position);
                            if (track != null) {
                                String nowPlayingText = buildNowPlayingText(track);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = this.getString(R.string.listening_to, ActivityHelper.getThemeName(this, this.themeId));
                                }

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                                intent = shareIntent;
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                // Track info: the item is parked in pendingItem and dialog 3 is shown;
                // onPrepareDialog then starts the fetch.
                case 6:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getPlayerType().isLiveStream();
                            this.pendingItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a cacheable, non-live track, through the bound cache
                // service when present and otherwise as a DOWNLOAD intent. They differ only in the
                // last download argument and in the AUTOPLAY extra.
                case 11:
                    if (this.playlist != null) {
                        AudioItem track = this.playlist.getItem(position);
                        if (track != null && track.isCacheable() && !track.getPlayerType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(track.getUri(), false, true);
                            } else {
                                serviceIntent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("net.mireria.freequran.extra.FROM_URI", track.getUri());
                                serviceIntent.putExtra("net.mireria.freequran.extra.AUTOPLAY", true);
                                this.startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem track = this.playlist.getItem(position);
                        if (track != null && track.isCacheable() && !track.getPlayerType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(track.getUri(), false, false);
                            } else {
                                serviceIntent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("net.mireria.freequran.extra.FROM_URI", track.getUri());
                                serviceIntent.putExtra("net.mireria.freequran.extra.AUTOPLAY", false);
                                this.startService(serviceIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen row.
                case 14:
                    this.playTrack(position);
                    break;
                case 15:
                    this.playTrack(position);
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service holds.
                case 16:
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                // Restart from the beginning: on the service's current track it also seeks to 0.
                // The saved progress under the track's cache key is zeroed when the cache service
                // is bound, and the rows are redrawn only if something changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean updated;
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getCacheKey(position), 0);
                            }

                            updated = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getCacheKey(position), 0);
                            updated = true;
                        } else {
                            updated = false;
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy through the bound cache service, or by a DELETE intent
                // when it is not bound.
                case 19:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                serviceIntent = new Intent("net.mireria.freequran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("net.mireria.freequran.extra.FROM_URI", audioItem.getUri());
                                this.startService(serviceIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Inflates the layout and the control bar, wires the click handlers and restores saved fields.
     * It then gets a playlist by one of three paths: loading or expanding through the manager for
     * an expandable playlist, building it directly from resource arrays, or waiting for a manager
     * that is already busy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        boolean showTrackInfo = false;
        // The controls live in a ViewStub that is inflated here; if inflation yields nothing, the
        // stub is hidden.
        ViewStub musicControlsStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated controls keep their own ids, and the findViewById
            // calls below still find play, pause, prev and next.
            musicControlsStub.setInflatedId(View.NO_ID);
            View inflated = musicControlsStub.inflate();
            if (inflated == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // parseColor throws IllegalArgumentException for a string it cannot parse; the
                    // title then keeps its default colour.
                    try {
                        trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleModeBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleModeBox != null) {
            shuffleModeBox.setOnClickListener(this);
        }

        View repeatModeBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatModeBox != null) {
            repeatModeBox.setOnClickListener(this);
        }

        // Read only once; a value already set is kept.
        if (this.themeId == -1) {
            this.themeId = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setHomeAsUp(actionBar, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
        }

        ListView listView = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);

        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            BackgroundImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.audio149207_background_image);
        }

        View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }

        // A saved bundle restores the info dialog state, the title, the spinner and refresh flags,
        // and expandability; a saved pendingItem means a fetch was in progress.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                showTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Only a non-null title is pushed to the view.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A fresh creation never starts track 0 on its own.
        this.selectionPending = false;
        // With the manager idle, an expandable playlist is loaded from its saved file, and the
        // receiver expands it if that fails; a plain playlist is built at once from the four
        // resource arrays and shown. With the manager busy, its broadcast will deliver the
        // playlist, so only the flags are set and, during expansion, the spinner is shown.
        if (!Audio149207_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio149207_track_types, R.array.Audio149207_track_files);
            if (this.playlistExpandable) {
                this.needsRefresh = true;
                long maxAgeMillis = 0L;
                // Max age is 0 while the info dialog is showing or its fetch was pending, and one
                // day otherwise.
                if (!this.showingTrackInfo && !showTrackInfo) {
                    maxAgeMillis = 86400000L;
                }

                this.loadPlaylist(maxAgeMillis);
            } else {
                this.playlist = (new PlaylistExpander(this)).setPath("Audio149207/playlist_614608_584610_149207").setTracks(this, R.array.Audio149207_track_files, R.array.Audio149207_track_titles, R.array.Audio149207_track_descriptions, R.array.Audio149207_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.restoreListPosition(listView);
            }
        } else {
            // After recreation these flags already came from the bundle.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio149207_track_types, R.array.Audio149207_track_files);
                this.needsRefresh = this.playlistExpandable;
            }

            if (Audio149207_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // The volume keys adjust playback volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        AnalyticsHelper.start(this);
        // Rotation is captured from the default display.
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu for a valid playlist index. The header is the track title with a track
     * info entry, or a generic header when the item is null. Then come ringtone (only with
     * telephony), notification, alarm and share, each behind its flag. Each entry stores the row,
     * not the playlist index, as its id, and onContextItemSelected adds listOffset.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem track = this.playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneMenuEnabled && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog 0 is the about box. Dialog 2 is the track info dialog, whose view is kept so that
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll. Dialog 3 is an
     * indeterminate progress dialog whose cancel stops the fetch.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogs.create(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ClearBusyOnClick(this)).setOnCancelListener(new ClearBusyOnCancel(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it carries the track that is current when
     * the menu is created. The refresh item is kept only when needsRefresh is set, and a spinner
     * requested earlier is shown once the item exists.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = this.createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needsRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch, drops the service and the pending item, and clears the
     * background image's drawables so the view no longer holds them.
     */
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }

    }

    /**
     * Row plus listOffset gives the track index; negative indexes do not play.
     */
    protected void onListItemClick(ListView listView, View listItemView, int rowNumber, long id) {
        int trackIndex = this.listOffset + rowNumber;
        if (trackIndex >= 0) {
            this.playTrack(trackIndex);
        }

        super.onListItemClick(listView, listItemView, rowNumber, id);
    }

    /**
     * Stop, refresh and share always count as handled, and repeat items only with a playlist.
     * Shuffle items leave handled false, so they also pass through
     * ActivityHelper.handleOptionsItem and the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            // The scroll position is saved first, so the list returns to it when the expanded
            // playlist is shown.
            case R.id.refresh:
                this.saveListState();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlayOrder.SHUFFLE, (String)null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, (String)null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, (String)null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, (String)null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, (String)null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        // Unhandled items go to ActivityHelper first, then to the default handling.
        if (!handled && !ActivityHelper.handleOptionsItem(this, item)) {
            if (super.onOptionsItemSelected(item)) {
                handled = true;
            }
        } else {
            handled = true;
        }

        return handled;
    }

    /**
     * Saves the list position for restoreListPosition.
     */
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        this.saveListState();
        this.retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields while showingTrackInfo is set. The title falls
     * back to track_has_no_title, and each of the artist, album, year, stream and description
     * sections shows its heading, divider and text only when its value is non-empty. Dialog 3
     * starts the info fetch for pendingItem.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View labelView;
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Scrolling is posted so that it runs after layout of the new text.
                        ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollToPosition(this, sv));
                        }
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.getPlayerType().isLiveStream()) {
                    if (this.isDifferentFromLastHtml(item.getUri())) {
                        this.pendingItem = item;
                        AudioSourceListenerAlt listener = new AudioSourceListenerAlt(this, item);
                        HtmlFetchTask task = new HtmlFetchTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        this.loadTrackInfoLater(item, LoadResult.empty());
                    }
                } else {
                    this.pendingItem = item;
                    TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        this.trackInfoTask = task;

                        try {
                            AssetFileDescriptor assetFd = null;
                            String path = item.getUri();
                            String dir = this.playlist.getFolder();
                            // A non-empty playlist folder prefixes the asset path; e.g. folder a
                            // and uri b.mp3 open a/b.mp3.
                            if (dir != null && !"".equals(dir)) {
                                path = dir + "/" + path;
                            }

                            assetFd = this.getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]{assetFd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ApplyTrackInfo(this, item));
                            }
                        }
                    } else {
                        TrackInfoFetchTask task = new TrackInfoFetchTask(callback);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new TrackInfoErrorToast(this));
            }
        }

    }

    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes; any order other
     * than SEQUENTIAL checks shuffle on.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        if (modeItem != null) {
            SubMenu modeSubMenu = modeItem.getSubMenu();
            if (modeSubMenu != null) {
                MenuItem item = modeSubMenu.findItem(this.getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        modeItem = menu.findItem(R.id.repeat_mode);
        if (modeItem != null) {
            SubMenu modeSubMenu = modeItem.getSubMenu();
            if (modeSubMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int itemId;
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                }

                MenuItem item = modeSubMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs only for an expandable playlist, where the manager's last status picks the action.
     * EXPANDED expands again, and SAVED reloads the file with a one-day max age; other statuses do
     * nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityHooks.onRestart();
            CacheError plmError = Audio149207_PlaylistManager.readStatus(this);
            if (plmError == CacheError.EXPANDED) {
                this.expandPlaylist();
            } else if (plmError == CacheError.SAVED) {
                long maxAgeMillis = 86400000L;
                this.loadPlaylist(maxAgeMillis);
            }
        }

    }

    /**
     * Held until onResume applies it to the list view.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applied once and cleared, so later resumes keep the current scroll.
     */
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityHooks.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the pending info item when there is one, the info dialog's
     * scroll when it is showing, and the strings and flags that onCreate reads back.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        this.listState = this.getListView().onSaveInstanceState();

        savedInstanceState.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        savedInstanceState.putString("LastBad7Html", this.lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needsRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService with the START action unless it is bound or a bind is pending,
     * registers the three receivers once each, and refreshes the seek bar. The null checks keep a
     * receiver from being registered twice; onStop unregisters each one and nulls its field.
     */
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        this.getSupportActionBar();
        int desiredThemeId = this.themeId;
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        Intent msgIntent;
        if (!this.serviceBound && !this.bindingRequested) {
            this.bindingRequested = true;
            msgIntent = new Intent("net.mireria.freequran.audio.action.START", null, this, AudioService.class);
            msgIntent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
            this.bindService(msgIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if (this.audioServiceReceiver == null) {
            filter = new IntentFilter("net.mireria.freequran.broadcast.STATE_CHANGED");
            filter.addAction("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mireria.freequran.broadcast.POSITION_CHANGED");
            filter.addAction("net.mireria.freequran.broadcast.TRACK_CHANGED");
            filter.addAction("net.mireria.freequran.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio149207$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            filter = new IntentFilter("net.mireria.freequran.SetRingtoneService.RINGTONE_SET");
            filter.addAction("net.mireria.freequran.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio149207$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            filter = new IntentFilter("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mireria.freequran.Audio149207.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio149207$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        this.refreshSeekBar();
    }

    /**
     * Looks the seek bar up each time, since onStop clears it. It is enabled only while the
     * service holds this playlist. Then max and progress come from the service, a value of -1
     * shows 0:00, the periodic updater is posted after 1000 ms while playing, and the play and
     * pause buttons follow isPlaying. Otherwise the bar is disabled.
     */
    final void refreshSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is copied only when the view is not cached, e.g. after playTrack
                    // cleared it.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int trackTimeCentis = this.audioService.getPosition();
                    if (trackTimeCentis != -1) {
                        this.seekBar.setProgress(trackTimeCentis);
                        this.setTimeCurrent(TimeFormat.format(trackTimeCentis));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setTimeCurrent("0:00");
                    }

                    trackTimeCentis = this.audioService.getDuration();
                    if (trackTimeCentis != -1) {
                        this.setTimeTotal(TimeFormat.format(trackTimeCentis));
                    } else {
                        this.setTimeTotal("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.seekUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A new listener is set on each refresh.
                this.seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }

    }

    /**
     * Looks the view up on first use; stopProgressBlink needs this cached field before it acts.
     */
    final void setTimeCurrent(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }

    }

    /**
     * Reads the mode name stored by setRepeatMode, or OFF when none is stored. The playlist,
     * service and OFF fallbacks apply only when no preferences object is returned. valueOf throws
     * for a stored name that is not a mode.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeStr = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(modeStr);
        }

        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode, for the order stored by setPlaylistMode, defaulting to
     * SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = this.getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeStr = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            playOrder = PlayOrder.valueOf(modeStr);
        }

        if (playOrder == null) {
            if (this.playlist != null) {
                playOrder = this.playlist.getPlayOrder();
            } else if (this.audioService != null) {
                playOrder = this.audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Periodic timer around BlinkRunnable4. It is started when playback pauses and stopped when
     * playback plays, prepares or stops.
     */
    PeriodicTimer progressUpdater = new PeriodicTimer(new BlinkRunnable4(this));
    /**
     * Posted by refreshSeekBar one second after each refresh while playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable4(this);


    /**
     * Stores the first visible row and its top pixel offset for restoreListPosition, with an
     * offset of 0 when no row is laid out. With a playlist, it also stores the playback state name
     * and the current index.
     */
    private void saveListState() {
        int lastIndex = this.getListView().getFirstVisiblePosition();
        View listItem = this.getListView().getChildAt(0);
        int top = listItem == null ? 0 : listItem.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", lastIndex);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    PlaybackState playbackState = this.playlist.getPlaybackState();
                    edit.putString("playerState", playbackState.name());
                    int trackIndex = this.playlist.getCurrentIndex();
                    edit.putInt("currentTrack", trackIndex);
                }

                edit.commit();
            }
        }

    }

    /**
     * False when the service or the playlist is missing; otherwise the screen's playlist decides
     * through matches.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null ? this.playlist.matches(this.audioService.getPlaylist()) : false;
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds and unregisters every receiver. It then drops the cached views so they
     * are looked up afresh, and hides the spinner.
     */
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio149207_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }

        // A pending bind is unbound too, so the connection does not outlive the stop.
        if (this.serviceBound || this.bindingRequested) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindingRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * Needs mounted external storage and a valid playlist index. Live streams are refused, and the
     * phone ringtone type needs telephony while notification and alarm sounds do not. The work
     * goes to SetRingtoneService with the item, the playlist folder and the type; each failure
     * shows a toast.
     */
    private void setRingtoneFromTrack(int trackIndex, int ringtoneType) {
        String msg;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem track = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    track = this.playlist.getItem(trackIndex);
                }

                if (track != null) {
                    if (track.getPlayerType().isLiveStream()) {
                        msg = this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getTypeLabel(ringtoneType)});
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (this.hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_ITEM", track);
                        serviceIntent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        serviceIntent.putExtra("net.mireria.freequran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(serviceIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            msg = this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getTypeLabel(ringtoneType)});
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Label for the three RingtoneManager types offered in the context menu; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int ringtoneType) {
        String typeLabel = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeLabel;
    }

    // Static entry points used by the receivers and helper classes of this screen.

    static String formatTime(int timeCentis) {
        return TimeFormat.format(timeCentis);
    }

    static void restoreList(Audio149207 activity, ListView listView) {
        activity.restoreListPosition(listView);
    }

    // Fills the track info fields from stream metadata, or from the item alone when none was found.
    static void applyStreamInfo(Audio149207 activity, AudioItem item, LoadResult result) {
        // LoadResult.empty() is compared by reference, so only that instance or null selects the
        // item-only branch.
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A song title follows the item title after a blank line; e.g. item X and song Y give
            // X, two line separators, then Y.
            if (result.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Stream section: online when the status is non-zero, then current and unique
            // listeners, peak, max and bitrate, one per line.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(result.getPeakListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(result.getMaxListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                    Integer.valueOf(result.getBitrate()))).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Streams carry no artist, album or year here, so onPrepareDialog hides those sections.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and a file exists at the
     * path the service gives.
     */
    static boolean isCached(Audio149207 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0 && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    static void postTrackInfo(Audio149207 activity, AudioItem item, LoadResult result) {
        activity.loadTrackInfoLater(item, result);
    }

    // Hands a freshly loaded playlist to the audio service, keeping the service's current track selected.
    static void attachPlaylist(Audio149207 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // Without a service playlist, the new one is handed over as is.
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service holds another list that matches the new playlist, the current
                // index is copied from it. If that slot does not hold the service's current item,
                // the item is searched in the new playlist, then its uri, and a result of -1
                // leaves the selection unchanged. A service list matching neither returns without
                // handing anything over.
                if (!servicePlaylist.matches(activity.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
                        AudioItem currentTrack = activity.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = playlist.indexOf(currentTrack);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's playback state.
                playlist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    static void updatePlayPause(Audio149207 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    static boolean isLoggingEnabled() {
        return false;
    }

    static boolean isNewHtml(Audio149207 activity, String html) {
        return activity.isDifferentFromLastHtml(html);
    }

    static int resetTrackInfoScroll(Audio149207 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isAutoPlay() {
        return false;
    }

    static AudioItem clearPendingItem(Audio149207 activity) {
        activity.pendingItem = null;
        return null;
    }

    static TrackInfoLoader clearTrackInfoTask(Audio149207 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Acts only once the elapsed time view has been looked up; it stops the timer and leaves the
     * time visible.
     */
    static void stopProgressBlink(Audio149207 activity) {
        if (activity.progressUpdater != null && activity.currentTimeView != null) {
            activity.progressUpdater.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the seek bar if it is not cached, then resets it and the elapsed time to 0:00.
     */
    static void resetSeekBar(Audio149207 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeCurrent("0:00");
    }

    static void startProgressBlink(Audio149207 activity) {
        if (activity.progressUpdater != null) {
            activity.progressUpdater.start();
        }
    }

    /**
     * Redraws both indicators from the stored modes.
     */
    static void updateModeIndicators(Audio149207 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio149207 activity) {
        activity.playTrack(0);
    }

    static boolean clearSelectionPending(Audio149207 activity) {
        activity.selectionPending = false;
        return false;
    }

    static AudioCache clearAudioCache(Audio149207 activity) {
        activity.audioCache = null;
        return null;
    }
}
