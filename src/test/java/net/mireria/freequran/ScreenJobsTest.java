/*
 * Drives one launcher screen per subclass through what a user does: list rows, play controls,
 * options and context menus, dialogs and restarts. startScreen() has AndroidHost serve the
 * screen's port before the activity is set up. Helpers then act on views or menus and call
 * host.pump() or host.advance() before the assertions read the results. Results come from the
 * views, AudioService, shadow dialogs, toasts and the host's started intents. Several tests call
 * host.close() so that the tracks, the feed or the status page can no longer be fetched.
 */
package net.mireria.freequran;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a screen does for its user, on one screen started as the manifest starts it, with AndroidHost
 * running its services and serving its localhost tracks. Every screen has the same four tracks (res/values/audioN.xml):
 * two bundled ones, a podcast feed that the playlist manager expands into "Episode 1", and a live
 * stream. A subclass passes its screen and port to the constructor and overrides only what its
 * screen really does otherwise: blinksWhilePaused(), or a test (@Override @Test) or a helper
 * (contextItem, row ...) whose path differs on that screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenJobsTest
{
	/**
	 * Group ids of the row context menu items, which contextItem matches against getGroupId.
	 */
	static final int INFO = 6, RINGTONE = 1, NOTIFICATION = 2, ALARM = 3, SHARE = 4;
	/**
	 * Host time in ms advanced so the list lays out before its rows are read.
	 */
	static final long FRAME = 20;
	/**
	 * Group ids that the screen's download handlers read from a menu item; chooseDownloadItem
	 * builds such an item.
	 */
	static final int DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, CANCEL_DOWNLOAD = 13, RESTART = 18, DELETE = 19;

	final Class<? extends ListActivity> screen;
	final int port;
	/**
	 * One per test, closed in stopHost.
	 */
	AndroidHost host;
	ActivityController<? extends ListActivity> controller;
	/**
	 * Replaced by restart(), since a recreate makes a new activity instance.
	 */
	ListActivity activity;

	protected ScreenJobsTest(Class<? extends ListActivity> screen, int port)
	{
		this.screen = screen;
		this.port = port;
	}

	/** The current time blinks while paused (122, 123, 207, 215); 196, 198 and 222 blink it while playing. */
	protected boolean blinksWhilePaused()
	{
		return true;
	}

	@Before
	public void startScreen() throws Exception
	{
		// Mounted, so that setting a track as a sound has storage; one test unmounts it later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new AndroidHost();
		// Serves the port before the activity exists, so the feed and tracks the screen asks for
		// on its first start are already there.
		host.serve(port);
		// setup() takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(screen).setup();
		activity = controller.get();
		host.pump();
	}

	@After
	public void stopHost()
	{
		host.close();
		// Drops the file-descriptor transform and the data sources that tagFirstTrack or a test
		// registered, which would otherwise carry into the next test.
		DataSource.reset();
	}

	// ---- the screen as a user reaches it

	View view(int id)
	{
		return activity.findViewById(id);
	}

	String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	void click(int id)
	{
		// Fails the test if the view had no click listener.
		assertTrue(view(id).performClick());
		host.pump();
	}

	/** A row of the list as drawn in the next frame, scrolled into view. */
	View row(int position)
	{
		ListView list = activity.getListView();
		host.advance(FRAME);
		// Example: with rows 0 to 2 visible, position 3 is selected into view and a second frame
		// lays it out. The child index is the position minus the first visible position.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition())
		{
			list.setSelection(position);
			host.advance(FRAME);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	String row(int position, int id)
	{
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	void tapRow(int position)
	{
		// The position doubles as the row id.
		activity.getListView().performItemClick(row(position), position, position);
		host.pump();
	}

	/** The options menu as the window builds and prepares it before showing it. */
	Menu optionsMenu()
	{
		// Builds a new menu on every call, so its items and checked states follow the screen's
		// current onPreparePanel. It is not the menu the action bar shows (see windowMenu).
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	void select(int id)
	{
		// findItem returns null when the screen did not add that item.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu().findItem(id));
		host.pump();
	}

	/** The items of a row's context menu as the screen builds it on a long press. */
	Menu contextMenu(int position)
	{
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		ListView list = activity.getListView();
		// The list is the context menu's view; the info carries the row view, its position, and
		// the position as id.
		activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row(position), position, position));
		return menu;
	}

	MenuItem contextItem(int position, int group)
	{
		Menu menu = contextMenu(position);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getGroupId() == group)
				return menu.getItem(i);
		// null when the row's menu has no item in that group, as when the ringtone item is left
		// out.
		return null;
	}

	void chooseContextItem(int position, int group)
	{
		activity.onContextItemSelected(contextItem(position, group));
		host.pump();
	}

	/** The download handlers: no menu offers their items, so the item is made as the handler reads it. */
	void chooseDownloadItem(int position, int group)
	{
		// The item id carries the row position.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
		host.pump();
	}

	AudioService service()
	{
		return host.service(AudioService.class);
	}

	String string(int id, Object... args)
	{
		return activity.getString(id, args);
	}

	int resource(String name, String type)
	{
		// Returns 0 when no resource has that name and type.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	String[] array(String suffix)
	{
		// For Audio149122, "_track_titles" reads the array "Audio149122_track_titles".
		return activity.getResources().getStringArray(resource(screen.getSimpleName() + suffix, "array"));
	}

	int drawableOf(int imageView)
	{
		// The resource the shown drawable was created from, compared against R.drawable ids.
		return shadowOf(((ImageView) view(imageView)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Tags track1.ogg as the device's retriever would read them. The retriever sees a bundled
	 * track as its slice of the package (setDataSource(fd, offset, length)): the offset names it.
	 */
	void tagFirstTrack() throws Exception
	{
		// Every file descriptor maps to a key made from its offset alone, so the key built below
		// matches what the retriever gets for track1.ogg.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// "Audio149122" gives "149122".
		String number = screen.getSimpleName().substring("Audio".length());
		AssetFileDescriptor asset = activity.getAssets().openFd("Audio" + number + "/playlist_614608_584610_" + number + "/track1.ogg");
		// Built from the same offset the screen's retriever will see; the descriptor is then
		// closed, since only the offset is needed.
		DataSource source = DataSource.toDataSource("asset@" + asset.getStartOffset());
		asset.close();
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, "Reciter");
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUM, "Juz 1");
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, "2010");
	}

	String dialogText(int id)
	{
		View view = ShadowDialog.getLatestDialog().findViewById(id);
		// Returns null for a view that is invisible or gone, so a hidden dialog field reads as
		// null.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	// ---- the jobs

	@Test
	public void opensAsALauncherEntryWithItsTitleTracksControlsAndBackground()
	{
		boolean launcher = false;
		// True if any launcher entry of the package is this screen's class.
		for (ResolveInfo entry : activity.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName()), 0))
			launcher |= entry.activityInfo.name.equals(screen.getName());
		assertTrue(launcher);
		// "Audio149122" shows as "Audio 149122".
		assertEquals(screen.getSimpleName().replace("Audio", "Audio "), activity.getActionBar().getTitle().toString());
		String[] titles = array("_track_titles"), descriptions = array("_track_descriptions");
		// Row 2 is the podcast feed, which the expansion replaced with its first episode.
		titles[2] = "Episode 1";
		descriptions[2] = "An episode from the feed";
		assertEquals(titles.length, activity.getListView().getCount());
		for (int i = 0; i < titles.length; i++)
		{
			assertEquals(titles[i], row(i, R.id.row_title));
			assertEquals(descriptions[i], row(i, R.id.row_description));
		}
		assertEquals(string(R.string.no_track), text(R.id.track_title));
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		assertEquals(View.GONE, view(R.id.pause).getVisibility());
		assertFalse(view(R.id.seekbar).isEnabled());
		// The background drawable is named after the screen in lower case, e.g.
		// "audio149122_background_image".
		assertEquals(resource(screen.getSimpleName().toLowerCase() + "_background_image", "drawable"), drawableOf(R.id.background_image));
	}

	@Test
	public void aRowOrPlayPlaysPauseStopsAndTheSeekBarFollowsThePlayer()
	{
		tapRow(0);
		assertTrue(service().isPlaying());
		assertEquals("Track 1", text(R.id.track_title));
		assertEquals(View.GONE, view(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		// The first track lasts 3 s.
		assertEquals("0:03", text(R.id.time_total));
		host.advance(1000);
		SeekBar seekBar = (SeekBar) view(R.id.seekbar);
		// One second of host time moves the seek bar to 1 s of progress, counted in ms.
		assertEquals(1, seekBar.getProgress() / 1000);
		assertEquals("0:01", text(R.id.time_current));
		// fromUser is true, as for a drag, so the screen seeks the service to 2000 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		host.pump();
		assertEquals(2000, service().getPosition());
		assertEquals("0:02", text(R.id.time_current));
		click(R.id.pause);
		assertTrue(service().isPaused());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		click(R.id.play);
		assertTrue(service().isPlaying());
		select(R.id.stop);
		assertTrue(service().isStopped());
		// Stopping resets the current time and shows no track.
		assertEquals("0:00", text(R.id.time_current));
		assertEquals(string(R.string.no_track), text(R.id.track_title));
	}

	@Test
	public void nextAndPreviousMoveThePlayerThroughTheListAndATrackThatEndsGoesOn()
	{
		tapRow(0);
		click(R.id.next);
		assertEquals("Track 2", service().getCurrentItem().getTitle());
		assertEquals("Track 2", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Track 1", text(R.id.track_title));
		assertTrue(service().isPlaying());
		// Lets the first track play to its end, so the automatic advance starts the second.
		host.advance(AndroidHost.DURATION + 100);
		assertEquals("Track 2", text(R.id.track_title));
	}

	/** AudioService's ERROR broadcast: the screen shows its message where the title stands. */
	@Test
	public void aTrackThatCannotBePlayedShowsTheMessage()
	{
		// The player throws when handed track 3's file, so playing that track fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(array("_track_files")[3]), new IOException("no stream"));
		tapRow(3);
		assertTrue(service().isStopped());
		assertEquals(string(R.string.unable_to_play_track, "Live stream"), text(R.id.track_title));
	}

	@Test
	public void theCurrentTimeBlinksInTheStateTheScreenSays()
	{
		tapRow(0);
		// While playing, the time blinks only on screens that do not blink it while paused; once
		// stopped, it never blinks.
		assertEquals(!blinksWhilePaused(), blinks());
		click(R.id.pause);
		assertEquals(blinksWhilePaused(), blinks());
		select(R.id.stop);
		assertFalse(blinks());
	}

	/** Whether the current time shows and hides over the next second and a half. */
	boolean blinks()
	{
		// Samples the visibility at 0.5, 1.0 and 1.5 s; more than one distinct value means it
		// toggled.
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 3; i++)
		{
			host.advance(500);
			seen.add(view(R.id.time_current).getVisibility());
		}
		return seen.size() > 1;
	}

	/** A screen stopped before AudioService connects lets go of the binding it asked for, and binds again when it starts. */
	@Test
	public void aScreenStoppedBeforeTheServiceConnectsUnbindsAndBindsAgain()
	{
		// A second screen, started but not yet pumped, so its binding has not connected.
		ActivityController<? extends ListActivity> early = Robolectric.buildActivity(screen).create().start();
		// Counted while both screens are bound.
		int bound = shadowOf(activity.getApplication()).getBoundServiceConnections().size();
		early.stop();
		host.pump();
		// Stopping it before the connection arrives drops its binding, leaving one fewer.
		assertEquals(bound - 1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
		early.restart().start();
		host.pump();
		assertEquals(bound, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
		// Stopped and destroyed so its binding does not outlive the test.
		early.stop().destroy();
	}

	@Test
	public void shuffleAndRepeatFromTheBoxesAndTheSubmenusAreStoredAndRestored()
	{
		// The shuffle box turns shuffle on, and the repeat box then sets ONE_TRACK.
		click(R.id.indicator_shuffle_box);
		assertEquals(string(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, service().getPlayOrder());
		click(R.id.indicator_repeat_box);
		assertEquals(string(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ONE_TRACK, service().getRepeatMode());
		// The submenus' repeat all and shuffle off replace what the boxes set.
		select(R.id.repeat_mode_all);
		select(R.id.shuffle_mode_off);
		assertEquals(RepeatMode.ALL_TRACKS, service().getRepeatMode());
		assertEquals(PlayOrder.SEQUENTIAL, service().getPlayOrder());
		// After the recreate, the indicators and the checked menu items show the stored modes.
		restart();
		assertEquals(R.drawable.ic_indicator_shuffle_off, drawableOf(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, drawableOf(R.id.indicator_repeat));
		Menu menu = optionsMenu();
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
	}

	/** A restart as on a rotation: the screen is recreated from its saved state. */
	void restart()
	{
		// recreate saves the state and builds a new activity, so the field has to be read again.
		controller.recreate();
		activity = controller.get();
		host.pump();
	}

	@Test
	public void trackInfoOfABundledTrackShowsItsTags() throws Exception
	{
		tagFirstTrack();
		chooseContextItem(0, INFO);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Track 1", dialogText(R.id.title_text));
		assertEquals("Reciter", dialogText(R.id.artist_text));
		assertEquals("Juz 1", dialogText(R.id.album_text));
		assertEquals("2010", dialogText(R.id.year_text));
		assertEquals("A bundled track", dialogText(R.id.description_text));
		// A bundled track has no status page, so that field is hidden.
		assertNull(dialogText(R.id.shoutcast_text));
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsStatusPage()
	{
		chooseContextItem(3, INFO);
		String status = dialogText(R.id.shoutcast_text);
		// The listeners, bitrate and current song come from the status page the host serves for
		// the stream.
		assertTrue(status, status.contains(string(R.string.metadata_current_listeners, 3, 2)));
		assertTrue(status, status.contains(string(R.string.metadata_bitrate, 128)));
		assertTrue(dialogText(R.id.title_text).endsWith("Live Song"));
	}

	/** Robolectric prepares a managed dialog only when it creates it, so this is a test of its own. */
	@Test
	public void trackInfoOfALiveStreamWhoseStatusPageFailsShowsOnlyItsTitle()
	{
		// With the host closed the status page cannot be fetched, so the dialog falls back to the
		// track's own title.
		host.close();
		chooseContextItem(3, INFO);
		assertEquals(array("_track_titles")[3], dialogText(R.id.title_text));
		assertNull(dialogText(R.id.shoutcast_text));
	}

	/** A stream page that is not a status page marks the stream as bad (the screen's last bad html): it isn't fetched again, after a restart neither. */
	@Test
	public void aLiveStreamWithoutAStatusPageIsNotFetchedAgain() throws Exception
	{
		host.close();
		AtomicInteger fetches = new AtomicInteger();
		// A server of its own on the screen's port. It answers the stream's status page path with
		// a page that is not a status page and counts the fetches.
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
			// Dismisses the dialog with its positive button, so the next info request opens a new
			// one.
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

	@Test
	public void setAsRingtoneNotificationOrAlarmWithEachChecksToast()
	{
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		// Groups 1 to 3 map to types[group - 1].
		for (int group = RINGTONE; group <= ALARM; group++)
		{
			chooseContextItem(0, group);
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, types[group - 1]));
		}
		// A live stream cannot be set as a sound, and the toast names which sound.
		chooseContextItem(3, NOTIFICATION);
		assertEquals(string(R.string.unable_to_set_live_stream, string(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Without mounted storage, a bundled track cannot be set either.
		chooseContextItem(1, ALARM);
		assertEquals(string(R.string.unable_to_set_no_external_storage, string(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
		// With no phone, the ringtone item is left out of the menu.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertNull(contextItem(0, RINGTONE));
	}

	@Test
	public void shareSendsTheNowPlayingTextFromTheActionBarAndARowsText()
	{
		tapRow(0);
		// Sharing from the action bar sends the now-playing title; sharing from a row sends that
		// row's title.
		select(R.id.share);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(string(R.string.listening_to, "Track 1"), sent.getStringExtra(Intent.EXTRA_TEXT));
		chooseContextItem(1, SHARE);
		assertEquals(string(R.string.listening_to, "Track 2"), shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aSavedPlaylistIsLoadedOnRestartWithoutTheFeed()
	{
		// With the host closed the feed cannot be fetched, so row 2 can only come from the saved
		// playlist.
		host.close();
		// Keeps only the intents that this restart starts.
		host.started.clear();
		controller.pause().stop();
		host.pump();
		controller.restart().start().resume();
		host.pump();
		assertEquals("Episode 1", row(2, R.id.row_title));
		List<String> actions = new ArrayList<String>();
		// Keeps the last part of each action, e.g. "LOAD" from "...action.LOAD".
		for (Intent intent : host.started)
			actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
		assertTrue(actions.toString(), actions.contains("LOAD") && !actions.contains("EXPAND"));
	}

	@Test
	public void refreshExpandsThePlaylistWithASpinnerWhichAnExpandErrorHidesToo()
	{
		// Runs once with the feed served and once with the host closed, when the expansion fails.
		for (boolean served : new boolean[] { true, false })
		{
			if (!served)
				host.close();
			Menu menu = optionsMenu();
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
			// The spinner is set as the refresh item's action view at once, and removed when the
			// expansion ends, with or without an error.
			assertNotNull(menu.findItem(R.id.refresh).getActionView());
			host.pump();
			assertNull(menu.findItem(R.id.refresh).getActionView());
			// After a failed expansion the list keeps the episode it had before.
			assertEquals("Episode 1", row(2, R.id.row_title));
		}
	}

	@Test
	public void theDownloadHandlersDownloadDeletePlayFromTheCacheAndRestart()
	{
		AudioCacheService cache = host.service(AudioCacheService.class);
		chooseDownloadItem(2, DOWNLOAD);
		// The cache path for the episode's URL on the host.
		File file = new File(cache.getFilePath("http://localhost:" + port + "/episode1.wav"));
		assertTrue(file.exists());
		// DOWNLOAD only fetches the file; it does not play it.
		assertTrue(service().isStopped());
		chooseDownloadItem(2, DELETE);
		assertFalse(file.exists());
		chooseDownloadItem(2, DOWNLOAD_AND_PLAY);
		assertTrue(service().isPlaying());
		assertEquals("Episode 1", service().getCurrentItem().getTitle());
		host.advance(1000);
		assertEquals("0:01", text(R.id.time_current));
		chooseDownloadItem(2, RESTART);
		// RESTART takes playback back to 0:00.
		assertEquals("0:00", text(R.id.time_current));
		int started = host.started.size();
		chooseDownloadItem(2, CANCEL_DOWNLOAD);
		// Nothing is downloading, so cancelling starts no new intent.
		assertEquals(started, host.started.size());
	}

	@Test
	public void aboutOpensItsDialogAndHomeLeaves()
	{
		select(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(string(R.string.about_dialog_title, string(R.string.app_name)), shadowOf(about).getTitle().toString());
		// The home item finishes the screen.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRestartKeepsTheListPositionTheTrackInfoDialogTheNowPlayingTitleAndTheSpinner() throws Exception
	{
		tagFirstTrack();
		tapRow(0);
		chooseContextItem(0, INFO);
		// Scrolls row 3 into view so that the list's first visible row moves off 0.
		row(3);
		int first = activity.getListView().getFirstVisiblePosition();
		restart();
		// One frame lets the recreated list lay out at its restored position.
		host.advance(FRAME);
		assertTrue(first > 0);
		assertEquals(first, activity.getListView().getFirstVisiblePosition());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Reciter", dialogText(R.id.artist_text));
		assertEquals("Track 1", text(R.id.track_title));
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		// a restart while the playlist manager is still expanding shows the refresh spinner again
		activity.getSharedPreferences("net.mireria.freequran." + screen.getSimpleName() + ".PlaylistManager", 0).edit()
				.putString("STATUS", CacheError.EXPANDING.name()).commit();
		restart();
		host.advance(FRAME);
		// Checked on the window's own menu, because the spinner sits on the menu the action bar
		// holds.
		assertNotNull(windowMenu().findItem(R.id.refresh).getActionView());
	}

	/** The options menu that the window made for the action bar. */
	Menu windowMenu()
	{
		// Asks the window for the options panel state without creating one, then reads that
		// panel's menu field.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
				ReflectionHelpers.ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}
}
