/*
 * Runnable that swaps dialog 3 for dialog 2 after filling an Audio149215's track-info fields from
 * one AudioItem, using only the item's title and description.
 */
package net.mireria.freequran;

final class ApplyTrackInfoAlt implements Runnable {
    final Audio149215 audio;
    final AudioItem item;

    ApplyTrackInfoAlt(Audio149215 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

  @Override
  public final void run() {
    audio.removeDialog(3);

    // With trackInfoLoader null, CancelTaskOnCancelAlt no longer acts on a later cancel.
    audio.trackInfoItem = null;
    audio.trackInfoLoader = null;

    audio.trackInfoTitle = item.getTitle();

    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";

    audio.trackInfoShoutcast = "";

    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;

    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
