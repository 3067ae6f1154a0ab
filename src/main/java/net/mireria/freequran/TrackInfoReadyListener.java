/*
 * Callback that receives fetched track info for one AudioItem, fills the Audio149215's track-info
 * fields from the info and the item, and swaps dialog 3 for dialog 2.
 */
package net.mireria.freequran;

final class TrackInfoReadyListener implements TrackInfoCallback4 {
    final Audio149215 audio;
    final AudioItem item;

    TrackInfoReadyListener(Audio149215 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;

        audio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year empty, so the dialog still opens with the
        // item's title and description.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoLoader = null;
        audio.showDialog(2);
    }
}
