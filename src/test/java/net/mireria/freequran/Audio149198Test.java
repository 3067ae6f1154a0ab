/*
 * Runs ScreenJobsTest for Audio149198, overriding blinksWhilePaused to false because its ticker
 * stops on pause.
 */
package net.mireria.freequran;

public class Audio149198Test extends ScreenJobsTest
{
	public Audio149198Test()
	{
		super(Audio149198.class, 8198);
	}

	/** Audio149198 blinks the current time while playing (startTicker on Playing, stopTicker on Paused). */
	@Override
	protected boolean blinksWhilePaused()
	{
		return false;
	}
}
