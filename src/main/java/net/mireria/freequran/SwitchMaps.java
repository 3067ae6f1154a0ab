/*
 * Builds lookup tables that turn enum constants into small case numbers for switch statements.
 * Each array is sized by its enum's values() and indexed by ordinal(); the constants named below
 * get 1, 2, 3 in the order shown, and every other slot stays 0. Example:
 * playbackState[PlaybackState.Paused.ordinal()] is 4 and repeatMode[RepeatMode.OFF.ordinal()] is
 * 1.
 */
package net.mireria.freequran;

final class SwitchMaps {
	static final int playOrder[];
	static final int playlistError[];
	static final int playbackState[];
	static final int repeatMode[];

	static {
		playOrder = new int[PlayOrder
				.values().length];
		// Each assignment has its own catch, so a constant that cannot be resolved at run time
		// leaves its slot at 0 while the rest of the table still fills in, and class
		// initialization does not fail.
		try {
			playOrder[PlayOrder.SEQUENTIAL
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playOrder[PlayOrder.SHUFFLE
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		// Despite the field name, this table is indexed by CacheError ordinals.
		playlistError = new int[CacheError
				.values().length];
		try {
			playlistError[CacheError.ERROR_SAVING
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistError[CacheError.ERROR_LOADING
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistError[CacheError.ERROR_EXPANDING
					.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// Four states map to 1 through 4; a PlaybackState constant not listed here maps to 0.
		playbackState = new int[PlaybackState
				.values().length];
		try {
			playbackState[PlaybackState.Preparing
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Stopped
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Playing
					.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Paused
					.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		repeatMode = new int[RepeatMode
				.values().length];
		try {
			repeatMode[RepeatMode.OFF
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS
					.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
