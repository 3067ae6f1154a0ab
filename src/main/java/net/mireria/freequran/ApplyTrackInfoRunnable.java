package net.mireria.freequran;

/**
 * Opens dialog 2 when no track info is available, showing only the item's title and description;
 * artist, album, year and shoutcast are left empty.
 */
final class ApplyTrackInfoRunnable implements Runnable {
    final Audio149204 audio;
    final AudioItem item;

    ApplyTrackInfoRunnable(final Audio149204 audio, final AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public void run() {
        audio.removeDialog(3); // hide dialog: track info failed
        Audio149204.clearPendingItem(audio);
        Audio149204.clearTrackInfoTask(audio);
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackSource = item.getDescription();
        Audio149204.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
