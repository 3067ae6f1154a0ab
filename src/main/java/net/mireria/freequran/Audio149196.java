/*
 * A list screen for one fixed playlist of audio tracks, played through a bound AudioService, with
 * per-track actions for sounds, sharing, caching and a track info dialog. The playlist is built
 * from string-array resources or, when expandable, loaded and expanded by
 * Audio149196_PlaylistManager, whose broadcasts install it through the playlist receiver. Commands
 * reach the service as startService intents, and state, position and title come back as broadcasts
 * to the service receiver. onStart binds the service and registers three receivers, and onStop
 * undoes both. Repeat mode and play order live in shared preferences and are reapplied whenever a
 * playlist is installed.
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

public class Audio149196 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The list's playlist, replaced whenever the playlist receiver installs one; matches() against
	 * the service's playlist decides whether current playback belongs to this screen.
	 */
	Playlist playlist;
	/**
	 * Null until the service connection supplies it and again after onDestroy, so callers test it
	 * before use.
	 */
	AudioService audioService;
	boolean serviceBound;
	private Audio149196$AudioServiceReceiver audioServiceReceiver;
	/**
	 * When null, the cache actions in onContextItemSelected fall back to intents for
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	private CacheRefreshTask2 loadTask;
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before onCreateOptionsMenu set refreshItem; that method
	 * replays it, and the flag survives recreation through the saved state.
	 */
	private boolean refreshProgressPending;
	/**
	 * True when the playlist comes through the manager service rather than being built in
	 * onCreate; it gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; when false the item is removed.
	 */
	private boolean needRefreshAction;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
	 * applied once.
	 */
	private Parcelable listState;
	private boolean retainingConfig;
	/**
	 * These switches gate the share, ringtone, notification and alarm entries: when one is false,
	 * its entry is not added and its handler does nothing.
	 */
	private boolean shareProviderEnabled = true;
	private boolean shareEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private final Handler handler = new Handler();
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * The item whose info the progress dialog (id 3) is fetching; non-null marks a pending fetch,
	 * and it is saved so onCreate can tell a fetch was under way.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Text of the track info dialog (id 2), written by fillTrackInfo, shown by onPrepareDialog and
	 * carried across recreation in the saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Saved under the key "LastBad7Html" and restored in onCreate; isNewHtml compares live-stream
	 * URIs against it.
	 */
	volatile String lastBadHtml;
	TrackInfoLoader trackInfoLoader;
	/**
	 * Scroll offset of the track info text, measured and saved only while that dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * -1 until onCreate asks ActivityHelper for the theme; the theme name is the fallback share
	 * text.
	 */
	int themeId = -1;
	boolean showTimeNext = false;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * serviceBinding marks a bindService issued and not yet released, and serviceConnected a live
	 * connection; onStop unbinds when either is set and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with no_track, and it is saved
	 * and reapplied on recreation.
	 */
	String statusText;
	private Audio149196$PlaylistManagerReceiver playlistReceiver;
	private Audio149196$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Started and stopped as playback state changes; startProgressTimer only starts it once
	 * currentTimeView has been found.
	 */
	PeriodicTimer trackProgressTimer = new PeriodicTimer(new ProgressTimerTask(this));
	/**
	 * updateSeekBar posts this on the seek bar to run 1000 ms later while the service is playing.
	 */
	Runnable seekUpdater = new SeekUpdater(this);
	/**
	 * Set false in onCreate; when true, the next refreshPlaylistView that has a service may
	 * restart playback at track 0 and then clears it.
	 */
	boolean needsSync;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	private static boolean sActive;
	private static HomeUpPolicy sActionBarStyler;
	/**
	 * Created on first use by showToast and reused for every later message.
	 */
	private Toast toast = null;
	SeekBar seekBar;
	private ServiceConnection audioConnection = new AudioConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);
	AudioCache audioCache;
	private int lastRotation = -1;

	static {
		sActive = true;
		sActionBarStyler = new HomeUpPolicy();
	}

	/**
	 * Builds the listening_to text for an item: the title, then the non-empty artist, album and
	 * year in parentheses separated by commas, then the URI when showsUri() is true. For example,
	 * title "T", artist "A", no album and year "Y" give "T (A, Y)". With no title the URI alone is
	 * used, even when showsUri() is false. A null item, or one with neither title nor URI, puts
	 * empty text inside listening_to.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if(item != null) {
			text = item.getTitle();
			if(text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if(hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if(hasArtist) {
						details = details + artist;
						if(hasAlbum) {
							details = details + ", " + album;
						}

						if(hasYear) {
							details = details + ", " + year;
						}
					} else if(hasAlbum) {
						details = details + album;
						if(hasYear) {
							details = details + ", " + year;
						}
					} else if(hasYear) {
						details = details + year;
					}

					text = details + ")";
				}

				if(item.showsUri()) {
					// The title is non-empty in this branch, so a space always separates it from
					// the URI.
					if(text.length() > 0) {
						text = text + " ";
					}

					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if(uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}

		return this.getString(R.string.listening_to, text);
	}

	/**
	 * soundType must be TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. The messages on the
	 * live-stream and no-storage paths go through getSoundTypeName, which throws
	 * IllegalArgumentException for any other value.
	 */
	private void setTrackAsSound(int position, int soundType) {
		// Any storage state other than MEDIA_MOUNTED refuses the request before the playlist is
		// looked at.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(this.playlist != null) {
				AudioItem item;
				// An out-of-range position gives a null item and the could_not_get_selected_item
				// toast rather than an exception.
				if(this.playlist.isValidIndex(position)) {
					item = this.playlist.getItem(position);
				} else {
					item = null;
				}

				if(item != null) {
					// Live streams are refused for every sound type.
					if(item.getPlayerType().isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else if(!this.hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the type go to SetRingtoneService; its
						// RINGTONE_SET and ERROR actions are the ones SetRingtoneReceiver is
						// registered for.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("net.mireria.freequran.SetRingtoneService.RINGTONE_TYPE", soundType);
						this.startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Asks the manager service to load the saved playlist file and passes maxAgeMillis on
	 * unchanged: 86400000 ms (24 hours) from onCreate and onRestart, or 0 from onCreate while
	 * track info is showing or pending. The outcome comes back to the playlist receiver, where
	 * PLAYLIST_NOT_LOADED leads on to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("net.mireria.freequran.Audio149196.PlaylistManager.action.LOAD", null, this, Audio149196_PlaylistManager.class);
		intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149196_playlist.json");
		intent.putExtra("net.mireria.freequran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}

	/**
	 * Binds the playlist to the list: the first call creates the PlaylistAdapter, and later calls
	 * hand it the current playlist. A null listView makes the whole call do nothing.
	 */
	void refreshPlaylistView(ListView listView) {
		if(listView != null) {
			if(this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio149196));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			// Restores the scroll position that savePlaybackPosition stored (first visible row and
			// its pixel top), defaulting to 0 and 0.
			SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
			if(preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}

			if(this.needsSync && this.playlist != null && this.audioService != null) {
				boolean matches = this.playlist.matches(this.audioService.getPlaylist());
				// && binds tighter than ||, so playback restarts at track 0 whenever the service
				// is preparing, or when it is playing a playlist that does not match this one.
				if(this.audioService.isPreparing() || this.audioService.isPlaying() && !matches) {
					this.playTrackAt(0);
				}

				// Cleared after the first check that has a service, so the restart happens at most
				// once each time needsSync is set.
				this.needsSync = false;
			}
		}
	}

	// Fills the track info fields from the item and, if available, the stream's metadata.
	void fillTrackInfo(AudioItem item, LoadResult info) {
		// LoadResult.empty() is a sentinel compared by identity. It takes the same path as null:
		// title only, and no stream section.
		if(info != null && info != LoadResult.empty()) {
			String separator = System.getProperty("line.separator");
			// A non-empty stream song title goes under the item title after a blank line: the
			// title, two line separators, then the song.
			if(info.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}

			// A status of 0 reads as offline and any other value as online; listener counts, peak,
			// maximum and bitrate follow on their own lines.
			this.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? this.getString(R.string.metadata_status_online)
							: this.getString(R.string.metadata_status_offline)).append(separator)
					.append(this.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(separator)
					.append(this.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(separator)
					.append(this.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(separator)
					.append(this.getString(R.string.metadata_bitrate, info.getBitrate())).toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}

		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// sections; only title, stream and description can show.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Ends a fetch. The loader and pending item are cleared first, so onSaveInstanceState no
	 * longer records a pending fetch. TrackInfoPoster is then posted to the handler, which was
	 * created with the activity and so runs it on the main thread.
	 */
	void showTrackInfo(AudioItem item, LoadResult info) {
		this.trackInfoLoader = null;
		this.gettingTrackInfoItem = null;
		if(this.handler != null) {
			this.handler.post(new TrackInfoPoster(this, item, info));
		}

	}

	/**
	 * Any order other than SHUFFLE shows the off icon; nothing happens if the indicator view is
	 * absent.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if(indicator != null) {
			switch(order) {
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
	 * Applies the order to this playlist and to the service's playlist, updates the icon, stores
	 * it as PLAYLIST_MODE for getPlayOrder, and toasts a non-empty message.
	 */
	private void setPlaylistMode(PlayOrder order, String message) {
		if(this.playlist != null) {
			this.playlist.setPlayOrder(order);
			if(order == PlayOrder.SHUFFLE) {
				// Choosing SHUFFLE reshuffles the local playlist every time, even if it was
				// already shuffled.
				this.playlist.shuffle();
			}
		}

		Playlist servicePlaylist;
		if(this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}

		if(servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			// The service playlist is reshuffled only when there is no local playlist or its order
			// differs from the local one just shuffled; when the two already share an order, it is
			// left as it is.
			if(order == PlayOrder.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrderAs(this.playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		this.updateShuffleIndicator(order);
		SharedPreferences preferences = this.getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			this.showToast(message);
		}

	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
		if(indicator != null) {
			switch(mode) {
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
	 * Sends the mode to the service and the local playlist, updates the repeat icon, and stores
	 * REPEAT_MODE in the file getRepeatMode reads, so the onClick cycle and onPrepareOptionsMenu
	 * see the change at once.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if(this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if(this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		this.updateRepeatIndicator(mode);
		SharedPreferences preferences = this.getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			this.showToast(message);
		}

	}

	/**
	 * Exactly one of play and pause is visible, the other is GONE. Pause shows only while playing
	 * and the service is playing this activity's playlist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && this.isPlayingCurrentPlaylist();

		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			if(showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			if(showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}

	}

	boolean isNewHtml(String uri) {
		// A null uri is never new. A uri equal to lastBadHtml is not new either, which makes
		// onPrepareDialog skip the fetch.
		return uri != null && !uri.equals(this.lastBadHtml);
	}

	/**
	 * Tests whether the cache service's file for the URI exists on disk; a missing cache service,
	 * or a null or empty URI, gives false without touching the file system.
	 */
	boolean isCachedLocally(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Selects the index in the local playlist, then gives the whole playlist to the service and
	 * starts play at that index with an intent built from the service's own play action and class.
	 */
	void playTrackAt(int index) {
		if(this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		// The item comes from the list adapter, which must already be set. A null item or service
		// skips playback, but the local index has already moved.
		AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
		if(item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", index);
			this.startService(intent);
			// Dropping the cached title view makes the next updateSeekBar set the title from the
			// service's now-playing text.
			this.titleView = null;
			if(!this.serviceConnected) {
				// serviceBinding stops onStart from issuing a second bindService while this one is
				// pending.
				this.serviceBinding = true;
				// The play intent doubles as the bind intent when no connection exists yet.
				this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				// When already connected, the seek bar is refreshed at once.
				this.updateSeekBar();
			}
		}

	}

	/**
	 * One Toast is reused, so quick messages replace each other instead of queueing.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if(this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}

	}

	// Hands the loaded playlist to the service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		if(this.audioService != null && newPlaylist != null) {
			Playlist current = this.audioService.getPlaylist();
			if(current != null) {
				// Playlist.prepareComparison() is called once before the matches() tests that
				// follow.
				Playlist.prepareComparison();
				// When called from the playlist receiver, this.playlist already is newPlaylist, so
				// both tests ask the same question; a service playlist matching neither is left
				// untouched, and the index search runs only when the two differ.
				if(!current.matches(this.playlist)) {
					if(!current.matches(newPlaylist)) {
						return;
					}

					// The service's own index is kept if it still names its current item.
					// Otherwise newPlaylist is searched for that item, then by its URI. For
					// example, service index -1 with its current item at 7 in newPlaylist gives 7.
					int index = current.getCurrentIndex();
					if(index == -1 || !AudioItem.isSameItem(current.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem item = this.audioService.getCurrentItem();
						if(item != null) {
							index = newPlaylist.indexOf(item);
							if(index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}

					// A -1 or out-of-range result leaves newPlaylist's own current index
					// unchanged.
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The service's playback state is copied onto newPlaylist whenever the service
				// already had a playlist.
				newPlaylist.setPlaybackState(this.audioService.getState());
			}

			// A service without a playlist receives newPlaylist as it is.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refresh();
		}
	}

	/**
	 * The types match those sent from onContextItemSelected, where menu group 3 maps to
	 * TYPE_ALARM.
	 */
	private String getSoundTypeName(int soundType) {
		String name;
		switch(soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}

	private void setTotalTime(String time) {
		if(this.totalTimeView == null) {
			this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
		}

		if(this.totalTimeView != null) {
			this.totalTimeView.setText(time);
		}

	}

	/**
	 * currentTimeView is cached on first lookup; startProgressTimer does nothing until it is set,
	 * and onStop does not clear it.
	 */
	final void setCurrentTime(String time) {
		if(this.currentTimeView == null) {
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}

		if(this.currentTimeView != null) {
			this.currentTimeView.setText(time);
		}

	}

	/**
	 * Builds an unexpanded playlist from the path and the stored modes and places it in the
	 * manager's static slot. It then asks the manager to expand it from the four track resource
	 * arrays and save the result to the playlist file. The spinner shown here is hidden by the
	 * receiver on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("net.mireria.freequran.Audio149196.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio149196_PlaylistManager.class);
		Playlist expanded = (new PlaylistExpander(this)).setPath("Audio149196/playlist_614608_584610_149196").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getPlayOrder()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
		if(expanded != null) {
			// The slot is filled before startService, because the intent carries only resource
			// ids, the file name and the save flag.
			Audio149196_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID", R.array.Audio149196_track_files);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio149196_track_titles);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio149196_track_descriptions);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio149196_track_types);
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149196_playlist.json");
			intent.putExtra("net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		} else {
			// If the builder returns null, the current playlist is simply bound to the list again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshPlaylistView(this.getListView());
		}

	}

	/**
	 * statusText is updated even when no title view exists, so the receivers and
	 * onSaveInstanceState see the latest text.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if(this.titleView == null) {
			this.titleView = (TextView)this.findViewById(R.id.track_title);
		}

		if(this.titleView != null) {
			this.titleView.setText(title);
		}

	}

	/**
	 * The stored REPEAT_MODE name wins, defaulting to OFF. valueOf never returns null, so the
	 * playlist, service and OFF fallbacks are reached only if getSharedPreferences returns null. A
	 * stored name that names no constant throws IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = this.getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if(mode == null) {
			if(this.playlist != null) {
				mode = this.playlist.getRepeatMode();
			} else if(this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same scheme as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as the default.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder order = null;
		SharedPreferences preferences = this.getSharedPreferences("net.mireria.freequran.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			order = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if(order == null) {
			if(this.playlist != null) {
				order = this.playlist.getPlayOrder();
			} else if(this.audioService != null) {
				order = this.audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}

		return order;
	}

	/**
	 * Stores the list's first visible row and its pixel top (0 for an empty list), plus the
	 * playback state and current index when there is a playlist. These go in the activity's own
	 * preferences file, not the shared file holding the modes. refreshPlaylistView reads listIndex
	 * and listTop back.
	 */
	private void savePlaybackPosition() {
		int firstVisible = this.getListView().getFirstVisiblePosition();
		View firstChild = this.getListView().getChildAt(0);
		int top;
		if(firstChild == null) {
			top = 0;
		} else {
			top = firstChild.getTop();
		}

		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", top);
				if(this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlaybackState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}

	}

	/**
	 * True only with a service, a local playlist, and matches() on the service's playlist; the
	 * receivers and the prev/next handlers use it to decide whether playback belongs to this
	 * screen.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}

	/**
	 * Needs currentTimeView, which setCurrentTime finds; before that the call does nothing, and
	 * once the timer starts the time view is made visible.
	 */
	void startProgressTimer() {
		if(this.trackProgressTimer != null && this.currentTimeView != null) {
			this.trackProgressTimer.start();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having telephony.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Picks the share text in order: first the service's now-playing text inside listening_to
	 * (skipped if empty or no_track) plus its item's URI when showsUri(); then the local current
	 * item through buildNowPlayingText; then listening_to with the theme name. For example, a
	 * service track whose text is no_track and whose item hides its URI falls straight to the
	 * theme name, never to the local item.
	 */
	private Intent createShareIntent() {
		String text = "";
		if(this.audioService != null && this.audioService.hasTrack()) {
			String trackTitle = this.audioService.getNowPlayingText();
			if(trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
				text = this.getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = this.audioService.getCurrentItem();
			if(item != null && item.showsUri()) {
				if(text.length() > 0) {
					text = text + " ";
				}

				text = text + item.getUri();
			}
		} else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			text = this.buildNowPlayingText(this.playlist.getCurrentItem());
		}

		String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActivityHelper.getThemeName(this, this.themeId)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Before onCreateOptionsMenu has set refreshItem, only the request is recorded, and the menu
	 * replays it.
	 */
	private void showRefreshProgress() {
		if(this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshProgressPending = false;
		} else {
			this.refreshProgressPending = true;
		}

	}

	void resetSeekBar() {
		if(this.seekBar == null) {
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}

		if(this.seekBar != null) {
			this.seekBar.setProgress(0);
		}

		this.setCurrentTime("0:00");
	}

	/**
	 * Also clears the pending flag, so a later menu rebuild does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if(this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}

		this.refreshProgressPending = false;
	}

	/**
	 * Finds the seek bar again on every call instead of trusting the cached field, which onStop
	 * clears. The bar is enabled only for this screen's playlist; its maximum is the service
	 * duration, and a position or duration of -1 shows "0:00".
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if(this.seekBar != null) {
			if(this.audioService != null && this.isPlayingCurrentPlaylist()) {
				this.seekBar.setEnabled(true);
				if(this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					// The title is set only when titleView was dropped by playTrackAt or onStop,
					// so a title set by the receivers is otherwise kept.
					if(this.titleView == null) {
						this.setTrackTitle(this.audioService.getNowPlayingText());
					}

					int position = this.audioService.getPosition();
					if(position != -1) {
						this.seekBar.setProgress(position);
						this.setCurrentTime(TimeFormat.format(position));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}

					int duration = this.audioService.getDuration();
					if(duration != -1) {
						this.setTotalTime(TimeFormat.format(duration));
					} else {
						this.setTotalTime("0:00");
					}

					if(this.audioService.isPlaying()) {
						// While playing, seekUpdater runs 1000 ms later.
						this.seekBar.postDelayed(this.seekUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				// A new SeekListener is attached on each call.
				this.seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}

	}

	/**
	 * The intent names only the file; the playlist goes through the manager's static slot, set
	 * just before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("net.mireria.freequran.Audio149196.PlaylistManager.action.SAVE", null, this, Audio149196_PlaylistManager.class);
		intent.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", "Audio149196_playlist.json");
		Audio149196_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	void stopProgressTimer() {
		if(this.trackProgressTimer != null) {
			this.trackProgressTimer.stop();
		}
	}

	/**
	 * Reads both modes back from preferences.
	 */
	void updateModeIndicators() {
		this.updateShuffleIndicator(this.getPlayOrder());
		this.updateRepeatIndicator(this.getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
			if(id == R.id.play) {
				if(this.audioService != null) {
					// Play first gives the service this screen's playlist, then plays its current
					// index, or 0 when there is no playlist.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("net.mireria.freequran.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
					this.startService(intent);
				}
			} else if(id == R.id.pause) {
				if(this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if(id == R.id.stop) {
				if(this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if(id == R.id.prev) {
				// With the service on this playlist, prev and next go to it; otherwise only the
				// local selection moves and the list redraws, with nothing played.
				if(this.isPlayingCurrentPlaylist()) {
					this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if(this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.next) {
				if(this.isPlayingCurrentPlaylist()) {
					this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if(this.playlist != null) {
					this.playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE and shows a toast.
				if(this.getPlayOrder() == PlayOrder.SEQUENTIAL) {
					this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if(id == R.id.indicator_repeat_box) {
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode mode = this.getRepeatMode();
				switch(mode) {
					case OFF:
						this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}

	}

	/**
	 * Item ids are the raw list positions set in onCreateContextMenu; listOffset turns them into
	 * playlist indices, and the group id picks the action. An id of -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		boolean handled;
		if(itemId != -1) {
			int position = this.listOffset + itemId;
			switch(menuItem.getGroupId()) {
				case 1:
					if(this.ringtoneEnabled) {
						this.setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if(this.notificationEnabled) {
						this.setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if(this.alarmEnabled) {
						this.setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if(this.shareEnabled) {
						Intent intent;
						if(this.playlist != null) {
							AudioItem item = this.playlist.getItem(position);
							if(item != null) {
								String text = this.buildNowPlayingText(item);
								// Uses the same theme-name fallback as createShareIntent.
								String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActivityHelper.getThemeName(this, this.themeId)) : text;
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}

						if(intent != null) {
							this.startActivity(intent);
						}
					}
					break;
				case 6:
					if(this.playlist != null) {
						AudioItem item = this.playlist.getItem(position);
						if(item != null) {
							item.getPlayerType().isLiveStream();
							this.gettingTrackInfoItem = item;
							// The fetch itself starts in onPrepareDialog for id 3, which reads
							// gettingTrackInfoItem.
							this.showDialog(3);
						}
					}
					break;
				case 11:
					if(this.playlist != null) {
						AudioItem item = this.playlist.getItem(position);
						// Caching is offered only for cacheable, non-live items. Groups 11 and 12
						// differ only in the last download() argument and in the AUTOPLAY extra of
						// the intent fallback.
						if(item != null && item.isCacheable() && !item.getPlayerType().isLiveStream()) {
							if(this.audioCacheService != null) {
								this.audioCacheService.download(item.getUri(), false, true);
							} else {
								Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("net.mireria.freequran.extra.FROM_URI", item.getUri());
								intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", true);
								this.startService(intent);
							}
						}
					}
					break;
				case 12:
					if(this.playlist != null) {
						AudioItem item = this.playlist.getItem(position);
						if(item != null && item.isCacheable() && !item.getPlayerType().isLiveStream()) {
							if(this.audioCacheService != null) {
								this.audioCacheService.download(item.getUri(), false, false);
							} else {
								Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("net.mireria.freequran.extra.FROM_URI", item.getUri());
								intent.putExtra("net.mireria.freequran.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache service; there is no intent fallback.
					if(this.playlist != null && this.audioCacheService != null) {
						AudioItem item = this.playlist.getItem(position);
						if(item != null) {
							this.audioCacheService.cancelDownload(item.getUri());
						}
					}
					break;
				case 14:
					// Groups 14 and 15 both play the track.
					this.playTrackAt(position);
					break;
				case 15:
					this.playTrackAt(position);
					break;
				case 16:
					// Pause (16) and stop (17) act only when the position is the current track of
					// this screen's playlist in the service.
					if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
						this.audioService.refresh();
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 17:
					if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
						this.audioService.refresh();
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 18:
					if(this.audioService != null && this.playlist != null) {
						boolean changed;
						// Restart (18) seeks to 0 when the position is the playing track, and
						// resets the stored progress under the playlist's cache key whenever a
						// cache service is bound; the list redraws only if something changed.
						if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							this.audioService.seekTo(0);
							if(this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getCacheKey(position), 0);
							}

							changed = true;
						} else if(this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getCacheKey(position), 0);
							changed = true;
						} else {
							changed = false;
						}

						if(changed) {
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if(this.playlist != null) {
						AudioItem item = this.playlist.getItem(position);
						if(item != null) {
							if(this.audioCacheService != null) {
								this.audioCacheService.deleteCachedFile(item.getUri());
							} else {
								Intent intent = new Intent("net.mireria.freequran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("net.mireria.freequran.extra.FROM_URI", item.getUri());
								this.startService(intent);
							}
						}
					}
					break;
				default:
					// An unknown group returns the superclass result directly.
					return super.onContextItemSelected(menuItem);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(menuItem);
		}

		return handled;
	}

	/**
	 * Inflates the controls and wires the buttons, then decides how the playlist arrives: saved
	 * state is restored first, then there is a load request, a playlist built directly, or a wait
	 * on a load or expand already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
		if(controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id the inflated view has in its own layout.
			controlsStub.setInflatedId(View.NO_ID);
			// ViewStub.inflate replaces the stub with the controls layout.
			View controls = controlsStub.inflate();
			if(controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
				if(trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default colour
					}
				}
			}
		}

		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
		if(prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
		if(nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
		if(shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = this.findViewById(R.id.indicator_repeat_box);
		if(repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if(this.themeId == -1) {
			this.themeId = ActivityHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			ActivityHelper.setHomeAsUp(actionBar, sActionBarStyler.shouldUseHomeAsUp(this, "list"));
		}

		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if(this.backgroundImage != null) {
			BackgroundImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.audio149196_background_image);
		}

		View frosting = this.findViewById(R.id.background_frosting);
		if(frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}

		boolean trackInfoPending;
		if(savedInstanceState != null) {
			// Restores what onSaveInstanceState wrote, under the same keys.
			boolean showing = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String debugText = "got mLastBad7Html: " + this.lastBadHtml;
			this.gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch or an open dialog counts as pending track info, which changes the
			// load age below.
			trackInfoPending = this.gettingTrackInfoItem != null ? true : showing;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if(this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			this.refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		this.needsSync = false;
		// No second load starts while the manager is already loading or expanding; the result then
		// arrives through the playlist receiver registered in onStart.
		if(!Audio149196_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio149196_track_types, R.array.Audio149196_track_files);
			if(this.playlistExpandable) {
				this.needRefreshAction = true;
				// 86400000 ms is 24 hours; with track info showing or pending, 0 is passed
				// instead.
				this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				// A non-expandable playlist is built straight from the four resource arrays and
				// bound at once.
				this.playlist = (new PlaylistExpander(this)).setPath("Audio149196/playlist_614608_584610_149196").setTracks(this, R.array.Audio149196_track_files, R.array.Audio149196_track_titles, R.array.Audio149196_track_descriptions, R.array.Audio149196_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getPlayOrder()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
				this.refreshPlaylistView(listView);
			}
		} else {
			if(savedInstanceState == null) {
				// On a fresh start the flags are derived again; after recreation the saved values
				// stand.
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio149196_track_types, R.array.Audio149196_track_files);
			}

			if(Audio149196_PlaylistManager.isExpanding(this)) {
				// An expand that is still running gets its spinner back.
				this.showRefreshProgress();
			}
		}

		// The volume keys control media volume on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
		AnalyticsHelper.start(this);
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			this.lastRotation = display.getRotation();
		}

	}

	/**
	 * Adds entries only for a valid playlist index and uses the list position as item id, so
	 * onContextItemSelected can add listOffset back. Track info is offered only for a non-null
	 * item, and the ringtone entry only when hasTelephony() is true.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + this.listOffset;
		if(this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem item = this.playlist.getItem(position);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(this.ringtoneEnabled && this.hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if(this.notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if(this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if(this.shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The framework creates each id once and calls onPrepareDialog before every showing; id 2
	 * keeps its inflated view in trackInfoView for that purpose.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case 0:
				dialog = AboutDialogs.create(this);
				break;
			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new OkClickListener(this)).setOnCancelListener(new TrackInfoCancelListener(this)).create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * The share provider's intent is computed once here, so it reflects the track playing when the
	 * menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if(this.shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if(provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(this.createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem exists only with needRefreshAction; a spinner requested earlier is replayed
		// now that the item exists.
		if(this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if(this.refreshProgressPending) {
				this.showRefreshProgress();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track info fetch and drops the service and background image references.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		if(this.trackInfoLoader != null) {
			this.trackInfoLoader.cancel(true);
			this.trackInfoLoader = null;
		}

		this.gettingTrackInfoItem = null;
		this.audioService = null;
		if(this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}

	}

	/**
	 * Negative indices are ignored, but the superclass is always called.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = this.listOffset + position;
		if(index >= 0) {
			this.playTrackAt(index);
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch(item.getItemId()) {
			case R.id.stop:
				if(this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so refreshPlaylistView can restore it after
				// the expand.
				this.savePlaybackPosition();
				this.expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				this.startActivity(this.createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlayOrder.SHUFFLE, null);
				// handled stays false for the shuffle items, so ActivityHelper and the superclass
				// also see them.
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat choices apply only with a playlist; otherwise they pass on as unhandled.
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				if(this.playlist != null) {
					AudioService service = this.audioService;
				}
				// Always shows no_current_track.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
		}

		// Unhandled items go to ActivityHelper, then to the superclass.
		return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position and playback state each time the screen pauses.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		this.savePlaybackPosition();
		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Id 2 fills the dialog from the track info fields; id 3 starts the fetch that fills them.
		if(id == 2) {
			// Each section shows heading, divider and text only when its value is non-empty.
			// Otherwise all three are set to GONE.
			if(this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					// An empty or null title shows track_has_no_title.
					if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(this.getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if(artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if(albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if(yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if(shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if(descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// The scroll runs later from the view's message queue, after this
							// preparation has finished.
							scrollView.post(new ScrollToEndRunnable(this, scrollView));
						}
					}
				} else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if(descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == 3) {
			AudioItem item = this.gettingTrackInfoItem;
			if(item != null) {
				if(item.getPlayerType().isLiveStream()) {
					// Live streams are fetched as HTML unless the URI equals lastBadHtml. In that
					// case the dialog opens at once with LoadResult.empty().
					if(this.isNewHtml(item.getUri())) {
						this.gettingTrackInfoItem = item;
						HtmlCallback callback = new HtmlCallback(this, item);
						HtmlFetchTask task = new HtmlFetchTask(callback);
						this.trackInfoLoader = task;
						task.execute(new String[]{item.getUri()});
					} else {
						this.showTrackInfo(item, LoadResult.empty());
					}
				} else {
					// For other items, assets are read by MetadataTask from an
					// AssetFileDescriptor, and everything else by TrackInfoFetchTask from the URI.
					this.gettingTrackInfoItem = item;
					FileTrackInfoCallback callback = new FileTrackInfoCallback(this, item);
					if(item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						this.trackInfoLoader = task;
						try {
							String fileName = item.getUri();
							String folder = this.playlist.getFolder();
							// Folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null or empty
							// folder leaves the URI alone. The playlist must be non-null here.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoLoader = null;
							this.gettingTrackInfoItem = null;
							if(this.handler != null) {
								this.handler.post(new TrackInfoErrorPoster(this, item));
							}
						}
					} else {
						TrackInfoFetchTask task = new TrackInfoFetchTask(callback);
						this.trackInfoLoader = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if(this.handler != null) {
				// With no item, NoItemPoster is posted.
				this.handler.post(new NoItemPoster(this));
			}
		}

	}

	/**
	 * Checks the shuffle and repeat items that match the stored modes each time the menu is
	 * prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if(shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if(subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(this.getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if(checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if(repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if(subMenu != null) {
				RepeatMode mode = this.getRepeatMode();
				int checkedId;
				switch(mode) {
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						checkedId = R.id.repeat_mode_off;
				}

				MenuItem checkedItem = subMenu.findItem(checkedId);
				if(checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Acts only for expandable playlists. The manager's last status picks the next step: EXPANDED
	 * expands again, SAVED reloads with a 24-hour maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(this.playlistExpandable) {
			ActivityHooks.onRestart();
			CacheError status = Audio149196_PlaylistManager.readStatus(this);
			if(status == CacheError.EXPANDED) {
				this.expandPlaylist();
			} else if(status == CacheError.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes everything onCreate reads back, with the same key strings.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if(this.gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
		}

		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is measured only while the dialog is showing.
		if(this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the service and registers the three receivers, each only if not already registered,
	 * then refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		this.getSupportActionBar();
		this.streamType = PodcastPreferences.getPlayerType(this);

		// Binds only when neither connected nor already binding. playTrackAt also sets
		// serviceBinding.
		if(!this.serviceConnected && !this.serviceBinding) {
			this.serviceBinding = true;
			// This bind uses the START action, while playTrackAt binds with its play intent.
			Intent intent = new Intent("net.mireria.freequran.audio.action.START", null, this, AudioService.class);
			intent.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}

		if(this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mireria.freequran.broadcast.STATE_CHANGED");
			filter.addAction("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mireria.freequran.broadcast.POSITION_CHANGED");
			filter.addAction("net.mireria.freequran.broadcast.TRACK_CHANGED");
			filter.addAction("net.mireria.freequran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio149196$AudioServiceReceiver(this);
			if(this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if(this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mireria.freequran.SetRingtoneService.RINGTONE_SET");
			filter.addAction("net.mireria.freequran.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio149196$SetRingtoneReceiver(this);
			if(this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, filter);
			}
		}

		if(this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mireria.freequran.Audio149196.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("net.mireria.freequran.Audio149196.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Audio149196$PlaylistManagerReceiver(this);
			if(this.playlistReceiver != null) {
				this.registerReceiver(this.playlistReceiver, filter);
			}
		}

		// If the service is not connected yet, updateSeekBar only disables the seek bar.
		this.updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves only when the manager is neither saving nor expanding.
		if(this.playlistExpandable && !Audio149196_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}

		if(this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		// A binding still waiting for its connection is released too. Both flags are reset so the
		// next onStart binds again.
		if(this.serviceConnected || this.serviceBinding) {
			this.unbindService(this.audioConnection);
			this.serviceConnected = false;
			this.serviceBinding = false;
		}

		if(this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if(this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if(this.playlistReceiver != null) {
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Cached views are dropped; updateSeekBar finds the bar again, and a null titleView makes
		// it reset the title.
		this.titleView = null;
		this.seekBar = null;
		// Also clears refreshProgressPending.
		this.hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
}
