/*
 * Turns a TrackInfo lookup for one item into Audio149222's track-info fields and shows dialog 2.
 * Before that it removes dialog 3 and clears the pending item. The task reference is cleared only
 * after every field has been set.
 */
package net.mireria.freequran;

final class SecondaryTrackInfoListener
implements TrackInfoCallback4 {
    final Audio149222 activity;
    final AudioItem item;

    SecondaryTrackInfoListener(Audio149222 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Audio149222.clearTrackInfoItem(this.activity);
        // The title always comes from the item, never from the lookup result.
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year empty rather than null; title and description are
        // still shown.
        if (info != null) {
            // With a non-null result the getters' values are stored as returned, with no null
            // check of their own.
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoYear = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoArtist = "";
        }
        // The shoutcast field is always blanked, so a value from an earlier stream never carries
        // over.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll position is reset so the new text opens at the top rather than at the
        // previous track's offset.
        Audio149222.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Audio149222.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
