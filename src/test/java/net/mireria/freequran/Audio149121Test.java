/*
 * Runs the inherited ScreenJobsTest cases against Audio149121, given 8121.
 */
package net.mireria.freequran;

public class Audio149121Test extends ScreenJobsTest
{
	public Audio149121Test()
	{
		super(Audio149121.class, 8121);
	}
}
