/*
 * As a Runnable, the fallback dialog can be posted to run later on the UI thread.
 */
package net.mireria.freequran;

/**
 * Opens dialog 2 with only the item's title and description, as the file callback does when no tags
 * could be read.
 */
final class TrackInfoErrorPoster implements Runnable {
    final Audio149196 audio;
    final AudioItem item;

    TrackInfoErrorPoster(Audio149196 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // A null TrackInfo is the no-tags case, so the callback falls back to the item's own
        // fields.
        new FileTrackInfoCallback(this.audio, this.item).onTrackInfo(null);
    }
}
