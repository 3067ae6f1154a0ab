/*
 * setUp registers media info for the bundled asset and three URIs and builds a three-item playlist
 * of one asset and two streams. It then starts AudioService with a START intent, reaches the
 * service through its binder and hands it the playlist with autoplay off. send delivers a playback
 * action with a track index through startCommand. idle moves the main looper's clock, and the
 * shadow player's playback moves with it. The broadcast helpers read the recorded broadcasts back,
 * so each test checks state, position and broadcast order after fixed steps of milliseconds.
 */
package net.mireria.freequran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService as Android runs it: created, bound for its binder, driven by its action intents,
 * its MediaPlayer's sources registered with the host's stand-in for the device (a second each,
 * ready at once), and the main looper idled to move playback on.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
	private static final String BROADCAST = "net.mireria.freequran.broadcast.";
	private static final String EXTRA = "net.mireria.freequran.extra.";
	/**
	 * Asset folder of the bundled track, also used as the playlist's folder.
	 */
	private static final String FOLDER = "Audio149122/playlist_614608_584610_149122";

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AudioService> controller;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() throws Exception
	{
		// The bundled track, opened as the service opens it, is known by its offset in the package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		AssetFileDescriptor asset = app.getAssets().openFd(FOLDER + "/track1.ogg");
		// The asset lasts 1000 ms and is prepared with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		asset.close();
		// All three last 1000 ms; the two stream URIs take 100 ms to prepare and the cache path
		// none.
		for (String uri : new String[] { "http://localhost/b.ogg", "http://localhost/c.ogg", "/cache/b.ogg" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(1000, uri.startsWith("http") ? 100 : 0));
		// A mutable list, so a test can add items after setUp.
		playlist = new Playlist(FOLDER, "Audio149122", new ArrayList<AudioItem>(Arrays.asList(
				new AudioItem("track1.ogg", "Track one", null, "Reader", "", "2001", PlayerType.ASSET),
				new AudioItem("http://localhost/b.ogg", "", null, null, null, null, PlayerType.STREAM),
				new AudioItem("http://localhost/c.ogg", "Three", null, null, null, null, PlayerType.STREAM))));
		controller = Robolectric.buildService(AudioService.class,
				new Intent("net.mireria.freequran.audio.action.START").putExtra(EXTRA + "PLAYER_TYPE", 0)).create();
		// Taken through the binder, the way a bound screen reaches the service.
		service = (AudioService) ((ServiceBinder) controller.get().onBind(controller.getIntent())).getService();
		service.setPlaylist(playlist);
		service.refresh();
		// Autoplay is off, so the service is still idle when the first test starts and before any
		// play is sent.
		service.setAutoPlay(false);
	}

	private void send(String action, int index)
	{
		// Every action carries a TRACK_INDEX; actions that do not need one are sent 0.
		controller.withIntent(new Intent(action).putExtra(EXTRA + "TRACK_INDEX", index)).startCommand(0, 1);
	}

	private void idle(int ms)
	{
		// idleFor moves the clock, and playback moves with it; idle(0) only runs what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The broadcasts sent so far, by name; STATE_CHANGED by its state, ERROR by its message. */
	private List<String> broadcasts()
	{
		List<String> names = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (intent.getAction().startsWith(BROADCAST) && intent.hasCategory(Intent.CATEGORY_DEFAULT))
				names.add(intent.hasExtra(EXTRA + "STATE") ? intent.getStringExtra(EXTRA + "STATE")
						: intent.hasExtra(EXTRA + "ERROR_MESSAGE") ? intent.getStringExtra(EXTRA + "ERROR_MESSAGE")
						: intent.getAction().substring(BROADCAST.length()));
		return names;
	}

	private String lastNowPlayingText()
	{
		String text = null;
		// The last one wins; the result is null if the text never changed.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ((BROADCAST + "NOW_PLAYING_TEXT_CHANGED").equals(intent.getAction()))
				text = intent.getStringExtra(EXTRA + "NOW_PLAYING_TEXT");
		return text;
	}

	@Test
	public void playsTheBundledTrackThenTheNextAndStopsAtTheEndOfTheList()
	{
		assertTrue(service.isIdle());
		assertEquals("Nothing is playing", service.getNowPlayingText());
		send(service.getPlayAction(), 0);
		// The asset is prepared with no delay, so after 400 ms it is 400 ms in.
		idle(400);
		assertTrue(service.isPlaying() && service.hasTrack() && !service.isStreaming());
		assertEquals(1000, service.getDuration());
		assertEquals(400, service.getPosition());
		// Title, reader and year; the empty field is left out.
		assertEquals("Track one (Reader, 2001)", lastNowPlayingText());

		// At its end the next track streams, once ready; an untitled track is known by its URI.
		idle(650);
		assertEquals(1, playlist.getCurrentIndex());
		assertSame(playlist.getItem(1), service.getCurrentItem());
		assertTrue(service.isPreparing() && !service.hasTrack());
		assertEquals("http://localhost/b.ogg", service.getNowPlayingText());
		// The preparation ends within these 100 ms, so the stream plays.
		idle(100);
		assertTrue(service.isStreaming());
		// At 3250 ms in total, item 1 has ended near 2100 ms and item 2, after 100 ms to prepare,
		// near 3200 ms; with repeat off the service stops.
		idle(2100);
		assertTrue(service.isStopped() && !service.isIdle() && !service.hasTrack());
		// The position is -1 when no track is loaded.
		assertEquals(-1, service.getPosition());
		assertEquals("", lastNowPlayingText());
		List<String> sent = broadcasts();
		// Removed so the check covers only state and track changes.
		sent.removeAll(Arrays.asList("NOW_PLAYING_TEXT_CHANGED"));
		assertEquals(Arrays.asList("Preparing", "TRACK_CHANGED", "Playing", "Preparing", "TRACK_CHANGED", "Playing",
				"Preparing", "TRACK_CHANGED", "Playing", "Stopped"), sent);
	}

	@Test
	public void pauseResumeSeekPreviousNextAndStop()
	{
		// Item 1 is a stream that takes 100 ms to prepare, so 400 ms later it is 300 ms in, and
		// the pause keeps it there.
		send(service.getPlayAction(), 1);
		idle(400);
		send(service.getPauseAction(), 0);
		idle(300);
		assertTrue(service.isPaused() && service.hasTrack());
		assertEquals(300, service.getPosition());
		// Play on the paused track resumes it where it was.
		send(service.getPlayAction(), 1);
		idle(100);
		assertTrue(service.isPlaying());
		assertEquals(400, service.getPosition());
		service.seekTo(800);
		// idle(0) runs what the seek posted, so the position and the POSITION_CHANGED broadcast
		// are already in place.
		idle(0);
		assertEquals(800, service.getPosition());
		Intent seek = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(BROADCAST + "POSITION_CHANGED", seek.getAction());
		assertEquals(800, seek.getIntExtra(EXTRA + "SEEK_POSITION", 0));

		send(service.getNextAction(), 0);
		// Next changes the current item at once, before any idling.
		assertSame(playlist.getItem(2), service.getCurrentItem());
		send(service.getPreviousAction(), 0);
		send(service.getPreviousAction(), 0);
		// Two previous steps go from item 2 back to item 0, and 10 ms covers the asset's zero
		// preparation.
		idle(10);
		assertSame(playlist.getItem(0), service.getCurrentItem());
		assertTrue(service.isPlaying());
		// At the start of the list with repeat off, previous stays.
		send(service.getPreviousAction(), 0);
		assertTrue(service.isPlaying());
		send(service.getStopAction(), 0);
		assertTrue(service.isStopped());
		// Stop shows "Nothing is playing", while reaching the end of the list leaves "".
		assertEquals("Nothing is playing", service.getNowPlayingText());

		// A pause that comes while the track is still being prepared leaves it paused when ready.
		send(service.getPlayAction(), 2);
		send(service.getPauseAction(), 0);
		idle(200);
		assertTrue(service.isPaused());
		// Item 2 finishes preparing within 200 ms and is held at position 0, paused.
		assertEquals(0, service.getPosition());
	}

	@Test
	public void repeatModesAndShuffleOrderDecideTheTrackThatFollows()
	{
		// The repeat mode is set on the service; refresh takes over a handed-over playlist's.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		// setRepeatMode writes through to the playlist.
		assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
		send(service.getPlayAction(), 2);
		// 100 ms to prepare, 1000 ms of play, 100 ms to prepare again, then 300 ms into the repeat
		// gives position 300 at 1500 ms.
		idle(1500);
		assertSame(playlist.getItem(2), service.getCurrentItem());
		assertEquals(300, service.getPosition());

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// refresh copies ALL_TRACKS from the playlist into the service.
		service.refresh();
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		// 800 ms more passes the repeat's end near 2200 ms, and with ALL_TRACKS the last item
		// wraps round to item 0.
		idle(800);
		assertSame(playlist.getItem(0), service.getCurrentItem());

		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		// The shuffle order is set directly: after item 0 comes item 2, then item 1.
		playlist.order = new int[] { 0, 2, 1 };
		// The service reads its play order from the playlist.
		assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
		service.setRepeatMode(RepeatMode.OFF);
		// Item 0 ends within these 1000 ms and the shuffle order moves to item 2; each 1100 ms
		// step below covers a stream's 100 ms preparation and 1000 ms of play.
		idle(1000);
		assertSame(playlist.getItem(2), service.getCurrentItem());
		idle(1100);
		assertSame(playlist.getItem(1), service.getCurrentItem());
		idle(1100);
		// Item 1 is the last in the order, so with repeat OFF the service stops after it.
		assertTrue(service.isStopped());
	}

	@Test
	public void aTrackThatCannotBePlayedBroadcastsAnError()
	{
		// A missing bundled file, a stream the device can't open, and one failing while it plays.
		playlist.items.add(new AudioItem("missing.ogg", "Missing", null, null, null, null, PlayerType.ASSET));
		playlist.items.add(new AudioItem("http://localhost/unknown.ogg", "Unknown", null, null, null, null, PlayerType.STREAM));
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(1000, 0);
		// Replaces c.ogg's info so that it fails 200 ms after it starts.
		failing.scheduleErrorAtOffset(200, 1, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/c.ogg"), failing);
		// Each play replaces the one before: the missing asset, then the unregistered URI, then
		// Three, which fails while it plays.
		send(service.getPlayAction(), 3);
		send(service.getPlayAction(), 4);
		send(service.getPlayAction(), 2);
		idle(400);
		List<String> errors = broadcasts();
		// retainAll drops every other broadcast and keeps the errors in the order they were sent.
		errors.retainAll(Arrays.asList("Unable to play Missing", "Unable to play Unknown", "Unable to play Three"));
		assertEquals(Arrays.asList("Unable to play Missing", "Unable to play Unknown", "Unable to play Three"), errors);
		assertTrue(service.isStopped());
	}

	@Test
	public void aDownloadAskedToAutoplayPlaysItsFileFromTheCache() throws Exception
	{
		// A separate cache service whose answers reach the AudioService under test.
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		File file = new File(app.getCacheDir(), "c.ogg");
		file.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		cache.setFilePath("http://localhost/c.ogg", file.getPath());
		cache.setAvailable("http://localhost/c.ogg", true);

		// Without AUTOPLAY the cache's answer plays nothing.
		cache.download("http://localhost/c.ogg", false, false);
		idle(10);
		assertTrue(service.isIdle());
		// With autoplay set, the cache's answer makes the service play item 2 from the cached file
		// instead of streaming it.
		cache.download("http://localhost/c.ogg", false, true);
		idle(10);
		assertSame(playlist.getItem(2), service.getCurrentItem());
		assertTrue(service.isPlaying() && !service.isStreaming());

		// A DOWNLOADED broadcast for item 1's URI makes the service play it from the registered
		// /cache/b.ogg path rather than as a stream.
		cache.broadcastDownloaded("http://localhost/b.ogg", "/cache/b.ogg", true);
		idle(10);
		assertSame(playlist.getItem(1), service.getCurrentItem());
		assertTrue(service.isPlaying() && !service.isStreaming());
		controller.destroy();
	}
}
