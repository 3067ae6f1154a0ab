/*
 * Runs ScreenJobsTest for Audio149196, overriding blinksWhilePaused to false because its blink
 * stops when paused.
 */
package net.mireria.freequran;

public class Audio149196Test extends ScreenJobsTest
{
	public Audio149196Test()
	{
		super(Audio149196.class, 8196);
	}

	/** startProgressTimer starts the blink on Preparing and Playing; stopProgressTimer stops it on Paused and Stopped. */
	@Override
	protected boolean blinksWhilePaused()
	{
		return false;
	}
}
