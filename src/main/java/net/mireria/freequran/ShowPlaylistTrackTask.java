package net.mireria.freequran;

/**
 * Replaces dialog 3 with dialog 2 for this item and track. It then checks the item's URI against
 * the last bad status page.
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
        this.audio.setTrackInfo(this.item, this.track);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isNewBadHtml(this.item.getUri());
    }
}
