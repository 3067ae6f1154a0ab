package net.mireria.freequran;

/**
 * Replaces dialog 3 with dialog 2 for this item and track. It then sets the track title from the
 * item's URL.
 */
final class ShowPlaylistTrackTask implements Runnable {
    final Audio149123 audio;
    final AudioItem item;
    final LoadResult track;

    ShowPlaylistTrackTask(Audio149123 audio, AudioItem item, LoadResult track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.showTrackInfo(this.item, this.track);
        this.audio.populateTrackInfoViews();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.setTrackTitle(this.item.getUrl());
    }
}
