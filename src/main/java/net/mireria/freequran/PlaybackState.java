/*
 * Four player states; Stopped is a new Playlist's state until AudioService's state is copied in.
 */
package net.mireria.freequran;

/**
 * AudioService's player state. The name travels in the STATE_CHANGED broadcast and is read back
 * with valueOf, so the spelling stays as it is.
 */
public enum PlaybackState
{
	Preparing,
	Stopped,
	Playing,
	Paused
}
