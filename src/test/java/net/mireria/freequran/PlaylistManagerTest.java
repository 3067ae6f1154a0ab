/*
 * Runs each AudioN_PlaylistManager intent service against a feed served by a local HttpServer,
 * then checks its broadcasts, its current playlist and the status it stores in shared preferences.
 * manager() finds the service class by name through reflection and builds it, and the test then
 * calls handleIntent() itself. current() and setCurrent() reach the class's static playlist
 * accessors in the same way. The setup points the resource arrays at the local feed, so EXPAND
 * fetches it. Results are read back from the last broadcast and from each manager's preferences
 * file.
 */
package net.mireria.freequran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
	/**
	 * Three items, one of them without an enclosure; the expansion checks show that only the two
	 * items with an enclosure become tracks.
	 */
	private static final String FEED = "<rss><channel><title>Talks</title>"
			+ "<item><title>One</title><description>First</description><enclosure url=\"http://host/1.ogg\"/></item>"
			+ "<item><title>No audio</title></item>"
			+ "<item><title>Two</title><description>Second</description><enclosure url=\"http://host/2.ogg\"/></item>"
			+ "</channel></rss>";
	/**
	 * Every manager uses the same file name, so the first test deletes the file at the start of
	 * each pass.
	 */
	private static final String FILENAME = "Audio149122_playlist.json";

	private HttpServer server;
	/**
	 * Set from the test thread and read on the server's thread for each feed request. When set, it
	 * runs before the feed body is written, so a test can act in the middle of an expansion.
	 */
	private final AtomicReference<Runnable> onFeedRequest = new AtomicReference<Runnable>();
	private Application app;

	@Before
	public void serveFeed() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back below to build the feed URL;
		// a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed.xml", exchange ->
		{
			Runnable hook = onFeedRequest.get();
			if (hook != null)
				hook.run();
			byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		// Track 0 is the feed URL, typed PODCAST. Track 1 is "intro.ogg", which withTrackArrays
		// types ASSET. The ids that manager() passes as extras name these arrays.
		app = PlaylistTest.withTrackArrays(new String[] { "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml",
				"intro.ogg" }, "PODCAST");
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	/**
	 * Builds the manager for screen number n with an action such as "LOAD", "EXPAND", "SAVE" or
	 * "CANCEL", and creates it without handling the intent. Callers run handleIntent() or send
	 * other commands first. Class.forName throws if no AudioN_PlaylistManager exists for n.
	 */
	private static IntentServiceController<? extends IntentService> manager(String n, String action) throws Exception
	{
		@SuppressWarnings("unchecked")
		Class<? extends IntentService> cls = (Class<? extends IntentService>) Class
				.forName("net.mireria.freequran.Audio" + n + "_PlaylistManager");
		// With SAVE_AFTER_EXPANDING set to true, an EXPAND ends with a PLAYLIST_SAVED broadcast in
		// the first test.
		Intent intent = new Intent("net.mireria.freequran.Audio" + n + ".PlaylistManager.action." + action)
				.putExtra("net.mireria.freequran.PlaylistManager.extra.FILENAME", FILENAME)
				.putExtra("net.mireria.freequran.PlaylistManager.extra.FILES_RES_ID", PlaylistTest.FILES)
				.putExtra("net.mireria.freequran.PlaylistManager.extra.TITLES_RES_ID", PlaylistTest.TITLES)
				.putExtra("net.mireria.freequran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", PlaylistTest.DESCRIPTIONS)
				.putExtra("net.mireria.freequran.PlaylistManager.extra.TRACK_TYPES_RES_ID", PlaylistTest.TYPES)
				.putExtra("net.mireria.freequran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		return Robolectric.buildIntentService(cls, intent).create();
	}

	/**
	 * getCurrentPlaylist is static, so it is invoked with a null receiver; setCurrent does the
	 * same with setCurrentPlaylist.
	 */
	private static Playlist current(String n) throws Exception
	{
		return (Playlist) Class.forName("net.mireria.freequran.Audio" + n + "_PlaylistManager")
				.getDeclaredMethod("getCurrentPlaylist").invoke(null);
	}

	private static void setCurrent(String n, Playlist playlist) throws Exception
	{
		Class.forName("net.mireria.freequran.Audio" + n + "_PlaylistManager")
				.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, playlist);
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing has been broadcast yet, so call it only after
	 * a handled intent.
	 */
	private Intent lastBroadcast()
	{
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	private String lastStatus()
	{
		return lastBroadcast().getStringExtra("net.mireria.freequran.PlaylistManager.extra.STATUS");
	}

	private static String stored(Application app, String n)
	{
		// Mode 0 is MODE_PRIVATE; null means the manager never stored a status.
		return app.getSharedPreferences("net.mireria.freequran.Audio" + n + ".PlaylistManager", 0).getString("STATUS", null);
	}

	@Test
	public void everyManagerExpandsAFeedSavesItAndLoadsItBack() throws Exception
	{
		for (String n : new String[] { "149122", "149123", "149196", "149198", "149204", "149207", "149215", "149221", "149222" })
		{
			// Without the file, the first LOAD must fail with NOT_FOUND rather than load what an
			// earlier pass saved.
			app.deleteFile(FILENAME);
			manager(n, "LOAD").handleIntent();
			assertTrue(n, lastBroadcast().getAction().endsWith(n + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"));
			assertEquals(n, "NOT_FOUND", lastStatus());

			// The expander here is given only the path. The tracks come from the arrays that the
			// intent extras name, and the playlist's id stays PATH.
			setCurrent(n, new PlaylistExpander(app).setPath(PlaylistTest.PATH).build());
			manager(n, "EXPAND").handleIntent();
			// PLAYLIST_EXPANDED is not the last broadcast, because the save that follows sends its
			// own, so the whole list is searched.
			assertTrue(n, shadowOf(app).getBroadcastIntents().stream().anyMatch(
					i -> i.getAction().endsWith(n + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED")));
			assertTrue(n, lastBroadcast().getAction().endsWith(n + ".PlaylistManager.broadcast.PLAYLIST_SAVED"));
			Playlist expanded = current(n);
			// Worked case: the feed gives One and Two, the item without an enclosure is dropped,
			// and intro.ogg follows. So index 1 is Two, with the channel title as its album, and
			// index 2 is the bundled file.
			assertEquals(n, 3, expanded.size());
			assertEquals("http://host/2.ogg", expanded.getItem(1).getUri());
			assertEquals("Two", expanded.getItem(1).getTitle());
			assertEquals("Second", expanded.getItem(1).getDescription());
			assertEquals("Talks", expanded.getItem(1).getAlbum());
			assertEquals(PlayerType.STREAM, expanded.getItem(1).getPlayerType());
			assertEquals("intro.ogg", expanded.getItem(2).getUri());
			assertEquals(PlaylistTest.PATH, expanded.getId());

			// Clearing the in-memory playlist makes the LOAD read the file that was just saved,
			// and a file that young is stored as FRESH.
			setCurrent(n, null);
			manager(n, "LOAD").handleIntent();
			assertTrue(n, lastBroadcast().getAction().endsWith(n + ".PlaylistManager.broadcast.PLAYLIST_LOADED"));
			assertTrue(n, current(n).matches(expanded));
			assertEquals(n, "FRESH", stored(app, n));
		}
	}

	/** A cancel that comes before the expansion starts is reported once, and the status stays CANCELLED_EXPANDING. */
	@Test
	public void aCancelBeforeAnExpansionIsReportedOnce() throws Exception
	{
		for (String n : new String[] { "149121", "149122", "149123", "149196", "149198", "149204", "149207", "149215", "149221", "149222" })
		{
			// Created for EXPAND but not yet handled.
			IntentServiceController<? extends IntentService> expand = manager(n, "EXPAND");
			// The CANCEL arrives through onStartCommand with start id 2, as a second start request
			// would, before handleIntent runs the queued EXPAND.
			expand.get().onStartCommand(new Intent("net.mireria.freequran.Audio" + n + ".PlaylistManager.action.CANCEL"), 0, 2);
			setCurrent(n, new PlaylistExpander(app).setPath(PlaylistTest.PATH).build());
			// Counts the broadcasts so far, so the check below proves that the cancelled expansion
			// sends exactly one.
			int sent = shadowOf(app).getBroadcastIntents().size();
			expand.handleIntent();
			assertEquals(n, sent + 1, shadowOf(app).getBroadcastIntents().size());
			assertEquals(n, "CANCELLED_EXPANDING", lastStatus());
			assertEquals(n, "CANCELLED_EXPANDING", stored(app, n));
		}
	}

	@Test
	public void aSavedPlaylistLoadsBackTheSameWhileYoungEnough() throws Exception
	{
		Playlist saved = PlaylistTest.screenPlaylist(app, PlayOrder.SHUFFLE, RepeatMode.ALL_TRACKS);
		// A non-default index, play order and repeat mode show that the save keeps more than the
		// track list.
		saved.setCurrentIndex(1);
		Audio149122_PlaylistManager.setCurrentPlaylist(saved);
		manager("149122", "SAVE").handleIntent();
		assertEquals("SAVED", stored(app, "149122"));

		Audio149122_PlaylistManager.setCurrentPlaylist(null);
		manager("149122", "LOAD").handleIntent();
		Playlist loaded = Audio149122_PlaylistManager.getCurrentPlaylist();
		// hasSameOrderAs also checks that the shuffle order came back, not only the tracks.
		assertTrue(loaded.matches(saved) && loaded.hasSameOrderAs(saved));
		assertEquals(1, loaded.getCurrentIndex());
		assertEquals(PlayOrder.SHUFFLE, loaded.getPlayOrder());
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertArrayEquals(saved.getTrackTypes(), loaded.getTrackTypes());

		// A day old, or saved "in the future": stale. Not JSON: an error.
		File file = app.getFileStreamPath(FILENAME);
		// Read once, so each pass below rewrites the original save with only savedAt changed.
		String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// 86400000 ms is one day. The first value is one day and one minute back; the second is
		// one minute ahead.
		for (long savedAt : new long[] { System.currentTimeMillis() - 86400000L - 60000, System.currentTimeMillis() + 60000 })
		{
			try (FileWriter out = new FileWriter(file))
			{
				// Replaces only the first "savedAt" number in the saved JSON.
				out.write(json.replaceFirst("\"savedAt\":\\d+", "\"savedAt\":" + savedAt));
			}
			manager("149122", "LOAD").handleIntent();
			assertTrue(lastBroadcast().getAction().endsWith("PLAYLIST_NOT_LOADED"));
			assertEquals("STALE", lastStatus());
		}
		try (FileWriter out = new FileWriter(file))
		{
			out.write("not a playlist");
		}
		manager("149122", "LOAD").handleIntent();
		assertEquals("ERROR_LOADING", lastStatus());
		// readStatus shows that the error is stored as well as broadcast.
		assertEquals(CacheError.ERROR_LOADING, Audio149122_PlaylistManager.readStatus(app));
	}

	@Test
	public void cancelStopsARunningExpansionAndAWrite() throws Exception
	{
		final IntentServiceController<? extends IntentService> expand = manager("149207", "EXPAND");
		// The hook sends CANCEL while the feed request is being served, so the cancel lands after
		// the expansion has begun.
		onFeedRequest.set(() -> expand.get().onStartCommand(
				new Intent("net.mireria.freequran.Audio149207.PlaylistManager.action.CANCEL"), 0, 2));
		Audio149207_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setPath(PlaylistTest.PATH).build());
		expand.handleIntent();
		assertEquals("CANCELLED_EXPANDING", lastStatus());
		// The cancelled expansion leaves the current playlist with no tracks.
		assertEquals(0, Audio149207_PlaylistManager.getCurrentPlaylist().size());

		// A write whose state is already CANCELLED must fail with InterruptedIOException rather
		// than return as if it had saved.
		PlaylistFile file = new PlaylistFile(Audio149207_PlaylistManager.getCurrentPlaylist());
		file.state = CancelState.CANCELLED;
		try
		{
			file.write(app, FILENAME);
			// Reached only if write returns normally; the handler below catches
			// InterruptedIOException, not AssertionError.
			throw new AssertionError("a cancelled write must not look saved");
		}
		catch (java.io.InterruptedIOException expected)
		{
			assertTrue(file.isCancelled());
		}
	}
}
