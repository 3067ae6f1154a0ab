/*
 * Formats milliseconds as minutes and seconds.
 */
package net.mireria.freequran;

/**
 * Track times as the screens show them.
 */
public final class TimeFormat
{
	private TimeFormat()
	{
	}

	/**
	 * Milliseconds as "m:ss", e.g. 65000 -> "1:05".
	 */
	public static String format(int milliseconds)
	{
		int seconds = milliseconds / 1000;
		// Parts of a second are dropped, so 59999 gives 0:59. Minutes are not wrapped into hours,
		// so 3725000 gives 62:05.
		return (seconds / 60) + (seconds % 60 < 10 ? ":0" : ":") + (seconds % 60);
	}
}
