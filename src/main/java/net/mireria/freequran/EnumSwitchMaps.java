/*
 * Maps enum ordinals to small case numbers for four enums: PlayOrder, CacheError (in
 * playlistError), PlaybackState and RepeatMode. Each array is sized to its enum's values(), so
 * every ordinal is a valid index. A lookup of table[value.ordinal()] gives 1 to 4 for a mapped
 * constant and 0 otherwise; for example, playbackState[PlaybackState.Paused.ordinal()] is 4.
 */
package net.mireria.freequran;

// Ordinal lookup tables for switches on enums.
final class EnumSwitchMaps {

    static final int[] playOrder = new int[PlayOrder.values().length];
    static final int[] playlistError;
    static final int[] playbackState;
    static final int[] repeatMode;

    static {
        try {
            playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        playlistError = new int[CacheError.values().length];
        try {
            playlistError[CacheError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistError[CacheError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playbackState = new int[PlaybackState.values().length];
        try {
            playbackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playbackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playbackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playbackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
