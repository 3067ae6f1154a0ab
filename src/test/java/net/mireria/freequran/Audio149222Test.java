package net.mireria.freequran;

public class Audio149222Test extends ScreenJobsTest
{
	public Audio149222Test()
	{
		super(Audio149222.class, 8222);
	}

	/** access$6100 starts the blink on Preparing, Playing and Stopped; access$6800 stops it on Paused. */
	@Override
	protected boolean blinksWhilePaused()
	{
		return false;
	}
}
