/*
 * The two orders that Playlist.move understands; SHUFFLE follows Playlist.order.
 */
package net.mireria.freequran;

/**
 * The order a playlist plays in. The name is stored in the preferences (PLAYLIST_MODE) and read
 * back with valueOf.
 */
public enum PlayOrder
{
	SEQUENTIAL,
	SHUFFLE
}
