/*
 * Runs the inherited ScreenJobsTest cases against Audio149207, given 8207.
 */
package net.mireria.freequran;

public class Audio149207Test extends ScreenJobsTest
{
	public Audio149207Test()
	{
		super(Audio149207.class, 8207);
	}
}
