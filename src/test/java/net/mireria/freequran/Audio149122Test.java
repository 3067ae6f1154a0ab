/*
 * Runs the inherited ScreenJobsTest cases against Audio149122, given 8122.
 */
package net.mireria.freequran;

public class Audio149122Test extends ScreenJobsTest
{
	public Audio149122Test()
	{
		super(Audio149122.class, 8122);
	}
}
