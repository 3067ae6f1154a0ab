/*
 * A mutable cache entry whose fields the package sets directly; empty() gives a fresh entry in
 * state NONE.
 */
package net.mireria.freequran;

/**
 * One entry of the audio cache. progress is the saved playback position; available tells that
 * the file at filePath holds the downloaded track.
 */
public class CacheItem
{
	CacheState state = CacheState.NONE;
	int progress;
	/**
	 * Starts as the empty string rather than null, so a new entry has no path.
	 */
	String filePath = "";
	boolean available;

	public static CacheItem empty()
	{
		return new CacheItem();
	}

	public CacheState getState()
	{
		return state;
	}

	public boolean isAvailable()
	{
		return available;
	}
}
