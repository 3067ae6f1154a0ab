/*
 * Every callback reaching Recorder is appended, in order, to the shared calls list, and each test
 * compares that list. The executor override runs doInBackground inside execute(), while results
 * wait on the main looper. For that reason each test executes its tasks and then idles the looper
 * before asserting. A local server returns statusPage at /7.html, answering 404 when the page is
 * empty. ShadowMediaMetadataRetriever supplies tags keyed by file descriptor slice or by URL.
 */
package net.mireria.freequran;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Track info loads: a bundled track's and a URL track's tags, a live stream's status page from a
 * server on this machine, the error codes, and cancelling.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoadTest
{
	private final List<Object> calls = new ArrayList<>();
	private final Recorder recorder = new Recorder();
	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads it while the test thread writes it.
	 */
	private volatile String statusPage;

	private class Recorder implements TrackInfoCallback4, TrackLoadListener2
	{
		/**
		 * Absent values show as empty pieces, as in "|Choir||" and "|||", so the title field and
		 * the getters must give empty strings rather than null.
		 */
		public void onTrackInfo(TrackInfo info) { calls.add(info.title + "|" + info.getArtist() + "|" + info.getAlbum() + "|" + info.getYear()); }
		public void onLoaded(LoadResult result) { calls.add(result); }
		public void onError(String uri, int errorCode) { calls.add(uri + " " + errorCode); }
	}

	@Before
	public void setUp() throws Exception
	{
		// doInBackground runs inside execute(); the result waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// stream() points at "/;stream.mp3", yet only /7.html is served; the tests therefore rely
		// on HtmlFetchTask requesting /7.html on the stream's host and port.
		server.createContext("/7.html", exchange -> {
			byte[] body = statusPage.getBytes("UTF-8");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private String stream()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
	}

	private List<Object> fetchStatus(String page)
	{
		// The page must be set before execute, since the handler reads it during the inline
		// doInBackground.
		statusPage = page;
		calls.clear();
		new HtmlFetchTask(recorder).execute(stream());
		shadowOf(Looper.getMainLooper()).idle();
		// This returns the live list, so each caller must assert on it before the next fetch
		// clears it.
		return calls;
	}

	private AssetFileDescriptor slice(long offset) throws Exception
	{
		File file = File.createTempFile("track", ".ogg");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		// The file holds 64 zero bytes, and the descriptor covers 32 of them starting at offset;
		// slice(16) therefore spans bytes 16 to 47.
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), offset, 32);
	}

	private static DataSource source(AssetFileDescriptor fd)
	{
		// Tags registered under this source match only if MetadataTask passes the retriever the
		// same descriptor, start offset and length.
		return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	}

	@Test
	public void tagsOfBundledAndUrlTracks() throws Exception
	{
		// An asset is a slice of the package: its tags are found at its own offset.
		AssetFileDescriptor asset = slice(16);
		DataSource source = source(asset);
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_TITLE, "Al-Fatiha");
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, "Reciter");
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUM, "Juz 1");
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, "2010");
		// Without an artist tag the album artist stands in.
		AssetFileDescriptor albumArtistOnly = slice(0);
		ShadowMediaMetadataRetriever.addMetadata(source(albumArtistOnly), METADATA_KEY_ALBUMARTIST, "Choir");
		// This key must equal the URL handed to TrackInfoFetchTask exactly.
		ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1/track.ogg", METADATA_KEY_ALBUM, "Remote");
		// The screens call execute(fd) on the raw MetadataTask.
		new MetadataTask(recorder).execute(asset);
		new MetadataTask(recorder).execute(albumArtistOnly);
		new TrackInfoFetchTask(recorder).execute("http://127.0.0.1/track.ogg");
		shadowOf(Looper.getMainLooper()).idle();
		// Results arrive in execution order because each doInBackground runs inline and posts its
		// result to the main looper in turn.
		assertEquals(Arrays.asList("Al-Fatiha|Reciter|Juz 1|2010", "|Choir||", "||Remote|"), calls);
	}

	@Test
	public void liveStreamStatusPage()
	{
		// The body holds seven comma-separated fields. The title keeps its own comma, which shows
		// that everything after the sixth comma is the song title.
		LoadResult result = (LoadResult) fetchStatus("<html><body>12,1,30,100,9,128,Qari - Surah, live</body></html>").get(0);
		assertEquals(Arrays.asList(12, 1, 30, 100, 9, 128, "Qari - Surah, live"),
				Arrays.asList(result.getCurrentListeners(), result.getStatus(), result.getPeakListeners(),
						result.getMaxListeners(), result.getUniqueListeners(), result.getBitrate(), result.getSongTitle()));
	}

	@Test
	public void failuresGiveTheErrorCodeThenTheEmptyResult() throws Exception
	{
		// -1: not a status page; -3: a status page whose numbers aren't; -2: no page (fetched again next time).
		assertEquals(Arrays.asList(stream() + " -1", LoadResult.empty()), fetchStatus("<html><body>It works!</body></html>"));
		// The parser accepts a body without an html wrapper, but "n/a" in the bitrate position
		// fails the number parse, giving -3.
		assertEquals(Arrays.asList(stream() + " -3", LoadResult.empty()), fetchStatus("<body>12,1,30,100,9,n/a,Song</body>"));
		// An empty page makes the server answer 404.
		assertEquals(Arrays.asList(stream() + " -2", LoadResult.empty()), fetchStatus(""));
		// A bundled track that can't be read still gives (empty) track info.
		calls.clear();
		AssetFileDescriptor broken = slice(0);
		// The retriever throws for this source, yet MetadataTask still reports track info with
		// every field blank.
		ShadowMediaMetadataRetriever.addException(source(broken), new IllegalArgumentException());
		new MetadataTask(recorder).execute(broken);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("|||"), calls);
	}

	@Test
	public void cancelledTasksCallBackNothing() throws Exception
	{
		statusPage = "<body>1,1,1,1,1,128,Song</body>";
		HtmlFetchTask html = new HtmlFetchTask(recorder);
		TrackInfoFetchTask url = new TrackInfoFetchTask(recorder);
		MetadataTask asset = new MetadataTask(recorder);
		html.execute(stream());
		url.execute("http://127.0.0.1/track.ogg");
		// Each doInBackground has already run inline; only the posted results wait on the looper.
		asset.execute(slice(0));
		// The screens keep each task as their TrackInfoLoader and cancel it there.
		for (TrackInfoLoader loader : Arrays.<TrackInfoLoader>asList(html, url, asset)) {
			// Cancelling before the looper idles means AsyncTask skips onPostExecute, so no
			// callback reaches the recorder.
			loader.cancel(true);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, calls.size());
	}
}
