package net.mireria.freequran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class Audio149198Test extends ScreenJobsTest
{
	public Audio149198Test()
	{
		super(Audio149198.class, 8198);
	}

	/** Audio149198 blinks the current time while playing (startTicker on Playing, stopTicker on Paused). */
	@Override
	protected boolean blinksWhilePaused()
	{
		return false;
	}

	/** A stream page that is not a status page marks the stream as bad (lastBad7Html): it isn't fetched again, after a restart neither. */
	@Test
	public void aLiveStreamWithoutAStatusPageIsNotFetchedAgain() throws Exception
	{
		host.close();
		AtomicInteger fetches = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/7.html", exchange -> {
			fetches.incrementAndGet();
			byte[] page = "<html><body>ICY 200 OK</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(page);
			}
		});
		server.start();
		try
		{
			chooseContextItem(3, INFO);
			assertEquals(1, fetches.get());
			assertNull(dialogText(R.id.shoutcast_text));
			Dialog info = ShadowDialog.getLatestDialog();
			info.findViewById(android.R.id.button1).performClick();
			restart();
			chooseContextItem(3, INFO);
			assertEquals(1, fetches.get());
			assertEquals("Live stream", dialogText(R.id.title_text));
		}
		finally
		{
			server.stop(0);
		}
	}
}
