/*
 * The constructor sets state for the whole process: one media info provider for every source and
 * an inline AsyncTask executor. It also creates AudioService through service() and registers that
 * instance's binder, so any bindService to AudioService reaches the same object. start builds a
 * screen and pumps it. pump alternates idling the main looper with delivering the next queued
 * service intent, and advance moves the clock before pumping. Plain services are cached by class
 * name, while each IntentService intent gets a fresh instance. serve keeps one server per port,
 * and close stops them all and forgets the ports.
 */
package net.mireria.freequran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Android's part for the tests and the start. Robolectric creates the screens but runs no
 * service, so this host binds the screens to a real AudioService, hands every intent that a
 * screen or a service starts to its service (an IntentService handles it at once), plays every
 * data source as a device would (ShadowMediaPlayer: DURATION ms long), runs AsyncTasks on the
 * calling thread, and serves the screens' localhost URLs: a podcast feed with one episode, the
 * episode, and a live stream's status page.
 */
final class AndroidHost
{
	/**
	 * Length in milliseconds reported for every data source, so any track ends once the clock has
	 * advanced DURATION ms past its start.
	 */
	static final int DURATION = 3000;
	static final String STATUS_PAGE = "<html><body>3,1,7,100,2,128,Live Song</body></html>";

	final Application app = RuntimeEnvironment.getApplication();
	/** Every intent delivered to a started service, in order. */
	final List<Intent> started = new ArrayList<Intent>();
	/**
	 * Keyed by class name and filled lazily by service(), so each Service type is created once per
	 * host.
	 */
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	/**
	 * Ports already served, so a second serve on the same port returns without binding again.
	 */
	private final Set<Integer> ports = new HashSet<Integer>();

	AndroidHost()
	{
		// Every source, whatever its path, reports DURATION and is prepared with no delay, so no
		// test has to register its sources one by one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// Background work then runs on the thread that calls execute, before execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Created before any screen exists, so the binder registered below belongs to the same
		// cached instance that deliver later sends intents to.
		Service audio = service(AudioService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
	}

	/** Starts the screen as Android does (create, start, resume, visible) and lets it settle. */
	<T extends Activity> T start(Class<T> screen)
	{
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Delivers the service intents the screen queued while starting, so the test sees the
		// settled screen.
		pump();
		return activity;
	}

	/** Runs the main looper and the started services until nothing is left to do now. */
	void pump()
	{
		// Idling comes first so posted work can start services. Delivering one intent may post
		// more work, so the loop idles again and stops only when the looper has nothing due and
		// the queue is empty.
		for (Intent intent; ; )
		{
			shadowOf(Looper.getMainLooper()).idle();
			if ((intent = shadowOf(app).getNextStartedService()) == null)
				return;
			deliver(intent);
		}
	}

	/** Lets the clock move on (playback, timers), then pumps. */
	void advance(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		pump();
	}

	<T extends Service> T service(Class<T> type)
	{
		// Creates an instance once per class; deliver reuses it so started commands reach the
		// bound AudioService.
		Service service = services.get(type.getName());
		if (service == null)
			services.put(type.getName(), service = Robolectric.buildService(type).create().get());
		return type.cast(service);
	}

	private void deliver(Intent intent)
	{
		// Added before delivery, so started.size() gives each onStartCommand a startId counting
		// every delivery from 1; the third intent delivered gets 3.
		started.add(intent);
		try
		{
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// An IntentService is built, handles the intent and is destroyed for each intent. Any
			// other service keeps its cached instance and only gets onStartCommand.
			if (IntentService.class.isAssignableFrom(type))
				Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
			else
				service(type).onStartCommand(intent, 0, started.size());
		}
		catch (ClassNotFoundException e)
		{
			// An intent naming a class that cannot be loaded fails the test at once.
			throw new IllegalStateException(e);
		}
	}

	/** Serves a screen's localhost URLs on that port (once): /feed.xml, /episode1.wav, /7.html. */
	void serve(int port) throws IOException, InterruptedException
	{
		// Set.add returns false for a port already served, so screens that share a port share one
		// server.
		if (!ports.add(port))
			return;
		// With 60 retries a second apart, a port held by another run is waited for about a minute.
		HttpServer server = bind(port, 60);
		// The enclosure URL carries the same port, so the episode is fetched from this server.
		String feed = "<rss version=\"2.0\"><channel><title>Feed</title><item><title>Episode 1</title>"
				+ "<description>An episode from the feed</description><enclosure url=\"http://localhost:" + port
				+ "/episode1.wav\" type=\"audio/wav\"/></item></channel></rss>";
		respond(server, "/feed.xml", "application/rss+xml", feed.getBytes(StandardCharsets.UTF_8));
		// The bytes are all zero; playback length comes from the media info provider, not from the
		// file.
		respond(server, "/episode1.wav", "audio/wav", new byte[44]);
		respond(server, "/7.html", "text/html", STATUS_PAGE.getBytes(StandardCharsets.UTF_8));
		server.start();
		servers.add(server);
	}

	/** The ports are fixed by the screens' data, so a run beside another one waits for the port. */
	private static HttpServer bind(int port, int tries) throws IOException, InterruptedException
	{
		try
		{
			// Bound to the loopback address only; a backlog of 0 leaves the system default.
			return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		}
		catch (BindException e)
		{
			// tries counts down once per failure, and at 0 the last BindException is thrown, so a
			// start of 60 allows 61 attempts.
			if (tries == 0)
				throw e;
			Thread.sleep(1000);
			return bind(port, tries - 1);
		}
	}

	private static void respond(HttpServer server, String path, String type, byte[] body)
	{
		// Every request to the path gets the same body, whatever its method or query.
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			// The exact length is sent as Content-Length, so the client knows where the body ends.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
	}

	void close()
	{
		// A delay of 0 closes each server at once, without waiting for open exchanges.
		for (HttpServer server : servers)
			server.stop(0);
		servers.clear();
		// With the ports cleared, a later serve binds the same ports again.
		ports.clear();
	}
}
