/*
 * Tests SetRingtoneService under Robolectric by starting it with an intent that carries an audio
 * item, a playlist folder and a ringtone type. After each run the test reads the action of the
 * last broadcast the service sent. It then reads the stored default back through RingtoneManager
 * and the content resolver, checking both its bytes and its media columns. The cases are a bundled
 * asset set as each of the three types, a track fetched from a local HTTP server, and failures for
 * a missing URL and a missing asset.
 */
package net.mireria.freequran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
	/**
	 * Used both as the AUDIO_FOLDER extra and as the asset path prefix, so the bundled track1.ogg
	 * must exist under this folder in the test assets.
	 */
	private static final String FOLDER = "Audio149122/playlist_614608_584610_149122";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the service as Android does and returns the action of its broadcast. */
	private String set(AudioItem item, int type)
	{
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_ITEM", item)
				.putExtra("net.mireria.freequran.SetRingtoneService.AUDIO_FOLDER", FOLDER)
				.putExtra("net.mireria.freequran.SetRingtoneService.RINGTONE_TYPE", type);
		// handleIntent runs the service's work on the test thread, so its broadcast is already
		// recorded when the next line reads it.
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Broadcasts pile up across set calls within one test, so only the last one belongs to
		// this call; an empty list would throw here.
		Intent broadcast = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.CATEGORY_DEFAULT, broadcast.getCategories().iterator().next());
		return broadcast.getAction();
	}

	/** The default sound of a type, read back through RingtoneManager: its folder, title, flags and bytes. */
	private String[] defaultSound(int type, byte[] bytes) throws Exception
	{
		// This gives whatever URI the service stored for the type; opening it proves the copied
		// file holds exactly the source bytes.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
		try (InputStream in = app.getContentResolver().openInputStream(uri))
		{
			assertArrayEquals(bytes, in.readAllBytes());
		}
		try (Cursor cursor = app.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.TITLE, MediaStore.Audio.AudioColumns.IS_RINGTONE,
				MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM }, null, null, null))
		{
			cursor.moveToFirst();
			// The result is the parent folder name, the title, and the three IS_ flags joined into
			// one string; a ringtone, for example, gives "100".
			return new String[] { new File(cursor.getString(0)).getParentFile().getName(), cursor.getString(1), cursor.getString(2) + cursor.getString(3) + cursor.getString(4) };
		}
	}

	@Test
	public void eachTypeGetsTheBundledTrackAsItsOwnDefault() throws Exception
	{
		byte[] asset;
		try (InputStream in = app.getAssets().open(FOLDER + "/track1.ogg"))
		{
			asset = in.readAllBytes();
		}
		AudioItem item = new AudioItem("track1.ogg", "Track 1", null, null, null, null, PlayerType.ASSET);
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] folders = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
		// Flags are in ringtone, notification, alarm order: each type must set only its own flag.
		String[] flags = { "100", "010", "001" };
		// All three types are set before any check, which proves that setting a later type leaves
		// the earlier defaults in place.
		for (int type : types)
			assertEquals("net.mireria.freequran.SetRingtoneService.RINGTONE_SET", set(item, type));
		for (int i = 0; i < 3; i++)
			assertArrayEquals(new String[] { folders[i], "Track 1", flags[i] }, defaultSound(types[i], asset));
	}

	@Test
	public void aUrlTrackIsFetchedAndAFileThatCantBeHadIsAnError() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back when building the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final byte[] sound = { 'O', 'g', 'g', 'S', 1, 2, 3 };
		server.createContext("/sounds/chime.ogg", exchange -> {
			exchange.sendResponseHeaders(200, sound.length);
			exchange.getResponseBody().write(sound);
			exchange.close();
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/sounds/";
			assertEquals("net.mireria.freequran.SetRingtoneService.RINGTONE_SET", set(
					new AudioItem(base + "chime.ogg", "Chime", null, null, null, null, PlayerType.STREAM), RingtoneManager.TYPE_NOTIFICATION));
			assertEquals("Chime", defaultSound(RingtoneManager.TYPE_NOTIFICATION, sound)[1]);

			// No context serves gone.ogg, so the server answers 404 and the service must broadcast
			// ERROR.
			assertEquals("net.mireria.freequran.SetRingtoneService.ERROR", set(
					new AudioItem(base + "gone.ogg", "Gone", null, null, null, null, PlayerType.STREAM), RingtoneManager.TYPE_ALARM));
		}
		finally
		{
			// Stopping in finally shuts the server down even when an assertion fails.
			server.stop(0);
		}
		// Both failures target the alarm type, so the null default checked next shows that neither
		// failure left a partial default behind.
		assertEquals("net.mireria.freequran.SetRingtoneService.ERROR", set(
				new AudioItem("missing.ogg", "Missing", null, null, null, null, PlayerType.ASSET), RingtoneManager.TYPE_ALARM));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}
}
