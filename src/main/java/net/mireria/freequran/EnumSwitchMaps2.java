/*
 * Lookup tables that map the ordinals of PlayOrder, CacheError, PlaybackState and RepeatMode to
 * fixed numbers counting from 1, independent of declaration order. Each table is sized to its
 * enum's values().length, and any constant not listed keeps 0. For example,
 * playbackState[PlaybackState.Playing.ordinal()] is 3 whatever Playing's ordinal is.
 */
package net.mireria.freequran;

final class EnumSwitchMaps2 {
    /**
     * This array is initialised in its field declaration, which runs before the static block, so
     * playOrder already exists when the block fills it.
     */
    static final int[] playOrder = new int[PlayOrder.values().length];
    static final int[] playlistError;
    static final int[] playbackState;
    static final int[] repeatMode;

    static {
        // Each store sits in its own try, so a NoSuchFieldError for one absent constant leaves
        // that slot at 0 and the other slots still get filled.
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
