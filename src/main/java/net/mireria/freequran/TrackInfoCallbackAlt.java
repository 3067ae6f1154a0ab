package net.mireria.freequran;

/**
 * Fills the Audio149207 track info fields from a loaded TrackInfo, then swaps dialog 3 for dialog
 * 2.
 */
final class TrackInfoCallbackAlt implements TrackInfoCallback4 {
    final Audio149207 audio;
    final AudioItem item;

    TrackInfoCallbackAlt(final Audio149207 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        audio.removeDialog(3); // hide dialog: track info failed or loaded
        Audio149207.clearPendingItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null trackInfo still opens the dialog, with empty artist, album and year; title and
        // source always come from the item.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            // no track info, use defaults
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio149207.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio149207.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }
}
