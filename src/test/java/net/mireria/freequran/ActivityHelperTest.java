/*
 * Checks ActivityHelper.handleOptionsItem on a bare Activity with three items. An item it does not
 * handle returns false, shows no dialog and leaves the screen open. The about item returns true
 * and shows AboutDialogs' dialog through dialog id 0. The home item returns true and finishes the
 * screen.
 */
package net.mireria.freequran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest
{
	/**
	 * Answers dialog id 0 with AboutDialogs' dialog and every other id with null, so the latest
	 * dialog the test finds is the one handleOptionsItem asked for.
	 */
	public static class Screen extends Activity
	{
		@Override
		protected Dialog onCreateDialog(int id)
		{
			return id == 0 ? AboutDialogs.create(this) : null;
		}
	}

	@Test
	public void otherItemsPassAboutOpensTheAboutDialogHomeLeaves()
	{
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

		// R.id.stop stands for any item handleOptionsItem leaves alone: it returns false, opens no
		// dialog and keeps the screen open.
		assertFalse(ActivityHelper.handleOptionsItem(screen, new ActionMenuItem(screen, 0, R.id.stop, 0, 0, "")));
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(screen.isFinishing());

		assertTrue(ActivityHelper.handleOptionsItem(screen, new ActionMenuItem(screen, 0, R.id.about, 0, 0, "")));
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("About Free Quran", shadowOf(about).getTitle().toString());
		assertFalse(screen.isFinishing());

		assertTrue(ActivityHelper.handleOptionsItem(screen, new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "")));
		assertTrue(screen.isFinishing());
	}
}
