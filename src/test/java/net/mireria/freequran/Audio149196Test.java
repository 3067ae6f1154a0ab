package net.mireria.freequran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class Audio149196Test extends ScreenJobsTest
{
	public Audio149196Test()
	{
		super(Audio149196.class, 8196);
	}

	@Override
	protected boolean blinksWhilePaused()
	{
		return false;
	}

	/** A live stream whose page is no status page is remembered (lastBadHtml) and not fetched again. */
	@Test
	public void aLiveStreamWithoutAStatusPageIsFetchedOnce() throws Exception
	{
		host.close();
		AtomicInteger fetches = new AtomicInteger();
		byte[] page = "<html><body>no status</body></html>".getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/7.html", exchange -> {
			fetches.incrementAndGet();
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
			chooseContextItem(3, INFO);
		}
		finally
		{
			server.stop(0);
		}
		assertEquals(1, fetches.get());
		assertEquals("Live stream", dialogText(R.id.title_text));
		assertNull(dialogText(R.id.shoutcast_text));
	}
}
