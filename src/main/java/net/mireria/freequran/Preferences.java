/*
 * Holds two static flags with their getters and reports whether external storage is mounted.
 */
package net.mireria.freequran;

import android.os.Environment;

/**
 * The download cache settings. The app has no settings screen, so the two flags are plain static
 * settings: cacheEnabled keeps downloaded files available to the playlists, autoDownloadEnabled
 * lets a list refresh start the downloads still QUEUED (off: nothing is fetched unasked).
 */
public final class Preferences
{
	/**
	 * Both flags are package-private and not final, so code in this package can change them at run
	 * time.
	 */
	static boolean cacheEnabled = true;
	static boolean autoDownloadEnabled = false;

	public static boolean isCacheEnabled()
	{
		return cacheEnabled;
	}

	public static boolean isAutoDownloadEnabled()
	{
		return autoDownloadEnabled;
	}

	/**
	 * The cache folder is on external storage, so it can be used only while that is mounted.
	 */
	public static boolean isStorageAvailable()
	{
		// Storage mounted read-only reports MEDIA_MOUNTED_READ_ONLY, so this returns false in that
		// case too.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
