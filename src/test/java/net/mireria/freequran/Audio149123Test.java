/*
 * Runs the inherited ScreenJobsTest cases for Audio149123 and adds one: opening the first row's
 * track info shows a dialog.
 */
package net.mireria.freequran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class Audio149123Test extends ScreenJobsTest
{
	public Audio149123Test()
	{
		super(Audio149123.class, 8123);
	}

	/** Its status-page result task checks the stream's URI against the last bad page; the now-playing title stays. */
	@Test
	public void trackInfoOfALiveStreamLeavesTheNowPlayingTitle()
	{
		tapRow(0);
		chooseContextItem(3, INFO);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Checked after the dialog opens, so a status page result that arrived does not rename the
		// title.
		assertEquals("Track 1", text(R.id.track_title));
	}
}
