/*
 * Runnable that swaps dialog 3 for dialog 2 using only the item's own title and description, with
 * artist, album, year and shoutcast blanked. It clears gettingTrackInfo and trackInfoTask and sets
 * every trackInfo field before calling showDialog(2).
 */
package net.mireria.freequran;

final class Audio149123ShowTrackDialogTask implements Runnable {
    final Audio149123 audio;
    final AudioItem item;

    Audio149123ShowTrackDialogTask(Audio149123 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.gettingTrackInfo = null;
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
