package net.mireria.freequran;

/**
 * Each array is indexed by enum ordinal and sized to values().length. Unassigned entries stay 0. A
 * missing constant raises NoSuchFieldError, which is caught, so the other entries still load.
 * Example: if SHUFFLE is absent, only SEQUENTIAL maps to 1. Case numbers start at 1 so that 0
 * means no mapping. Reordering the constants is harmless, because the lookup goes through
 * ordinal().
 */
final class SwitchMaps {
	static final int $SwitchMap$net$mireria$freequran$PlaybackOrder[];
	static final int $SwitchMap$net$mireria$freequran$PlaylistError[];
	static final int $SwitchMap$net$mireria$freequran$PlaybackState[];
	static final int $SwitchMap$net$mireria$freequran$RepeatMode[];

	static {
		$SwitchMap$net$mireria$freequran$PlaybackOrder = new int[PlayOrder
				.values().length];
		try {
			$SwitchMap$net$mireria$freequran$PlaybackOrder[PlayOrder.SEQUENTIAL
					.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			$SwitchMap$net$mireria$freequran$PlaybackOrder[PlayOrder.SHUFFLE
					.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		$SwitchMap$net$mireria$freequran$PlaylistError = new int[CacheError
				.values().length];
		try {
			$SwitchMap$net$mireria$freequran$PlaylistError[CacheError.ERROR_SAVING
					.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			$SwitchMap$net$mireria$freequran$PlaylistError[CacheError.ERROR_LOADING
					.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			$SwitchMap$net$mireria$freequran$PlaylistError[CacheError.ERROR_EXPANDING
					.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) {
		}
		$SwitchMap$net$mireria$freequran$PlaybackState = new int[PlaybackState
				.values().length];
		try {
			$SwitchMap$net$mireria$freequran$PlaybackState[PlaybackState.Preparing
					.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			$SwitchMap$net$mireria$freequran$PlaybackState[PlaybackState.Stopped
					.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			$SwitchMap$net$mireria$freequran$PlaybackState[PlaybackState.Playing
					.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			$SwitchMap$net$mireria$freequran$PlaybackState[PlaybackState.Paused
					.ordinal()] = 4;
		} catch (NoSuchFieldError _ex) {
		}
		$SwitchMap$net$mireria$freequran$RepeatMode = new int[RepeatMode
				.values().length];
		try {
			$SwitchMap$net$mireria$freequran$RepeatMode[RepeatMode.OFF
					.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			$SwitchMap$net$mireria$freequran$RepeatMode[RepeatMode.ONE_TRACK
					.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			$SwitchMap$net$mireria$freequran$RepeatMode[RepeatMode.ALL_TRACKS
					.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) {
		}
	}
}
