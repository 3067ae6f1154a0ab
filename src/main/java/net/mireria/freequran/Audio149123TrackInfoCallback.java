/*
 * Receives fetched track metadata for one item and shows it. Dialog 3 is removed, the title and
 * description come from the item, and artist, album and year come from the TrackInfo.
 */
package net.mireria.freequran;

final class Audio149123TrackInfoCallback implements TrackInfoCallback4 {
    final Audio149123 audio;
    final AudioItem item;

    Audio149123TrackInfoCallback(Audio149123 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.gettingTrackInfo = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens dialog 2, with these three fields blank rather than left over
        // from an earlier track.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
