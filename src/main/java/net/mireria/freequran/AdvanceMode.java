/*
 * Passed to Playlist.next; the activity's next button passes MANUAL.
 */
package net.mireria.freequran;

/**
 * Why a playlist moves to the next track: the user's next button (MANUAL) or a track's end
 * (AUTOMATIC). Repeating one track applies only to AUTOMATIC.
 */
public enum AdvanceMode
{
	MANUAL,
	AUTOMATIC
}
