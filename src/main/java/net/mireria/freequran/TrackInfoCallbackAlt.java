package net.mireria.freequran;

/**
 * Fills the Audio149207 track info fields from a loaded TrackInfo, then swaps dialog 3 for dialog
 * 2.
 */
final class TrackInfoCallbackAlt implements TrackInfoCallback4 {
    final Audio149207 audio;
    final AudioItem item;

    TrackInfoCallbackAlt(final Audio149207 audio149207, final AudioItem audioItem) {
        audio = audio149207;
        item = audioItem;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        audio.removeDialog(3); // hide dialog: track info failed or loaded
        Audio149207.access$5100(audio);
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
        audio.trackInfoSource = item.getSource();
        Audio149207.access$4600(audio);
        audio.showingTrackInfo = true;
        Audio149207.access$5400(audio);
        audio.showDialog(2);
    }
}
