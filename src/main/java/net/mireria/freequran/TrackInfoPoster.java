/*
 * Holds an item and its LoadResult for the screen; when run it removes dialog 3, fills the track
 * info from both, resets its scroll position and sets showingTrackInfo, then shows dialog 2.
 */
package net.mireria.freequran;

/**
 * Replaces the wait dialog with the track info dialog, filled from the item and the stream's status.
 */
final class TrackInfoPoster implements Runnable {
    final Audio149196 audio;
    final AudioItem item;
    final LoadResult info;

    TrackInfoPoster(Audio149196 audio, AudioItem item, LoadResult info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.fillTrackInfo(this.item, this.info);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
