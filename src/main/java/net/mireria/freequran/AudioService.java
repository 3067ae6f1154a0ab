/*
 * Owns one MediaPlayer for its lifetime and keeps state, currentItem and autoPlay as the shared
 * record of what the player holds. Every state change goes through setState, which broadcasts both
 * STATE_CHANGED and NOW_PLAYING_TEXT_CHANGED, so a listener never gets one without the other.
 * Every track starts in play(): reset, Preparing, data source, prepareAsync; then onPrepared
 * starts or pauses it by autoPlay, and onCompletion and onError lead back into play or fail. Until
 * a screen calls setPlaylist, then refresh, play, previous and next do nothing.
 */
package net.mireria.freequran;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

/**
 * Plays a screen's playlist. Screens bind it (action START) to hand over their playlist and read
 * its state, drive it with the play, pause, stop, previous and next intents (TRACK_INDEX indexes
 * the playlist), and follow it by its broadcasts: STATE_CHANGED, POSITION_CHANGED (after a seek),
 * NOW_PLAYING_TEXT_CHANGED ("" when nothing plays), TRACK_CHANGED and ERROR. A bundled track
 * plays from the playlist's asset folder, a URL track streams, and a track that AudioCacheService
 * reports downloaded with AUTOPLAY plays from its file. At a track's end the playlist's next track
 * in play order follows, as the repeat mode says; with repeat off the end of the list stops.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * Created in onCreate and released only in onDestroy; between tracks it is reset, not
	 * recreated.
	 */
	private MediaPlayer player;
	private Playlist playlist;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState state = PlaybackState.Stopped;
	/** The track in the player (kept after a stop), null until the first track is played. */
	private AudioItem currentItem;
	/**
	 * Set by play: true only for a non-asset track played without a local file path.
	 */
	private boolean streaming;
	/** Whether the track being prepared starts once it is ready (else it waits, paused). */
	private boolean autoPlay;

	private final BroadcastReceiver cacheReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only downloads that asked for AUTOPLAY switch playback; the file path then replaces
			// streaming for that track.
			if (intent.getBooleanExtra("net.mireria.freequran.extra.AUTOPLAY", false) && playlist != null)
			{
				int index = playlist.indexOfUri(intent.getStringExtra("net.mireria.freequran.extra.FROM_URI"));
				// -1 means the downloaded uri isn't in the current playlist, so the broadcast is
				// ignored.
				if (index != -1)
					play(index, intent.getStringExtra("net.mireria.freequran.extra.TO_PATH"));
			}
		}
	};

	@Override
	public void onCreate()
	{
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		IntentFilter filter = new IntentFilter("net.mireria.freequran.AudioCache.broadcast.DOWNLOADED");
		filter.addAction("net.mireria.freequran.AudioCache.broadcast.ALREADY_IN_CACHE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the receiver is registered as not exported, so other apps' broadcasts don't
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(cacheReceiver, filter);
	}

	@Override
	public void onDestroy()
	{
		// Unregistered first so no cache broadcast can call play on a released player.
		unregisterReceiver(cacheReceiver);
		player.release();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		// Previous and next first move the playlist's index and play only when it moved; a missing
		// TRACK_INDEX reads as -1, which play turns into index 0.
		if (getPlayAction().equals(action))
			play(intent.getIntExtra("net.mireria.freequran.extra.TRACK_INDEX", -1), null);
		else if (getPauseAction().equals(action))
			pause();
		else if (getStopAction().equals(action))
			stop();
		else if (getPreviousAction().equals(action) && playlist != null && playlist.previous())
			play(playlist.getCurrentIndex(), null);
		else if (getNextAction().equals(action) && playlist != null && playlist.next(AdvanceMode.MANUAL))
			play(playlist.getCurrentIndex(), null);
		// Not sticky: the system doesn't restart a killed service with a null intent.
		return START_NOT_STICKY;
	}

	public String getPlayAction()
	{
		return "net.mireria.freequran.audio.action.PLAY";
	}

	public String getPauseAction()
	{
		return "net.mireria.freequran.audio.action.PAUSE";
	}

	public String getStopAction()
	{
		return "net.mireria.freequran.audio.action.STOP";
	}

	public String getPreviousAction()
	{
		return "net.mireria.freequran.audio.action.PREVIOUS";
	}

	public String getNextAction()
	{
		return "net.mireria.freequran.audio.action.NEXT";
	}

	/**
	 * Plays the playlist's track at index (the first for an invalid index), from the file at path
	 * when one is given. The track already in the player goes on (a paused one resumes).
	 */
	void play(int index, String path)
	{
		if (playlist == null || playlist.size() == 0)
			return;
		// For example, a three-track playlist asked for index 5 or -1 plays track 0.
		if (!playlist.isValidIndex(index))
			index = 0;
		AudioItem item = playlist.getItem(index);
		playlist.setCurrentIndex(index);
		// Set even on the early return below, so a same track still preparing starts once it is
		// ready instead of pausing.
		autoPlay = true;
		// A file path always reloads, even for the same track, so a finished download takes the
		// stream's place.
		if (path == null && state != PlaybackState.Stopped && item.isSameAs(currentItem))
		{
			if (state == PlaybackState.Paused)
			{
				player.start();
				setState(PlaybackState.Playing);
			}
			return;
		}
		currentItem = item;
		streaming = (path == null && !item.isAsset());
		// reset brings the player back to idle, the state setDataSource requires.
		player.reset();
		// Preparing is broadcast before TRACK_CHANGED, so a receiver of the latter already finds
		// the new item in getCurrentItem.
		setState(PlaybackState.Preparing);
		broadcast(new Intent("net.mireria.freequran.broadcast.TRACK_CHANGED"));
		try
		{
			if (path != null)
				player.setDataSource(path);
			else if (item.isAsset())
			{
				// Asset URIs are relative to the playlist's folder inside the app's assets.
				AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// The player has no further use for the descriptor once setDataSource returns, so
				// it is closed here.
				fd.close();
			}
			else
				player.setDataSource(item.getUri());
			player.prepareAsync();
		}
		catch (Exception e)
		{
			// Any failure to open or set the source, a missing asset included, ends in fail().
			fail();
		}
	}

	private void pause()
	{
		// Cleared even when nothing plays, so a track still preparing comes up paused.
		autoPlay = false;
		if (state == PlaybackState.Playing)
		{
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop()
	{
		if (state != PlaybackState.Stopped)
		{
			player.reset();
			setState(PlaybackState.Stopped);
		}
	}

	/**
	 * Stops and broadcasts ERROR with a message naming the track that can't be played.
	 */
	private void fail()
	{
		// The message is built before stop(), because once Stopped getNowPlayingText gives only
		// the no-track text.
		String message = getString(R.string.unable_to_play_track, getNowPlayingText());
		stop();
		broadcast(new Intent("net.mireria.freequran.broadcast.ERROR").putExtra("net.mireria.freequran.extra.ERROR_MESSAGE", message));
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (autoPlay)
		{
			player.start();
			setState(PlaybackState.Playing);
		}
		else
			setState(PlaybackState.Paused);
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// When the playlist reports no next track, playback stops and the player is reset.
		if (playlist != null && playlist.next(AdvanceMode.AUTOMATIC))
		{
			// Forgotten, so that a repeated track starts again rather than going on.
			currentItem = null;
			play(playlist.getCurrentIndex(), null);
		}
		else
			stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		fail();
		// Returning true marks the error handled, so MediaPlayer doesn't also call onCompletion
		// and advance the playlist.
		return true;
	}

	private void setState(PlaybackState state)
	{
		this.state = state;
		// PLAYER_TYPE is the current item's PlayerType ordinal, or 0 before any track was played;
		// the now-playing text is empty while stopped, so listeners can clear their line.
		broadcast(new Intent("net.mireria.freequran.broadcast.STATE_CHANGED")
				.putExtra("net.mireria.freequran.extra.STATE", state.name())
				.putExtra("net.mireria.freequran.extra.PLAYER_TYPE", currentItem == null ? 0 : currentItem.getPlayerType().ordinal()));
		broadcast(new Intent("net.mireria.freequran.broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra("net.mireria.freequran.extra.NOW_PLAYING_TEXT", state == PlaybackState.Stopped ? "" : getNowPlayingText()));
	}

	private void broadcast(Intent intent)
	{
		// Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category
		// to match.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	public void setPlaylist(Playlist playlist)
	{
		// Only stores the reference; call refresh afterwards to take over its repeat mode.
		this.playlist = playlist;
	}

	/**
	 * Re-syncs with the playlist after a screen handed it over or changed it: its repeat mode
	 * becomes the service's.
	 */
	public void refresh()
	{
		if (playlist != null)
			repeatMode = playlist.getRepeatMode();
	}

	/**
	 * Whether the track being prepared starts when it is ready. Play, previous, next and a
	 * download with AUTOPLAY turn it on; pause and setAutoPlay(false) leave the track paused.
	 */
	public void setAutoPlay(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	public PlaybackState getState()
	{
		return state;
	}

	public boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}

	public boolean isPreparing()
	{
		return state == PlaybackState.Preparing;
	}

	/**
	 * Preparing or playing a track.
	 */
	public boolean isActive()
	{
		return state == PlaybackState.Preparing || state == PlaybackState.Playing;
	}

	public boolean isStopped()
	{
		return state == PlaybackState.Stopped;
	}

	/**
	 * Stopped and never given a track to play since the service started.
	 */
	public boolean isIdle()
	{
		return state == PlaybackState.Stopped && currentItem == null;
	}

	/**
	 * Playing a track from its URL rather than from a file.
	 */
	public boolean isStreaming()
	{
		return state == PlaybackState.Playing && streaming;
	}

	/**
	 * A track is in the player, ready: playing or paused, so position and duration are known.
	 */
	public boolean hasTrack()
	{
		return state == PlaybackState.Playing || state == PlaybackState.Paused;
	}

	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	/**
	 * The current track's title with its artist, album and year in brackets (its URI when it has
	 * no title), or the no-track text while stopped.
	 */
	public String getNowPlayingText()
	{
		if (state == PlaybackState.Stopped)
			return getString(R.string.no_track);
		String title = currentItem.getTitle();
		// For example, title T, artist A, no album and year Y give T (A, Y); with no title the URI
		// alone is returned.
		if (title == null || title.length() == 0)
			return currentItem.getUri();
		String details = "";
		for (String detail : new String[] { currentItem.getArtist(), currentItem.getAlbum(), currentItem.getYear() })
			if (detail != null && detail.length() > 0)
				details += (details.length() > 0 ? ", " : "") + detail;
		return (details.length() > 0) ? title + " (" + details + ")" : title;
	}

	/** In milliseconds, -1 without a track. */
	public int getPosition()
	{
		// Guarded because the player's position isn't readable before preparing finishes or after
		// a reset.
		return hasTrack() ? player.getCurrentPosition() : -1;
	}

	/** In milliseconds, -1 without a track. */
	public int getDuration()
	{
		return hasTrack() ? player.getDuration() : -1;
	}

	public void seekTo(int position)
	{
		if (hasTrack())
		{
			player.seekTo(position);
			// POSITION_CHANGED carries the requested position, not one read back from the player.
			broadcast(new Intent("net.mireria.freequran.broadcast.POSITION_CHANGED").putExtra("net.mireria.freequran.extra.SEEK_POSITION", position));
		}
	}

	public PlayOrder getPlayOrder()
	{
		// SEQUENTIAL is reported until a playlist is handed over.
		return (playlist != null) ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode)
	{
		// Written to both so a later refresh reads the same mode back from the playlist.
		this.repeatMode = repeatMode;
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
	}
}
