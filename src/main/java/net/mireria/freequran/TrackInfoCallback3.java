package net.mireria.freequran;

/**
 * Fills the Audio149204 track info fields from a loaded TrackInfo, then swaps dialog 3 for dialog
 * 2.
 */
final class TrackInfoCallback3 implements TrackInfoCallback4 {
    final Audio149204 audio;
    final AudioItem item;

    TrackInfoCallback3(final Audio149204 audio, final AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        audio.removeDialog(3); // hide dialog: track info failed or loaded
        Audio149204.clearPendingItem(audio);
        audio.trackTitle = item.getTitle();
        // A null trackInfo still opens the dialog, with empty artist, album and year; title and
        // description always come from the item.
        if (trackInfo != null) {
            audio.trackArtist = trackInfo.getArtist();
            audio.trackAlbum = trackInfo.getAlbum();
            audio.trackYear = trackInfo.getYear();
        } else {
            // no track info, use defaults
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        audio.trackShoutcast = "";
        audio.trackSource = item.getDescription();
        Audio149204.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio149204.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }
}
