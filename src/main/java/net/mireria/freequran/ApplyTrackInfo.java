/*
 * Runnable that swaps dialog 3 for dialog 2 after filling an Audio149207's track-info fields from
 * one AudioItem.
 */
package net.mireria.freequran;

final class ApplyTrackInfo implements Runnable {
    final Audio149207 audio;
    final AudioItem item;

    ApplyTrackInfo(Audio149207 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);

        Audio149207.clearPendingItem(audio);
        Audio149207.clearTrackInfoTask(audio);

        audio.trackInfoTitle = this.item.getTitle();

        // Artist, album, year and shoutcast are blanked so that values from a previously shown
        // track don't carry over.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";

        audio.trackInfoShoutcast = "";

        audio.trackInfoDescription = this.item.getDescription();
        Audio149207.resetTrackInfoScroll(audio);

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
