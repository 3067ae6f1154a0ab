/*
 * Checks Playlist as PlaylistExpander builds it from a screen's string arrays: track fields,
 * whether it is expandable, the adapter's rows, and next and previous under each repeat mode and
 * under shuffle. It also checks TimeFormat and PeriodicTimer. withTrackArrays replaces the
 * application's Resources so that the ids FILES..TYPES return test arrays, and screenPlaylist
 * builds from those ids. PlaylistManagerTest reuses both helpers.
 */
package net.mireria.freequran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
	/**
	 * Ids that the replacement Resources answers: id k returns arrays[k - 1], so these must stay 1
	 * through 4 in this order.
	 */
	static final int FILES = 1, TITLES = 2, DESCRIPTIONS = 3, TYPES = 4;
	/**
	 * Used as the playlist's path, folder and id.
	 */
	static final String PATH = "Audio149122/playlist_614608_584610_149122";

	/**
	 * Stands in for a screen's four string arrays (ids FILES..TYPES) in the app's resources.
	 */
	static Application withTrackArrays(final String[] files, String type)
	{
		// The rows are files, titles, descriptions and types, each as long as files.
		final String[][] arrays = { files, new String[files.length], new String[files.length], new String[files.length] };
		for (int i = 0; i < files.length; i++)
		{
			arrays[1][i] = "Title " + i;
			arrays[2][i] = "Description " + i;
			arrays[3][i] = (i == 0) ? type : "ASSET";
		}
		Application app = RuntimeEnvironment.getApplication();
		Resources real = app.getResources();
		// Swaps the base context's mResources field by reflection. Every later getStringArray
		// through this application reads these arrays until the next call swaps them again. An id
		// outside 1..4 throws ArrayIndexOutOfBoundsException.
		ReflectionHelpers.setField(app.getBaseContext(), "mResources",
				new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration())
				{
					@Override
					public String[] getStringArray(int id)
					{
						return arrays[id - 1];
					}
				});
		return app;
	}

	static Playlist screenPlaylist(Application app, PlayOrder order, RepeatMode repeat)
	{
		// AUTOMATIC load mode with the given order and repeat mode. The owner is
		// Audio149122_PlaylistManager, the manager that PlaylistManagerTest saves and loads with.
		return new PlaylistExpander(app).setPath(PATH)
				.setTracks(app, FILES, TITLES, DESCRIPTIONS, TYPES).setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(order).setRepeatMode(repeat).setOwner(Audio149122_PlaylistManager.class.getName()).build();
	}

	@Test
	public void screenBuildsItsPlaylistFromItsArraysAndTheAdapterShowsOneRowPerTrack()
	{
		Application app = withTrackArrays(new String[] { "a.ogg", "b.ogg", "c.ogg" }, "ASSET");
		// All tracks are ASSET, so the playlist is not expandable; the last check shows that one
		// PODCAST track makes it expandable.
		assertFalse(Playlist.isExpandable(app, TYPES, FILES));
		Playlist playlist = screenPlaylist(app, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		assertEquals(3, playlist.size());
		assertEquals("Audio149122/playlist_614608_584610_149122", playlist.getFolder());
		assertEquals("b.ogg", playlist.getItem(1).getUri());
		assertTrue(playlist.getItem(1).isAsset());
		// A new playlist has no current track (-1).
		assertEquals(-1, playlist.getCurrentIndex());
		playlist.setCurrentIndex(1);

		Activity screen = Robolectric.buildActivity(Activity.class).create().get();
		PlaylistAdapter adapter = new PlaylistAdapter(screen, playlist, R.layout.audio_list_row_audio149122);
		assertEquals(3, adapter.getCount());
		assertEquals("c.ogg", adapter.getItem(2).getUri());
		FrameLayout list = new FrameLayout(screen);
		for (int row = 0; row < 3; row++)
		{
			// No convertView is passed, so each call inflates and binds a fresh row.
			TextView title = (TextView) adapter.getView(row, null, list).findViewById(R.id.row_title);
			TextView description = (TextView) adapter.getView(row, null, list).findViewById(R.id.row_description);
			assertEquals("Title " + row, title.getText().toString());
			assertEquals("Description " + row, description.getText().toString());
			// Only the current row, index 1, is drawn bold.
			assertEquals(row == 1, title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD);
		}

		// This call replaces the arrays used above, so it has to come last.
		assertTrue(Playlist.isExpandable(withTrackArrays(new String[] { "http://feed" }, "PODCAST"), TYPES, FILES));
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode()
	{
		Playlist playlist = screenPlaylist(withTrackArrays(new String[] { "a", "b", "c" }, "ASSET"),
				PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		// From no current track, next moves to index 0.
		assertTrue(playlist.next(AdvanceMode.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
		// With repeat OFF, previous fails at the first track. At the last track next fails in
		// either advance mode and leaves the index at 2.
		assertFalse(playlist.previous());
		playlist.setCurrentIndex(2);
		assertFalse(playlist.next(AdvanceMode.AUTOMATIC));
		assertFalse(playlist.next(AdvanceMode.MANUAL));
		assertEquals(2, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK repeats the track on an automatic advance, but a manual next still moves on,
		// wrapping from 2 to 0.
		assertTrue(playlist.next(AdvanceMode.AUTOMATIC));
		assertEquals(2, playlist.getCurrentIndex());
		assertTrue(playlist.next(AdvanceMode.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps both ways: previous goes from 0 to 2, and next goes from 2 back to 0.
		assertTrue(playlist.previous());
		assertEquals(2, playlist.getCurrentIndex());
		assertTrue(playlist.next(AdvanceMode.AUTOMATIC));
		assertEquals(0, playlist.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceInItsOrder()
	{
		String[] files = new String[20];
		for (int i = 0; i < files.length; i++)
			files[i] = i + ".ogg";
		Application app = withTrackArrays(files, "ASSET");
		Playlist playlist = screenPlaylist(app, PlayOrder.SHUFFLE, RepeatMode.OFF);
		int[] played = new int[files.length];
		for (int i = 0; i < files.length; i++)
		{
			// Each of twenty automatic advances must succeed; the 21st fails because repeat is
			// OFF.
			assertTrue(playlist.next(AdvanceMode.AUTOMATIC));
			played[i] = playlist.getCurrentIndex();
		}
		assertFalse(playlist.next(AdvanceMode.AUTOMATIC));
		int[] sorted = played.clone();
		Arrays.sort(sorted);
		// Sorted, the played indices are exactly 0..19, so every track played once.
		assertArrayEquals(screenOrder(files.length), sorted);
		// The played order must differ from plain list order, which shows that a shuffle took
		// place.
		assertNotEquals(Arrays.toString(screenOrder(files.length)), Arrays.toString(played));
		assertTrue(playlist.previous());
		// previous steps back along the shuffle order, to the track played before the last one.
		assertEquals(played[files.length - 2], playlist.getCurrentIndex());

		Playlist other = screenPlaylist(app, PlayOrder.SHUFFLE, RepeatMode.OFF);
		// Same tracks, so it matches, but it has its own shuffle order.
		assertTrue(other.matches(playlist));
		assertFalse(other.hasSameOrderAs(playlist));
		assertTrue(playlist.hasSameOrderAs(playlist));
		playlist.setPlayOrder(PlayOrder.SEQUENTIAL);
		playlist.setCurrentIndex(4);
		// Back in SEQUENTIAL, next follows list order from 4 to 5.
		assertTrue(playlist.next(AdvanceMode.MANUAL));
		assertEquals(5, playlist.getCurrentIndex());
	}

	@Test
	public void timesReadMinutesAndSecondsAndThePausedTimeBlinks()
	{
		// Milliseconds to m:ss with the seconds truncated: 65999 ms is 65 s, shown as "1:05".
		// 3700000 ms is 3700 s, which is 61 min 40 s; minutes are not split into hours.
		assertEquals("0:00", TimeFormat.format(0));
		assertEquals("1:05", TimeFormat.format(65999));
		assertEquals("61:40", TimeFormat.format(3700000));

		final int[] runs = { 0 };
		PeriodicTimer blink = new PeriodicTimer(() -> runs[0]++);
		blink.start();
		// Three runs over 1.6 s of main looper time, and none after stop.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertEquals(3, runs[0]);
		blink.stop();
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertEquals(3, runs[0]);
	}

	/**
	 * The identity order 0..size-1, which the shuffle is compared against.
	 */
	private static int[] screenOrder(int size)
	{
		int[] order = new int[size];
		for (int i = 0; i < size; i++)
			order[i] = i;
		return order;
	}
}
