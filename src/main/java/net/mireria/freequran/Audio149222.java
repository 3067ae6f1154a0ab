/*
 * A list screen for one fixed playlist. It binds to AudioService for playback and sends intents to
 * Audio149222_PlaylistManager and AudioCacheService. The playlist is either built at once from
 * string-array resources or, when expandable, loaded from a cached JSON file or expanded by the
 * manager, whose answers arrive in PlaylistManagerReceiver. onStart binds the service and
 * registers three receivers and onStop undoes both, so broadcast-driven updates only arrive in
 * between. Commands reach the service only when its playlist matches the shown one; otherwise most
 * of them act on the local playlist. Repeat mode and play order persist in shared preferences.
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

/** Shows the playlist and sends playback commands to the {@link AudioService}.
  */
public class Audio149222 extends SherlockListActivity implements View.OnClickListener
{
	/** true if currently displaying track info popup window. */
	boolean showingTrackInfo;
	
	/** The item for which we are currently getting track info. */
	AudioItem trackInfoItem;
	
	/** Track info task in progress. */
	TrackInfoLoader trackInfoTask;

	// Context menu groups.
	private static final int RINGTONE_MENU_ID = 1;
	/**
	 * Each constant is a context menu group id. The item id slot carries the list row instead, so
	 * these ids must stay distinct from each other; onContextItemSelected dispatches on them.
	 */
	private static final int NOTIFICATION_SOUND_MENU_ID = 2;
	private static final int ALARM_SOUND_MENU_ID = 3;
	private static final int SHARE_MENU_ID = 4;
	private static final int TRACK_INFO_CONTEXT_MENU_ID = 6;
	private static final int DOWNLOAD_AND_PLAY_MENU_ID = 11;
	private static final int DOWNLOAD_MENU_ID = 12;
	private static final int CANCEL_DOWNLOAD_MENU_ID = 13;
	private static final int PLAY_TRACK_MENU_ID = 14;
	private static final int START_TRACK_MENU_ID = 15;
	private static final int PAUSE_MENU_ID = 16;
	private static final int STOP_MENU_ID = 17;
	private static final int RESET_POSITION_MENU_ID = 18;
	private static final int DELETE_MENU_ID = 19;

	// Dialogs.
	private static final int DIALOG_ID_ABOUT = 0;
	/**
	 * Managed dialog ids for showDialog. onCreateDialog builds each dialog once and
	 * onPrepareDialog refills it every time it is shown.
	 */
	private static final int DIALOG_ID_TRACK_INFO = 2;
	private static final int DIALOG_ID_PENDING_FETCH_TRACK_INFO = 3;
	
	/** Html that was found unusable; it is not loaded again.
	  */
	volatile String lastBadHtml;

	/**
	 * Inflated in onCreateDialog and kept so onPrepareDialog and onSaveInstanceState can reach its
	 * fields. It stays null until the track info dialog has been created once.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info text. It is written in onSaveInstanceState only while the
	 * dialog is showing, and read back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The track info fields are filled by applyStreamInfo and the track info listeners. Null or
	 * empty values hide the matching heading, divider and text in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	private static boolean debugFlag = true;
	
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private LoaderTask trackInfoLoader;

	/** Offset of the list positions within the playlist. */
	private int listOffset;

	/** The playlist to show, including position (current entry index).
	  */
	Playlist playlist;
	
	/** Track duration display. */
	SeekBar seekBar;
	
	/** Display for current time position in track. */
	TextView currentTimeView;
	private TextView totalTimeView;
	
	/** Display for title of current track. */
	private TextView trackTitleView;
	
	AudioCache loadTask;
	
	/** File caching service. */
	AudioCacheService cacheService;
	
	/** Status text shown as track title. */
	String statusText;

	/**
	 * -1 means not read yet; onCreate reads the theme id once.
	 */
	int themeId = -1;
	
	/** Current type of media player. */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * A single Toast reused by showToast, so a quick run of mode changes replaces the shown text
	 * instead of queueing several toasts.
	 */
	private Toast toast = null;
	
	/** Receives PlaylistManager broadcasts. */
	private Audio149222$PlaylistManagerReceiver playlistManagerReceiver;
	
	/** Playback service for playing audio files and streams. */
	AudioService audioService;
	/**
	 * Non-null exactly while registered. onStart creates and registers it, and onStop unregisters
	 * it and sets it back to null.
	 */
	private Audio149222$AudioServiceReceiver audioServiceReceiver;
	
	/** Receives SetRingtoneService broadcasts. */
	private Audio149222$SetRingtoneReceiver setRingtoneReceiver;
	
	/** Whether the audio connection is ready. */
	boolean playerReady;
	/**
	 * serviceBinding marks a bindService call whose connection hasn't been reported yet. onStart
	 * binds only when both flags are false, and onStop unbinds when either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	private static HomeUpPolicy actionBarHelper = new HomeUpPolicy();

	/**
	 * playlistExpandable says the playlist comes through the manager; it gates saving in onStop
	 * and reloading in onRestart. needRefreshAction keeps the refresh item in the options menu.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
		
	// Whether to display various sound items.
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
    /**
     * shareMenuEnabled controls the action bar share provider; shareEnabled controls the share
     * entry in the row context menu.
     */
    private boolean shareMenuEnabled = true;

	/** Blink phase of the current time: true shows it on the next toggle.
	  */
	boolean showTimeNext = false;

	/**
	 * Created on the thread that builds the activity, so runnables posted here, including the
	 * track info results, run on that thread.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	// Connection to the AudioService.
	private ServiceConnection playerConnection = new SecondaryServiceConnection(this);
	// Connection to the AudioCacheService.
	private ServiceConnection cacheConnection = new SecondaryCacheServiceConnection(this);

	/**
	 * Started and stopped from the receiver callbacks through startTimeBlink and stopTimeBlink.
	 */
	PeriodicTimer blinkTimer = new PeriodicTimer(new SecondaryToggleVisibilityTask(this));

	/** A Runnable message target to update {@link #seekBar} progress bar. */
	Runnable progressUpdater = new SecondaryProgressUpdateTask(this);

	/**
	 * List scroll state read in onRestoreInstanceState. onResume applies it once and then clears
	 * it.
	 */
	private Parcelable listState;

	/** Start at current playlist position on entering the screen. */
	boolean restoreSelectionPending;
		
	private boolean retainingConfig;
	/**
	 * refreshMenuItem exists only while the options menu holds the refresh item. progressPending
	 * remembers a spinner request made before that, so onCreateOptionsMenu can show the spinner
	 * once the item exists.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;

	/** Creates a readable string similar to "Listening to track title (artist, album, year)".
	 *
	 * @param item to get title from
	 * @return a readable and fully-formed string ready to display
	 */
	private String buildTrackTitle(AudioItem item)
	{
		// Example: title "Track 1", artist "Reader", no album, year "2010" gives "Track 1 (Reader,
		// 2010)", which is then passed to the listening_to format. A showsUri item also gets " "
		// plus its URI appended.
		String findTrackTitle = "";
		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				findTrackTitle = title;
				// Parentheses appear only when at least one of artist, album or year is non-empty.
				// The parts always follow that order, joined by ", ".
				if (hasArtist || hasAlbum || hasYear)
				{
					findTrackTitle += " (";
					if (hasArtist) {
						findTrackTitle += artist;
						if (hasAlbum) {
							findTrackTitle += ", " + album;
						}
						if (hasYear) {
							findTrackTitle += ", " + year;
						}
					} else if (hasAlbum) {
						findTrackTitle += album;
						if (hasYear) {
							findTrackTitle += ", " + year;
						}
					} else if (hasYear) {
						findTrackTitle += year;
					}
					findTrackTitle += ")";
				}
				if (item.showsUri()) {
					if (findTrackTitle.length() > 0) {
						findTrackTitle += " ";
					}
					findTrackTitle += item.getUri();
				}
			} else if (
					(title = item.getUri()) != null && 
					title.length() > 0)
			{
				// No title.
				findTrackTitle = item.getUri();
			}
		}
		return getString(R.string.listening_to, findTrackTitle);
	}

	/** Starts SetRingtoneService to set an audio item as ringtone, notification sound or alarm sound.
	  *
	  * @param pos position within playlist
	  * @param ringtoneType RingtoneManager type
	  */
	private void setAsSound( int pos, int ringtoneType )
	{
		// The checks run in a fixed order: storage mounted, playlist present, item found, not a
		// live stream, phone present for ringtones. Each failure shows a long toast instead of
		// starting the service.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			if (playlist != null) {
				// An out-of-range position gives a null item and the could-not-get-item toast
				// rather than an exception.
				AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
				if (item != null)
				{
					if (item.getPlayerType().isLiveStream())
					{
						Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					}
					else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE ) 
					{
						// The service gets the item, the playlist folder and the RingtoneManager
						// type. Its result comes back as a broadcast to SetRingtoneReceiver.
						Intent intent = new Intent(Audio149222.this, SetRingtoneService.class);
						intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("net.mireria.freequran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
					else
					{
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}

	/** Attempts to load the playlist from cache.
	 *
	 * @param millis maximum age of the cached playlist
	 */
	private void loadPlaylist(long millis)
	{
		// The answer is asynchronous: PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reaches
		// PlaylistManagerReceiver. Callers pass 86400000 ms, which is 24 hours, or 0 when onCreate
		// restores track info.
		Intent setupPlaylistIntent = new Intent("net.mireria.freequran.Audio149222.PlaylistManager.action.LOAD", null, this, Audio149222_PlaylistManager.class);
		setupPlaylistIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149222_playlist.json");
		setupPlaylistIntent.putExtra("net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS", millis);
		startService(setupPlaylistIntent);
	}

	/** Reloads the data in the ListView to show whatever {@link #playlist} is pointing to.
	 *
	 * @param listView the widget to fill; if null then nothing happens
	 */
	private void updateList(ListView listView)
	{
		if (listView != null) {
			// The first call creates the adapter. Later calls swap the playlist into the existing
			// adapter, so the list keeps one adapter object.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, 
						playlist,
						R.layout.audio_list_row_audio149222));
			}
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position that saveListState wrote to the activity's private
			// preferences. With nothing saved, both default to 0, which scrolls to the top.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null)
			{
				int listIndex = settings.getInt("listIndex", 0);
				int topOffset = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, topOffset);
			}
			
			// Restart playing from the first track if needed.
			if (restoreSelectionPending && playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if ((audioService.isActive() || audioService.isPreparing()) && ! samePlaylist)
				{
					playTrack(0);
				}
				restoreSelectionPending = false;
			}
		}
	}

	/** Converts a RingtoneManager type into a string.
	  *
	  * @param type RingtoneManager constant: one of TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM
	  * @return the type name to display to the user
	  */
	private String getSoundTypeName(int type)
	{
		String out = null;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				out = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				out = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				out = getString(R.string.alarm_sound);
				break;
		}
		// Any type other than the three RingtoneManager constants throws IllegalArgumentException.
		// setAsSound is only called with those three.
		if (out == null)
		{
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return out;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The play controls are inflated from a stub. With NO_ID as the inflated id, the inflated
		// root keeps the id from its own layout.
		ViewStub vsPlayControls = (ViewStub)findViewById(R.id.music_controls);
		if (vsPlayControls != null)
		{
			vsPlayControls.setLayoutResource(R.layout.music_controls);
			vsPlayControls.setInflatedId(View.NO_ID);
			View view = vsPlayControls.inflate();
			if (view == null) {
				vsPlayControls.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView)view.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// parseColor throws IllegalArgumentException on an unparsable string; the
						// catch keeps the layout's color.
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color.
					}
				}
			}
		}
		// The buttons may already be cached. updatePlayPauseButtons repeats the same lookups
		// because these fields can still be null when it runs.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeId == -1)
		{
			themeId = ActivityHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			ActivityHelper.setHomeAsUp(actionBar, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			int themeIdLocal = themeId;
		}

		// Configure list.
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		// Load background image.
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BackgroundImageLoader.load(
					backgroundImage, getResources(), R.drawable.audio149222_background_image);
		}

		// Highlight background.
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Restore state, then load or build the playlist.
		boolean needToLoad = false;
		// A non-null GettingTrackInfo item means a track info fetch was under way before
		// recreation. needToLoad then makes the cache load below use a maximum age of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
				needToLoad = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if ( statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		restoreSelectionPending = false;
		// Two paths. An expandable playlist is loaded asynchronously from the manager's cache;
		// otherwise the playlist is built at once from the resource arrays and shown.
		if ( ! Audio149222_PlaylistManager.isLoadingOrExpanding(this)) 
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio149222_track_types, R.array.Audio149222_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				long cacheMaxAge = needToLoad || showingTrackInfo ? 0 : 86400000; // 24 hours == 86400000 mSec
				loadPlaylist(cacheMaxAge);
			}
			else
			{
				// The non-expandable playlist is built from the file, title, description and type
				// arrays with the saved play order and repeat mode, then shown at once.
				playlist = new PlaylistExpander(this).setPath("Audio149222/playlist_614608_584610_149222")
					.setTracks(
						this,
						R.array.Audio149222_track_files,
						R.array.Audio149222_track_titles,
						R.array.Audio149222_track_descriptions,
						R.array.Audio149222_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateList(listView);
			}
		}
		else
		{
			// Not safe to reload playlist,
			// because we are in the middle of loading or expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio149222_track_types, R.array.Audio149222_track_files);
				needRefreshAction = playlistExpandable;
			}
			// If the options menu doesn't exist yet, showRefreshProgress only sets
			// progressPending, and the spinner appears when the menu is created.
			if (Audio149222_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		AnalyticsHelper.start(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// info.position is the list row, and adding listOffset gives the playlist index. The menu
		// items store the raw row as their id, and onContextItemSelected adds listOffset again.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem selectedAudioItem = playlist.getItem(position);
			if (selectedAudioItem != null)
			{
				menu.setHeaderTitle(selectedAudioItem.getTitle());
				// The track info entry appears only when the item exists. The sound and share
				// entries depend only on the enabled flags, plus a phone for the ringtone entry.
				menu.add(TRACK_INFO_CONTEXT_MENU_ID, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled)
			{
				// A ringtone needs a phone.
				if (hasPhoneService())
				{
					menu.add(RINGTONE_MENU_ID, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled)
			{
				menu.add(NOTIFICATION_SOUND_MENU_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(ALARM_SOUND_MENU_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(SHARE_MENU_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
			case DIALOG_ID_ABOUT:
			{
				dialog = AboutDialogs.create(this);
			}
			break;
			case DIALOG_ID_TRACK_INFO:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog can fill the fields and
				// onSaveInstanceState can read the scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new SecondaryTrackInfoOkListener(this) )
					.setOnCancelListener( new SecondaryTrackInfoCancelListener(this) );
				dialog = builder.create();
			}
			break;
			case DIALOG_ID_PENDING_FETCH_TRACK_INFO:
			{
				// The fetch itself starts in onPrepareDialog for this id, not here, because this
				// method runs only the first time the dialog is shown.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener( new SecondaryFetchCancelListener(this) );
			}
			break;
			default:
			{
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater optionsMenuInflater = getSupportMenuInflater();
		optionsMenuInflater.inflate(R.menu.audio_list_options_menu, menu);

		// Add sharing intent if enabled.
        if (shareMenuEnabled)
        {
			// The share intent is built from the playback state at menu creation time, and share
			// history goes to the named file.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
			    ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
			    if (actionProvider != null)
			    {
			        actionProvider.setShareHistoryFileName("share_history.xml");
			        actionProvider.setShareIntent(createShareIntent());
			    }
			}
		}
        else
        {
            menu.removeItem(R.id.share);
        }

		// The default menu is appended after the audio menu, so its items follow the audio items.
		optionsMenuInflater.inflate(R.menu.default_options_menu, menu);
		// Only with needRefreshAction is the refresh item kept and cached. A spinner requested
		// earlier through progressPending is applied now that the item exists.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService savedMusicService = audioService;
		// Cancels a running track info task and drops the references to the item and the service.
		// Unbinding already happened in onStop.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		// Release ImageView memory.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The row position is shifted by listOffset into a playlist index, and negative indexes
		// are ignored.
		int trackIndex = position;
		trackIndex += listOffset;
			if ( trackIndex >= 0) {
				playTrack(trackIndex);
			}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean completed = false;

		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				completed = true;
				break;
			case R.id.refresh:
				// The list position is saved first, so the list returns to the same spot when the
				// expanded playlist is shown.
				saveListState();
				expandPlaylist();
				completed = true;
				break;
			case R.id.share:
			    startActivity(createShareIntent());
		    	completed = true;
		    	break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat mode items count as handled only when a playlist exists; otherwise
				// the item goes on to ActivityHelper and the superclass.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					completed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					completed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					completed = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				completed = true;
			break;
		}

		// Items this method handled stop here; others go to ActivityHelper first and then the
		// superclass.
		return completed || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{		
		ActivityHooks.onPause(this);
		super.onPause();
		// The list position is written on every pause, so updateList can restore it the next time
		// the playlist is shown.
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Update all track info fields.
		ScrollView scrollView;
		if (id == DIALOG_ID_TRACK_INFO)
		{
			// Fields are filled only while showingTrackInfo is set and the view exists.
			if (showingTrackInfo && trackInfoView != null) {
				View headingView;
				View lineView;
				TextView textView;
				
				// Title.
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}	
				}

				// Artist.
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// The same rule holds for artist, album, year, shoutcast and description: a
				// non-empty value shows the heading, divider and text, and a null or empty value
				// hides all three.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Album.
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Year.
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Shoutcast.
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Description.
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the scroll happens after the scroll
							// view has laid out the new text.
							scrollView.post(new ScrollDescriptionRunnable(this,scrollView));
						}
					}
				}
				else
				{
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_ID_PENDING_FETCH_TRACK_INFO)
		{
			// The loader depends on the item. A live stream fetches its page HTML, an asset is
			// read through MetadataTask from an asset file descriptor, and anything else goes to
			// TrackInfoFetchTask with its URI. Each result returns through a listener bound to
			// this item.
			AudioItem item = trackInfoItem;
			
			// Start track info task.
			if (item != null) {
				if (item.getPlayerType().isLiveStream()) {
					// Get the html of the stream's page, unless it was found unusable before.
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item; // set before executing task
						SecondaryItemLoadListener htmlListener = new SecondaryItemLoadListener(this, item);
						HtmlFetchTask htmlTask = new HtmlFetchTask(htmlListener);
						trackInfoTask = htmlTask;
						htmlTask.execute(item.getUri());
					} else {
						// A URI already recorded as bad gets an empty result right away.
						// applyStreamInfo then shows only the item's title and description.
						postTrackInfo(item, LoadResult.empty());
					}
				} else {
					// The object that handles track info when it arrives.
					trackInfoItem = item; // set before executing task
					SecondaryTrackInfoListener trackInfoListener = new SecondaryTrackInfoListener(this, item);
					
					if (item.isAsset()) {
						// Track info for a file in the assets.
						MetadataTask metadataTask = new MetadataTask(trackInfoListener);
						trackInfoTask = metadataTask;
						try {
							// With a folder, the asset path becomes folder + "/" + URI; for
							// example folder "music" and URI "t1.mp3" give "music/t1.mp3". A null
							// or empty folder uses the URI as is.
							String filePath = item.getUri();
							String resourcesDirectory = playlist.getFolder();
							if (resourcesDirectory != null && !"".equals(resourcesDirectory)) {
								filePath = resourcesDirectory + "/" + filePath;
							}
							AssetFileDescriptor afd = getAssets().openFd(filePath);
							metadataTask.execute(afd);
						} catch (IOException e) {
							// When the asset can't be opened, the task state is cleared and
							// SecondaryShowTrackInfoTask is posted with the item, so the dialog
							// flow goes on without metadata.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								Runnable runnable = new SecondaryShowTrackInfoTask(this, item); 
								handler.post(runnable);
							}
						}
					} else {
						TrackInfoFetchTask fetchTask = new TrackInfoFetchTask(trackInfoListener);
						trackInfoTask = fetchTask;
						fetchTask.execute(item.getUri());
					}
				}
			} else {
				// Without an item, NoItemRunnable is posted instead of starting a task.
				if (handler != null) {
					Runnable runnable = new NoItemRunnable(this);
					handler.post(runnable);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Mark currently checked shuffleMode in shuffleMode menu.
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenu != null) {
			SubMenu shuffleModeSubMenu = shuffleModeMenu.getSubMenu();
			if (shuffleModeSubMenu != null) {
				// Every play order other than SEQUENTIAL checks the shuffle-on item.
				int subItemId = getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem subItem = shuffleModeSubMenu.findItem(subItemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		// Mark currently checked repeatMode in repeatMode menu.
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
			if (repeatModeSubMenu != null) {
				int subItemId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				// Any mode other than ONE_TRACK or ALL_TRACKS checks the off item.
				switch (repeatMode) {
				case OFF:
				default:
					subItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					subItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					subItemId = R.id.repeat_mode_all;
					break;
				}
				MenuItem subItem = repeatModeSubMenu.findItem(subItemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only manager-backed playlists react to a restart. An EXPANDED status expands again,
		// SAVED reloads the cache with a 24-hour limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			CacheError status = Audio149222_PlaylistManager.readStatus(this);
			if ( status == CacheError.EXPANDED) {
				expandPlaylist();
			} else if ( status == CacheError.SAVED ) {
				long cacheMaxAge = 86400000; // 24 hours == 86400000 mSec
				loadPlaylist(cacheMaxAge);
			}
		}		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it after the list has its adapter again.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// The list state goes both into the field and into the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// Saving the pending item makes onCreate reload with a zero cache age after recreation.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		// This key must match the one onCreate reads.
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the view only while the dialog is showing; otherwise the
		// last stored offset is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);

		getSupportActionBar();
		int themeIdLocal = themeId;
		// The player type is read from preferences on each start.
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds with the START action and player type 0. The flags stop a second bind while the
		// first is still pending.
		if ( ! serviceBound && ! serviceBinding) {
			serviceBinding = true;
			Intent serviceStart = new Intent("net.mireria.freequran.audio.action.START", null, this, AudioService.class);
			serviceStart.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
			bindService(serviceStart, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered once per start and matched to its unregister in onStop.
		// Every filter adds CATEGORY_DEFAULT.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mireria.freequran.broadcast.STATE_CHANGED");
			filter.addAction("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mireria.freequran.broadcast.POSITION_CHANGED");
			filter.addAction("net.mireria.freequran.broadcast.TRACK_CHANGED");
			filter.addAction("net.mireria.freequran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio149222$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mireria.freequran.SetRingtoneService.RINGTONE_SET");
			filter.addAction("net.mireria.freequran.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio149222$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mireria.freequran.Audio149222.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("net.mireria.freequran.Audio149222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mireria.freequran.Audio149222.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mireria.freequran.Audio149222.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("net.mireria.freequran.Audio149222.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio149222$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// If the service isn't bound yet, this leaves the seek bar disabled until playback state
		// is refreshed later.
		refreshSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && ! Audio149222_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		// Unbinding clears both flags, even when a bind was still pending.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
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
		// Dropping these views makes setTrackTitle and refreshSeekBar look them up again after the
		// next start.
		trackTitleView = null;
		seekBar = null;
		// Clears any spinner or pending spinner request, so none carries over to the next start.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		// Nothing to do when the user leaves.
	}

	/** Saves first visible position and top offset of the ListView,
	  * so in case we return to the screen, we can put the item back to
	  * its previous on-screen position.
	  */
	private void saveListState()
	{
		int bundleListPosition_firstVisiblePosition = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		// An empty list has no first child, so the saved offset is 0.
		int bundleListPosition_topOffset = topView == null ? 0 : topView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", bundleListPosition_firstVisiblePosition);
				editor.putInt("listTop", bundleListPosition_topOffset);
				if (playlist != null) {
					// The playlist's playback state name and current index are stored next to the
					// scroll position. commit writes them synchronously.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/** Indicates whether the service is using the shown playlist.
	  *
	  * @return true if the service's playlist matches {@link #playlist}
	  */
	final boolean isPlayingPlaylist()
	{
		// False when no service is bound or no playlist is shown; otherwise playlist matching
		// decides.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/** Checks whether the device has a phone.
	  *
	  * @return true if the telephony service is missing or the phone type is not none
	  */
	private boolean hasPhoneService()
	{
		TelephonyManager tmanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tmanager != null)
		{
			int phoneType = tmanager.getPhoneType();
			return phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		// A device without a TelephonyManager counts as having a phone.
		return true;
	}

	private Intent createShareIntent()
	{
        String findTrackTitle = "";
        // The service's now-playing text comes first, with the no-track text treated as no title,
        // and the item's URI is added for showsUri items. Without a track, the playlist's current
        // item is used through buildTrackTitle. If everything is empty, the theme name is used.
        if (audioService != null && audioService.hasTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(this.getString(R.string.no_track)))
            {
                findTrackTitle = this.getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri())
            {
                if (findTrackTitle.length() > 0)
                {
                    findTrackTitle += " ";
                }
                findTrackTitle += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            findTrackTitle = buildTrackTitle(playlist.getCurrentItem());
        }
        if (findTrackTitle.length() == 0)
        {
            // If missing title, then use the theme name.
            findTrackTitle = getString(R.string.listening_to,
                    ActivityHelper.getThemeName(this, themeId));
        }
        // A plain text ACTION_SEND intent carrying only the built sentence.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, findTrackTitle);
        return intent;
	}

	/** Shows a spinner in the action bar.
	  */
	private void showRefreshProgress()
	{
		// The spinner replaces the refresh icon as an action view. Without the menu item, only the
		// request is remembered.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	/** Sets the play order for the playlist and the service's playlist.
	  *
	  * @param playOrder PlayOrder.SHUFFLE or PlayOrder.SEQUENTIAL
	  * @param msg to show in Toast
	  */
	private void setShuffleMode( PlayOrder playOrder, String msg)
	{
		if (playlist != null)
		{
			// Playlist.
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		// The service's playlist may be the same object as the local one or a different one. Both
		// get the new order.
		Playlist savedPlaylist = null;
		if (audioService != null)
		{
			savedPlaylist = audioService.getPlaylist();
		}
		if (savedPlaylist != null) {
			// Service.
			savedPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE && (playlist == null || ! savedPlaylist.hasSameOrderAs(playlist)))
			{
				// Shuffle saved playlist, too, if it is not the one shuffled above.
				savedPlaylist.shuffle();
			}
		}

		// The indicator and the PLAYLIST_MODE preference are written even when neither playlist
		// exists, so getPlaylistMode returns the new order.
		updateShuffleIndicator(playOrder);

		// Save current play order for future instantiations.
		SharedPreferences settings = getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		// The options menu passes null and gets no toast; the indicator box passes a message and
		// shows it.
		if (msg != null && msg.length() > 0)
		{
			showToast(msg);
		}
	}

	/** Turns the shuffle indicator on or off
	  *
	  * @param playOrder how the shuffle indicator should appear
	  */
	private void updateShuffleIndicator(PlayOrder playOrder)
	{
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null)
		{
			switch (playOrder)
			{
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					// Falls back to the off image for any other order.
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/** Turns the repeat mode indicator off, on single track, or on all tracks.
	  *
	  * @param repeatMode the mode to show
	  */
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null)
		{
			switch (repeatMode)
			{
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/** Changes the repeat mode to off, single track, or all tracks.
	  *
	  * @param repeatMode the new mode
	  * @param msg  toast message
	  */
	private void setRepeatMode( RepeatMode repeatMode, String msg)
	{
		// The service and the local playlist each get the mode. The REPEAT_MODE preference below
		// is what getRepeatMode reads back.
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		// Show repeat mode.
		updateRepeatIndicator(repeatMode);

		// Save current repeat mode for future instantiations.
		SharedPreferences settings = getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		// Show toast if we have one.
		if (msg != null && msg.length() > 0)
		{
			showToast(msg);
		}
	}

	/** Reads the saved repeat mode, else the playlist's or the service's.
	  */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// Preferences default to OFF when nothing is stored. A stored name that isn't a
			// RepeatMode constant makes valueOf throw.
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	/** Reads the saved play order, else the playlist's or the service's.
	  */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder playOrder = null;
		SharedPreferences settings = getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// Preferences default to SEQUENTIAL when nothing is stored. A stored name that isn't a
			// PlayOrder constant makes valueOf throw.
			playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

	/** A pending progress indicator can be cancelled by a call to this function.
	  */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			// A null action view brings back the normal refresh icon.
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	private void updatePlayPauseButtons(boolean playing)
	{
		// Exactly one of the two buttons is visible. Pause shows only while playing and while the
		// service holds this playlist.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	/** Sets up the seekBar from the service's current track.
	  */
	final void refreshSeekBar()
	{
		// Looked up on every call, since onStop sets the field to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// Without a service, or while the service plays another playlist, the bar is disabled
			// and the times stay as they are.
			if (audioService == null || ! isPlayingPlaylist())
			{
				// The service is not bound yet or is using another playlist.
				seekBar.setEnabled(false);
			}
			else
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack() )
				{
					seekBar.setMax(audioService.getDuration());
					// After playTrack sets trackTitleView to null, this is where the title is
					// taken from the service.
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int newDisplayedPosition = audioService.getPosition();
					// A position of -1 means the service has none yet, so the bar and the time
					// show zero.
					if (newDisplayedPosition != -1) {
						seekBar.setProgress(newDisplayedPosition);
						setCurrentTimeText(TimeFormat.format(newDisplayedPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int trackLength = audioService.getDuration();
					if (trackLength != -1)
					{
						setTotalTimeText(TimeFormat.format(trackLength));
					} else
					{
						setTotalTimeText("0:00");
					}
					
					// The progress updater is scheduled only while playing, one second later.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Attach user adjusted progress change handler to the seekBar.
				seekBar.setOnSeekBarChangeListener( new SeekBarListener5(this) );
				
				// The buttons follow the service's playing flag each time the bar is refreshed.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/** Asks the PlaylistManager to save the current playlist.
	  */
	final void savePlaylist()
	{
			Intent intent = new Intent("net.mireria.freequran.Audio149222.PlaylistManager.action.SAVE", null, this, Audio149222_PlaylistManager.class);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149222_playlist.json");
			// The manager's shared current playlist must be set before the service starts, because
			// the SAVE action saves that object.
			Audio149222_PlaylistManager.setCurrentPlaylist(playlist);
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
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				// Play pushes the shown playlist to the service and starts at its current index,
				// or at 0 when there is no playlist.
				if (audioService != null ) {
					// Let the user change the playlist, then adjust playback accordingly.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", trackIndex);

					intent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				// When the service holds this playlist, the service moves to the previous track;
				// otherwise only the local cursor moves and the rows redraw.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
					if (playlistAdapter != null) playlistAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
					if (playlistAdapter != null) playlistAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Toggles between SEQUENTIAL and SHUFFLE; any order other than SEQUENTIAL turns
				// shuffle off.
				PlayOrder indicatedPlayOrder = getPlaylistMode();
				if (indicatedPlayOrder == PlayOrder.SEQUENTIAL)
				{
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				RepeatMode indicatedRepeatMode = getRepeatMode();
				// Cycles the mode: OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// for each step.
				switch (indicatedRepeatMode)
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
					default:
						break;
				}
				break;
			}
		}
	}

	/** Receives context menu selection for item in ListView.
	 *
	 * @param item is one of the context menu items
	 * @return true if the context menu item was handled by Audio149222
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		int menuPos = item.getItemId();
		// An item id of -1 is left to the superclass. Other ids are list rows, which are shifted
		// by listOffset into playlist indexes.
		if (menuPos != -1)
		{
			int realPos = listOffset + menuPos;
			int groupId = item.getGroupId();
			switch (groupId)
			{
				case RINGTONE_MENU_ID:
					// The enabled flags are checked again here, so a disabled sound type does
					// nothing even if its entry is selected.
					if (ringtoneEnabled) {
						setAsSound(realPos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case NOTIFICATION_SOUND_MENU_ID:
					if (notificationEnabled) {
						setAsSound(realPos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case ALARM_SOUND_MENU_ID:
					if (alarmEnabled) {
						setAsSound(realPos, RingtoneManager.TYPE_ALARM);
					}
					break;
				case SHARE_MENU_ID:
					if (shareEnabled) {
				        // The share text for the selected item falls back to the theme name. The
				        // activity starts only when an intent was built.
				        Intent intent = null;
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(realPos);
							if (selectedItem != null)
							{
						        String findTrackTitle = buildTrackTitle(selectedItem);
						        if (findTrackTitle.length() == 0)
						        {
						            // If missing title, then use the theme name.
						        	findTrackTitle = getString(R.string.listening_to,
						                    ActivityHelper.getThemeName(this, themeId));
						        }
						        intent = new Intent(Intent.ACTION_SEND);
						        intent.setType("text/plain");
						        intent.putExtra(Intent.EXTRA_TEXT, findTrackTitle);
						    }
							else
							{
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
				        if (intent != null)
				        {
				    	    startActivity(intent);
				        }
					}
			    	break;
				case TRACK_INFO_CONTEXT_MENU_ID:
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(realPos);
						if (selectedItem != null)
						{
							// showDialog runs onPrepareDialog, which starts the fetch for
							// trackInfoItem; the field must be set first.
							trackInfoItem = selectedItem;
							showDialog(DIALOG_ID_PENDING_FETCH_TRACK_INFO);
						}
					}
					break;
			case DOWNLOAD_AND_PLAY_MENU_ID:
				if (playlist != null)
				{
					AudioItem theItem = playlist.getItem(realPos);
					// Only cacheable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise an intent carries the URI and the autoplay flag.
					if (theItem != null && theItem.isCacheable() && ! theItem.getPlayerType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(theItem.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("net.mireria.freequran.extra.FROM_URI", theItem.getUri());
							intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", true);
			        		startService(intent);
			        	}
					}
				}
				break;
			case DOWNLOAD_MENU_ID:
				if (playlist != null) {
					AudioItem theItem = playlist.getItem(realPos);
					if (theItem != null && theItem.isCacheable() && ! theItem.getPlayerType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(theItem.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("net.mireria.freequran.extra.FROM_URI", theItem.getUri());
							intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", false);
			        		startService(intent);
			        	}
					}
				}
				break;
			case CANCEL_DOWNLOAD_MENU_ID:
				if (playlist != null && cacheService != null ) {
					AudioItem theItem = playlist.getItem(realPos);
					if (theItem != null) {
						cacheService.cancelDownload(theItem.getUri());
					}
				}
				break;
			case PLAY_TRACK_MENU_ID:
				playTrack(realPos);
				break;
			case START_TRACK_MENU_ID:
				playTrack(realPos);
				break;
			case PAUSE_MENU_ID:
				// Pause and stop act only when the row is the current track of the playlist the
				// service holds. Autoplay is turned off first.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(realPos))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case STOP_MENU_ID:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(realPos))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case RESET_POSITION_MENU_ID:
				if (audioService != null && playlist != null)
				{
					// For the playing track the service seeks to 0 and the cached progress is
					// reset. For other rows only the cached progress is reset, which needs a bound
					// cache service. Rows redraw only if something changed.
					boolean isNowPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(realPos);
					boolean doAdapter = false;
					if (isNowPlaying)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getCacheKey(realPos), 0);
						}
						doAdapter = true;
					}
					else if (cacheService != null)
					{
						cacheService.setProgress(playlist.getCacheKey(realPos), 0);
						doAdapter = true;
					}
					if (doAdapter) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
			case DELETE_MENU_ID:
				// Get current list view item.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(realPos);

					// Delete the item.
					if (selectedItem != null) {
						// Deletion goes to the bound cache service directly, or otherwise through
						// a DELETE intent that starts the service.
						if (cacheService != null) {
							cacheService.deleteCachedFile(selectedItem.getUri());
						} else {
							Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("net.mireria.freequran.extra.FROM_URI", selectedItem.getUri());
	        				startService(intent);
						}
					}
				}
				break;
			
			default:
				// Any other group returns the superclass's answer directly.
				return super.onContextItemSelected(item);
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	final void setCurrentTimeText(String currentTimeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeText);
		}
	}
	private void setTotalTimeText(String totalTimeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTimeText);
		}
	}

	final void setTrackTitle(String message) {
		// statusText keeps the latest message even when the view is missing, and
		// onSaveInstanceState saves it.
		statusText = message;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}

	/**
	  * Tells the PlaylistManager to expand a new playlist from the track resources
	  * and save it afterwards.
	  */
	final void expandPlaylist()
	{
		Intent intent = new Intent("net.mireria.freequran.Audio149222.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio149222_PlaylistManager.class);
		// The playlist is built without the track arrays. Their resource ids go into the intent
		// instead, so the manager builds the tracks.
		Playlist tempPlaylist = new PlaylistExpander(this).setPath("Audio149222/playlist_614608_584610_149222")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		if (tempPlaylist != null)
		{
			// The shared current playlist must be set before the service starts, because the
			// manager expands that object.
			Audio149222_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID", R.array.Audio149222_track_files);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio149222_track_titles);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio149222_track_descriptions);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio149222_track_types);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149222_playlist.json");
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it in
			// PlaylistManagerReceiver.
			showRefreshProgress();
		}
		else
		{
			// When no playlist could be built, the user gets a toast and the list shows the
			// current playlist again.
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/** Tells AudioService to play the given track of the playlist.
	  *
	  * @param index of track to play
	 */
	private void playTrack(int index)
	{
		if (playlist != null) {
			// The local playlist's cursor moves first, so the playlist sent to the service already
			// points at the chosen track.
			playlist.setCurrentIndex(index);
		}

		AudioItem selectedAudioItem = (AudioItem)getListAdapter().getItem(index);
		if (selectedAudioItem != null && audioService != null)
		{
			// Let the user change the playlist, then adjust playback accordingly.
			audioService.setPlaylist(playlist);
			audioService.refresh();

			// Autoplay is turned off, then the play action carries the explicit track index.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", index);
			startService(intent);
			// Setting the view to null makes the next refreshSeekBar take the title from the
			// service's now-playing text.
			trackTitleView = null;
			// When the service isn't bound yet, binding reuses the play intent. Otherwise the seek
			// bar is refreshed for the new track at once.
			if ( ! serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				// Setup the seekbar for each track start.
				refreshSeekBar();
			}
		}
	}

	/** Displays given message on the screen wrapped in a Android Toast.
	  *
	  * @param toastMsg - The toast message to be displayed
	  */
	private void showToast(String toastMsg)
	{
		if (toastMsg != null && toastMsg.length() > 0) {
			// The toast is created on the first use and only its text changes afterwards.
			if (toast == null) { 
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMsg);
				toast.show();
			}
		}
	}

	/** Clears the pending track info task and posts the given info for display. */
	private void postTrackInfo(AudioItem item, LoadResult info)
	{
		// The task and item are cleared before posting, so a new request doesn't see the finished
		// one as pending.
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new ShowLoadedTrackTask(this, item, info));
		}
	}

	private boolean isNewHtml(String html) {
		// A null URI never counts as new; any URI other than the last bad one does.
		return html != null && ! html.equals(lastBadHtml);
	}

	// Accessors used by the receivers and helper classes.

	static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	static void updateList(Audio149222 activity, ListView listView) {
		activity.updateList(listView);
	}

	/** Fills the track info fields from the item and its stream info. */
	static void applyStreamInfo(Audio149222 activity, AudioItem item, LoadResult info)
	{
		// With a real result, the title becomes the item title, a blank line, and the song title.
		// For example, "Station" and "Live" give "Station", two line separators, then "Live".
		// Status 0 reads offline and any other value online, followed by the listener counts and
		// the bitrate.
		if (info != null && info != LoadResult.empty())
		{
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline)).append(newline)
				.append(activity.getString(R.string.metadata_current_listeners,
					info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
				.append(activity.getString(R.string.metadata_peak_listeners,
					info.getPeakListeners())).append(newline)
				.append(activity.getString(R.string.metadata_max_listeners,
					info.getMaxListeners())).append(newline)
				.append(activity.getString(R.string.metadata_bitrate,
					info.getBitrate())).toString();
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared for streams, and the description always comes
		// from the item.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	static boolean access$3300() {
		return true;
	}

	/** Tells whether the cached file for the given path exists. */
	static boolean isCached(Audio149222 activity, String path) {
		// True only with a bound cache service, a non-empty path, and a file on disk at the path
		// the service maps it to.
		return activity.cacheService != null && path != null && path.length() > 0
				&& new File(activity.cacheService.getFilePath(path)).exists();
	}

	static void postTrackInfo(Audio149222 activity, AudioItem item, LoadResult info) {
		activity.postTrackInfo(item, info);
	}

	/** Moves the service's current position into the new playlist and gives it to the service. */
	static void attachPlaylist(Audio149222 activity, Playlist newPlaylist)
	{
		// Does nothing without a service or a new playlist. With no old playlist on the service,
		// the new one is handed over unchanged.
		if (activity.audioService != null && newPlaylist != null)
		{
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				// Called before the matches checks that follow.
				Playlist.prepareComparison();
				// If the service already holds the shown playlist, the index is not carried over.
				// If it holds neither the shown nor the new playlist, the method returns and the
				// service keeps its own.
				if ( ! oldPlaylist.matches(activity.playlist))
				{
					if ( ! oldPlaylist.matches(newPlaylist))
					{
						return;
					}
					// The old index is kept when it points at the service's current item.
					// Otherwise that item is looked up in the new playlist, first as an item, then
					// by URI. For example, old index 3 with the service's item at 5 in the new
					// list gives 5.
					int index = oldPlaylist.getCurrentIndex();
					if (index == -1 || ! AudioItem.isSameItem(oldPlaylist.getItem(index), activity.audioService.getCurrentItem()))
					{
						AudioItem current = activity.audioService.getCurrentItem();
						if (current != null)
						{
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state before the service
				// receives it.
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void updatePlayPauseButtons(Audio149222 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	static boolean isLoggingEnabled() {
		return false;
	}

	static boolean isNewHtml(Audio149222 activity, String html) {
		return activity.isNewHtml(html);
	}

	static boolean access$4400() {
		return true;
	}

	static int resetTrackInfoScroll(Audio149222 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isAutoPlay() {
		return false;
	}

	static AudioItem clearTrackInfoItem(Audio149222 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	static TrackInfoLoader clearTrackInfoTask(Audio149222 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	/** Starts the blink and shows the current time. */
	static void startTimeBlink(Audio149222 activity) {
		// Needs both the timer and the time view; otherwise nothing starts.
		if (activity.blinkTimer != null && activity.currentTimeView != null) {
			activity.blinkTimer.start();
			// The time view is made visible when the blink starts, so each blink cycle begins with
			// the time shown.
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** Resets the seekBar and the current time. */
	static void resetSeekBar(Audio149222 activity) {
		if (activity.seekBar == null) {
			// The seek bar may be null after onStop, so it is looked up again before resetting.
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTimeText("0:00");
	}

	static void stopTimeBlink(Audio149222 activity) {
		if (activity.blinkTimer != null) {
			activity.blinkTimer.stop();
		}
	}

	static void updateModeIndicators(Audio149222 activity) {
		// Both indicators are drawn from the persisted modes, not from the playlist's own fields.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio149222 activity) {
		activity.playTrack(0);
	}

	static boolean clearRestoreSelectionPending(Audio149222 activity) {
		activity.restoreSelectionPending = false;
		return false;
	}

	static AudioCache clearLoadTask(Audio149222 activity) {
		activity.loadTask = null;
		return null;
	}
}
