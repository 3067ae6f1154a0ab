/*
 * Runs ScreenJobsTest for Audio149215 and adds one case. The screen is stopped, the service gets
 * another screen's playlist, and the screen is restarted; the service keeps that playlist and the
 * screen still shows its own rows.
 */
package net.mireria.freequran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class Audio149215Test extends ScreenJobsTest
{
	public Audio149215Test()
	{
		super(Audio149215.class, 8215);
	}

	/** PlaybackServiceConnection4 takes over the service's playlist only when it matches this screen's. */
	@Test
	public void comingBackWhileAnotherScreensPlaylistIsInTheServiceLeavesItThere()
	{
		controller.pause().stop();
		host.pump();
		// Audio149122's folder and name, so this playlist can never match the screen's own.
		Playlist other = new Playlist("Audio149122/playlist_614608_584610_149122", "Audio149122",
				Arrays.asList(new AudioItem("track1.ogg", "Other", null, null, null, null, PlayerType.ASSET)));
		service().setPlaylist(other);
		controller.restart().start().resume();
		host.pump();
		assertSame(other, service().getPlaylist());
		assertEquals("Track 1", row(0, R.id.row_title));
	}
}
