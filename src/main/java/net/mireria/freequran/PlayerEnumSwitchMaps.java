/*
 * Holds the same four ordinal tables as EnumSwitchMaps, with identical numbers. PlayOrder maps
 * SEQUENTIAL to 1 and SHUFFLE to 2; CacheError maps ERROR_SAVING, ERROR_LOADING and
 * ERROR_EXPANDING to 1 to 3; PlaybackState maps Preparing, Stopped, Playing and Paused to 1 to 4;
 * and RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1 to 3. Unmapped ordinals stay 0. The two
 * classes are separate, so changing one does not change the other.
 */
package net.mireria.freequran;

// Ordinal lookup tables for switches on enums.
final class PlayerEnumSwitchMaps {
    /**
     * playOrder is created by its field initializer, which runs before the static block. The other
     * three arrays are created inside the block, just before they are filled.
     */
    static final int[] playOrder = new int[PlayOrder.values().length];
    static final int[] playlistError;
    static final int[] playbackState;
    static final int[] repeatMode;

    static {
        try {
            PlayerEnumSwitchMaps.playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            PlayerEnumSwitchMaps.playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        playlistError = new int[CacheError.values().length];
        try {
            PlayerEnumSwitchMaps.playlistError[CacheError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            PlayerEnumSwitchMaps.playlistError[CacheError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            PlayerEnumSwitchMaps.playlistError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        playbackState = new int[PlaybackState.values().length];
        try {
            PlayerEnumSwitchMaps.playbackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            PlayerEnumSwitchMaps.playbackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            PlayerEnumSwitchMaps.playbackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            PlayerEnumSwitchMaps.playbackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        repeatMode = new int[RepeatMode.values().length];
        try {
            PlayerEnumSwitchMaps.repeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            PlayerEnumSwitchMaps.repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            PlayerEnumSwitchMaps.repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
