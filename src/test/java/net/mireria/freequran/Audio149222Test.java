/*
 * Runs ScreenJobsTest for Audio149222, overriding blinksWhilePaused to false because its time
 * blink stops on pause.
 */
package net.mireria.freequran;

public class Audio149222Test extends ScreenJobsTest
{
	public Audio149222Test()
	{
		super(Audio149222.class, 8222);
	}

	/** startTimeBlink starts the blink on Preparing and Playing; stopTimeBlink stops it on Paused and Stopped. */
	@Override
	protected boolean blinksWhilePaused()
	{
		return false;
	}
}
