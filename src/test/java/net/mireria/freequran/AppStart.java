/*
 * Finds the launcher activities through the package manager. For each one it serves the ports
 * named in its "<Screen>_track_files" array, starts it through one AndroidHost, prints its view
 * tree and draws it into a PNG. The host is shared by all screens, so services created for one
 * screen are still there for the next, and a port already served is not bound twice. print skips
 * an invisible view together with its children and recurses into every visible ViewGroup.
 */
package net.mireria.freequran;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): starts every screen that the manifest declares as a launcher entry, the way
 * Android starts it (create, start, resume, visible), with AndroidHost running its services and
 * serving the localhost URLs of its tracks, prints what it shows and saves a screenshot of it under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void startEveryScreen() throws Exception
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// The test still passes with no screens; this line is the only sign of it.
		if (screens.isEmpty())
			System.out.println("No screen is declared in the manifest.");
		File folder = new File("target/screens");
		folder.mkdirs();
		AndroidHost host = new AndroidHost();
		for (ResolveInfo screen : screens)
		{
			Class<? extends Activity> type = Class.forName(screen.activityInfo.name).asSubclass(Activity.class);
			// Runs before start, so URLs the screen fetches while starting already have a server.
			serveTracks(host, type.getSimpleName() + "_track_files");
			Activity activity = host.start(type);
			System.out.println("== " + type.getSimpleName());
			// The action bar's title is used when there is an action bar, otherwise the activity's
			// own title.
			System.out.println("title: " + (activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle()));
			View root = activity.getWindow().getDecorView();
			print(root, "  ");
			// Math.max(1, …) because createBitmap throws on a zero width or height, which a root
			// that was never laid out has.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(folder, type.getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png.getPath());
		}
		host.close();
	}

	/** Serves the localhost ports that the screen's track files name. */
	private static void serveTracks(AndroidHost host, String arrayName) throws Exception
	{
		// getIdentifier returns 0 when the screen has no such array, which then yields no ports.
		int id = host.app.getResources().getIdentifier(arrayName, "array", host.app.getPackageName());
		Matcher port = Pattern.compile("^http://localhost:(\\d+)/").matcher("");
		for (String file : id == 0 ? new String[0] : host.app.getResources().getStringArray(id))
			if (port.reset(file).find())
				host.serve(Integer.parseInt(port.group(1)));
	}

	private static void print(View view, String indent)
	{
		// Returning here hides the whole subtree, so children of an invisible view are not printed
		// either.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() == View.NO_ID ? "" : idName(view);
		// A list reports only its row count. Non-empty text is checked before progress, and a
		// plain view is printed only when it has an id. Other groups print nothing of their own.
		if (view instanceof AbsListView)
			System.out.println(indent + "list " + id + ": " + ((AbsListView) view).getCount() + " rows");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + id + " \"" + ((TextView) view).getText() + "\"");
		else if (view instanceof ProgressBar)
			System.out.println(indent + id + " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax()
					+ (view.isEnabled() ? "" : " (disabled)"));
		else if (!(view instanceof ViewGroup) && id.length() > 0)
			System.out.println(indent + id + (view instanceof CompoundButton && ((CompoundButton) view).isChecked() ? " (checked)" : "")
					+ (view.isEnabled() ? "" : " (disabled)"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), view instanceof AbsListView ? indent + "  row: " : indent);
	}

	private static String idName(View view)
	{
		try
		{
			// An id that is not a resource makes this throw Resources.NotFoundException, a
			// RuntimeException, and the view then prints as #<id>.
			return view.getResources().getResourceEntryName(view.getId());
		}
		catch (RuntimeException e)
		{
			return "#" + view.getId();
		}
	}
}
