/*
 * Each test gets a fresh HTTP server on a free loopback port, which counts requests and answers
 * every path with the same AUDIO bytes, and an AudioCacheService created through its controller.
 * start sends an action intent with one string extra. runStartedServices then runs each started
 * IntentService inline on the test thread, in order, including the ones they start. await idles
 * the main looper until a condition holds or five seconds pass. The cache's answers are read back
 * from the application's recorded broadcasts, with their common prefix cut off, in the order they
 * were sent.
 */
package net.mireria.freequran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The download cache through AudioCacheService as Android starts it: its intents and calls, the
 * services it starts (FileDownloader, AudioCacheSaver, AudioCacheLoader) run from what it started,
 * and its answers as broadcasts. Tracks are served by an HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	private static final String EXTRA = "net.mireria.freequran.extra.";
	private static final String ANSWER = "net.mireria.freequran.AudioCache.broadcast.";
	private static final byte[] AUDIO = "OggS audio".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts every request the server receives, so a test can show that a file was not fetched
	 * again.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * Holds /slow responses open after their first bytes until counted down. Once released, every
	 * later /slow request passes straight through.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /slow… sends half the track, then waits for release; *.html answers as a web page.
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/ogg");
			// A length of 0 means a chunked response: the client cannot know the size in advance
			// and reads until the body closes.
			exchange.sendResponseHeaders(200, 0);
			OutputStream body = exchange.getResponseBody();
			body.write(AUDIO);
			// Flushed so the first bytes reach the downloader before the /slow wait, letting it
			// report DOWNLOADING while the response is still open.
			body.flush();
			try
			{
				if (path.startsWith("/slow"))
					release.await(5, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
			}
			body.close();
		});
		server.start();
		// Only create() runs here; each test supplies its own intents through withIntent and
		// startCommand.
		controller = Robolectric.buildService(AudioCacheService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void start(String action, String extra, String value)
	{
		controller.withIntent(new Intent("net.mireria.freequran.AudioCache.action." + action).putExtra(EXTRA + extra, value)).startCommand(0, 1);
	}

	/** Runs the services started so far (and those they start), and delivers their broadcasts. */
	private void runStartedServices() throws Exception
	{
		// The queue is read again after each run, so services started while an intent was handled
		// run in the same loop. Each one is built, handles its intent and is destroyed.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
			Robolectric.buildIntentService(Class.forName(next.getComponent().getClassName()).asSubclass(IntentService.class), next).create().handleIntent().destroy();
	}

	private void await(BooleanSupplier done) throws InterruptedException
	{
		// Polls every 10 ms for up to 5000 ms, idling the main looper each time so posted
		// broadcasts and callbacks run; the final assert fails the test on a timeout.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private List<String> answers()
	{
		List<String> answers = new ArrayList<String>();
		// Only actions with the ANSWER prefix are kept, in send order, so the list holds the
		// cache's replies alone.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (intent.getAction().startsWith(ANSWER))
				answers.add(intent.getAction().substring(ANSWER.length()));
		return answers;
	}

	private Intent lastAnswer(String name)
	{
		// The latest matching broadcast wins, and the result is null when none was sent, which
		// await treats as not done yet.
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ((ANSWER + name).equals(intent.getAction()))
				last = intent;
		return last;
	}

	@Test
	public void downloadSavesTheFileIntoTheCacheFolderOnce() throws Exception
	{
		String uri = url("/track.ogg");
		// AUTOPLAY true must come back on the DOWNLOADED answer.
		controller.withIntent(new Intent("net.mireria.freequran.AudioCache.action.DOWNLOAD")
				.putExtra(EXTRA + "FROM_URI", uri).putExtra(EXTRA + "AUTOPLAY", true)).startCommand(0, 1);
		// Runs FileDownloader and whatever it starts, so the file is on disk when this returns.
		runStartedServices();
		File file = new File(service.getFilePath(uri));
		assertEquals(new File(service.getCacheDirPath()), file.getParentFile());
		assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
		assertTrue(service.isCached(uri));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		// The exact sequence includes the two STATUS_CHANGE answers before DOWNLOADING, so any
		// change in how often status is broadcast breaks this check.
		assertEquals(Arrays.asList("STATUS_CHANGE", "STATUS_CHANGE", "DOWNLOADING", "STATUS_CHANGE", "DOWNLOADED"), answers());
		assertEquals(file.getPath(), lastAnswer("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH"));
		assertTrue(lastAnswer("DOWNLOADED").getBooleanExtra(EXTRA + "AUTOPLAY", false));

		// Asked again, the cache answers without the downloader.
		start("DOWNLOAD", "FROM_URI", uri);
		// Nothing was queued, so ALREADY_IN_CACHE was sent during startCommand itself.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(file.getPath(), lastAnswer("ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
		// An answer served from the cache leaves the entry READY, not DOWNLOADED.
		assertEquals(CacheState.READY, service.getStatus(uri));

		// An entry no longer marked available gets its file back without fetching it again.
		service.setAvailable(uri, false);
		start("DOWNLOAD", "FROM_URI", uri);
		runStartedServices();
		// Still one request in total: the second and third DOWNLOAD never reached the server.
		assertEquals(1, requests.get());
		assertTrue(service.isCached(uri));
	}

	@Test
	public void downloadIsRefusedForAWebPageAndWithoutStorage() throws Exception
	{
		String page = url("/page.html");
		start("DOWNLOAD", "FROM_URI", page);
		runStartedServices();
		// The server sends text/html for .html paths, and the download of that page ends in ERROR
		// with no file kept.
		assertEquals(CacheState.ERROR, service.getStatus(page));
		assertFalse(service.isCached(page));
		assertFalse(new File(service.getFilePath(page)).exists());
		// The service's receiver sends the downloader's message out in the FILE extra.
		assertTrue(lastAnswer("ERROR").getStringExtra(EXTRA + "FILE").contains("text/html"));

		// With storage removed, DOWNLOAD starts nothing and records no entry for the URI.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		String track = url("/track.ogg");
		start("DOWNLOAD", "FROM_URI", track);
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(service.contains(track));
	}

	@Test
	public void cancelDownloadStopsTheRunningDownload() throws Exception
	{
		String uri = url("/slow.ogg");
		start("DOWNLOAD", "FROM_URI", uri);
		// The queued FileDownloader intent is taken off the queue so it can run on a thread
		// instead of inline.
		Intent request = shadowOf(app).getNextStartedService();
		FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, request).create().get();
		// The download runs on its own thread, as on the service's worker thread.
		Thread worker = new Thread(() -> downloader.onHandleIntent(request));
		worker.start();
		// The /slow response is held open, so the status stays DOWNLOADING until release.
		await(() -> service.getStatus(uri) == CacheState.DOWNLOADING);

		service.cancelDownload(uri);
		// The intent that cancelDownload queued goes to the running downloader's onStartCommand
		// with startId 2, while onHandleIntent is still busy on the worker.
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		// Released only after the cancel, so the download is still mid-body when cancelled; join
		// then waits for onHandleIntent to return.
		release.countDown();
		worker.join();
		await(() -> service.getStatus(uri) == CacheState.CANCELLED);
		// A cancelled download leaves no partial file behind.
		assertFalse(new File(service.getFilePath(uri)).exists());
		assertFalse(service.isCached(uri));
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception
	{
		String uri = url("/track.ogg");
		start("DOWNLOAD", "FROM_URI", uri);
		runStartedServices();
		File file = new File(service.getFilePath(uri));
		start("DELETE", "FROM_URI", uri);
		// await idles the main looper until DELETED has been sent.
		await(() -> lastAnswer("DELETED") != null);
		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
		// After deleting, the entry is still known but is back to READY.
		assertEquals(CacheState.READY, service.getStatus(uri));
		assertEquals(file.getPath(), lastAnswer("DELETED").getStringExtra(EXTRA + "TO_PATH"));

		// A file that can't be deleted (here a folder with a file in it) is answered with ERROR.
		File folder = new File(service.getCacheDirPath(), "folder");
		new File(folder, "inside").mkdirs();
		// Points the entry at a folder that holds a file, which File.delete cannot remove.
		service.setFilePath(uri, folder.getPath());
		service.setAvailable(uri, true);
		start("DELETE", "FROM_URI", uri);
		await(() -> lastAnswer("ERROR") != null);
		assertEquals(uri, lastAnswer("ERROR").getStringExtra(EXTRA + "FILE"));
		// The failed delete leaves the entry cached.
		assertTrue(service.isCached(uri));
	}

	@Test
	public void savedCacheLoadsBackTheSameEntries() throws Exception
	{
		String uri = url("/track.ogg");
		// A screen's cache file that was never written loads as an empty map.
		service.requestLoad("Audio1_cache.dat");
		runStartedServices();
		assertNotNull(lastAnswer("LOADED"));
		// 1234 must come back as item.progress after the round trip through the saved file.
		service.updateItem(uri, 1234, CacheState.DOWNLOADED);
		service.setFilePath(uri, "/cache/track.ogg");
		service.setAvailable(uri, true);

		// Switching files saves the loaded one first.
		service.requestLoad("Audio2_cache.dat");
		runStartedServices();
		// Audio2_cache.dat was never written, so the map loaded from it lacks the URI.
		assertFalse(service.contains(uri));
		// Loading Audio1_cache.dat again brings back what the switch saved: state, availability,
		// progress and path.
		service.requestLoad("Audio1_cache.dat");
		runStartedServices();
		CacheItem item = service.getItem(uri);
		assertEquals(CacheState.DOWNLOADED, item.getState());
		assertTrue(item.isAvailable());
		assertEquals(1234, item.progress);
		assertEquals("/cache/track.ogg", service.getFilePath(uri));
		// The loaded map's status changes go out as STATUS_CHANGE.
		service.setStatus(uri, CacheState.PLAYING);
		assertEquals("PLAYING", lastAnswer("STATUS_CHANGE").getStringExtra(EXTRA + "STATUS"));

		// SAVE_CACHE writes the current map, with the status PLAYING, under copy.dat.
		start("SAVE_CACHE", "FILENAME", "copy.dat");
		runStartedServices();
		assertNotNull(lastAnswer("SAVED"));
		// Changed after saving, so each later load shows which file the map came from: STOPPED
		// survives the bad load, and PLAYING returns from copy.dat.
		service.setStatus(uri, CacheState.STOPPED);
		// A file that can't be read answers ERROR and leaves the cache as it is.
		Files.write(app.getFileStreamPath("bad.dat").toPath(), "not a cache".getBytes());
		start("LOAD_CACHE", "FILENAME", "bad.dat");
		runStartedServices();
		assertNotNull(lastAnswer("ERROR"));
		assertEquals(CacheState.STOPPED, service.getStatus(uri));
		start("LOAD_CACHE", "FILENAME", "copy.dat");
		runStartedServices();
		assertEquals(CacheState.PLAYING, service.getStatus(uri));
	}
}
