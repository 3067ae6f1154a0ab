package net.mireria.freequran;

public class Audio149196Test extends ScreenJobsTest
{
	public Audio149196Test()
	{
		super(Audio149196.class, 8196);
	}

	/** startProgressTimer starts the blink on Preparing, Playing and Stopped; stopProgressTimer stops it on Paused. */
	@Override
	protected boolean blinksWhilePaused()
	{
		return false;
	}
}
