package net.mireria.freequran;

/**
 * Shows track info with only title and description. The other fields are blanked so values from an
 * earlier track never appear.
 */
final class ShowTrackInfoTask
implements Runnable {
    final Audio149221 activity;
    final AudioItem item;

    ShowTrackInfoTask(Audio149221 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Audio149221.clearTrackInfoItem(this.activity);
        // Drops the task reference so a later cancel does not act on it.
        Audio149221.clearTrackInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoYear = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio149221.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
