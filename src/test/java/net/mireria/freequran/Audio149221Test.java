/*
 * Runs the inherited ScreenJobsTest cases against Audio149221, given 8221.
 */
package net.mireria.freequran;

public class Audio149221Test extends ScreenJobsTest
{
	public Audio149221Test()
	{
		super(Audio149221.class, 8221);
	}
}
