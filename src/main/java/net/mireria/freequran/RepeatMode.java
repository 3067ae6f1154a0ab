/*
 * Lists the three repeat settings that a Playlist keeps.
 */
package net.mireria.freequran;

/**
 * What happens at a track's end. The name is stored in the preferences (REPEAT_MODE) and read
 * back with valueOf.
 */
public enum RepeatMode
{
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
