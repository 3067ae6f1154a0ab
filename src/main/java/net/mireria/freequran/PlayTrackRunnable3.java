package net.mireria.freequran;

/**
 * Applies a loaded result for an item on Audio149207, swaps dialog 3 for dialog 2, then calls
 * isNewHtml with the item's URL.
 */
final class PlayTrackRunnable3 implements Runnable {
    final Audio149207 audio;
    final AudioItem item;
    final LoadResult info;

    PlayTrackRunnable3(final Audio149207 audio, final AudioItem item, final LoadResult info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        audio.removeDialog(3); // hide dialog: track info loaded
        Audio149207.applyStreamInfo(audio, item, info);
        Audio149207.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio149207.isNewHtml(audio, item.getUri());
    }
}
