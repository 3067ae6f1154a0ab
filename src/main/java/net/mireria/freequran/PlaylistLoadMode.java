/*
 * Holds a single mode. A playlist with no mode keeps null, and PlaylistFile saves that by leaving
 * out the key.
 */
package net.mireria.freequran;

/**
 * How a screen's playlist gets its tracks. AUTOMATIC: from the screen's resource arrays, or,
 * for an expandable playlist, from the playlist manager, without the user asking.
 */
public enum PlaylistLoadMode
{
	AUTOMATIC
}
