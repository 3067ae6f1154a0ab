package net.mireria.freequran;

/**
 * Tables from an enum ordinal to a switch case number starting at 1. Slots that are never set stay
 * 0. Each array is sized from values().length when the class loads.
 */
final class EnumSwitchMaps2 {
    /**
     * Example: if SHUFFLE had ordinal 1, slot 1 would hold 2, and a switch on it would take case
     * 2.
     */
    static final int[] $SwitchMap$net$mireria$freequran$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$net$mireria$freequran$ErrorType;
    static final int[] $SwitchMap$net$mireria$freequran$PlaybackState;
    static final int[] $SwitchMap$net$mireria$freequran$RepeatMode;

    static {
        // Each store is wrapped so that a constant which no longer exists raises NoSuchFieldError
        // here. That store is skipped and its slot stays 0, instead of class initialisation
        // failing.
        try {
            $SwitchMap$net$mireria$freequran$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mireria$freequran$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$net$mireria$freequran$ErrorType = new int[CacheError.values().length];
        try {
            $SwitchMap$net$mireria$freequran$ErrorType[CacheError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mireria$freequran$ErrorType[CacheError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mireria$freequran$ErrorType[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$net$mireria$freequran$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$net$mireria$freequran$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mireria$freequran$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mireria$freequran$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mireria$freequran$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$net$mireria$freequran$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$net$mireria$freequran$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mireria$freequran$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mireria$freequran$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
