/*
 * Runs ScreenJobsTest for Audio149204, overriding blinksWhilePaused to false because its ticker
 * stops on pause.
 */
package net.mireria.freequran;

public class Audio149204Test extends ScreenJobsTest
{
	public Audio149204Test()
	{
		super(Audio149204.class, 8204);
	}

	/** Audio149204 blinks the current time while playing (startTicker on Playing, stopTicker stops it on Paused). */
	@Override
	protected boolean blinksWhilePaused()
	{
		return false;
	}
}
