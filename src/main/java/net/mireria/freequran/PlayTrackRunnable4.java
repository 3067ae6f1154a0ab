package net.mireria.freequran;

/**
 * Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set before the dialog is
 * requested, and differsFromLastBad runs last.
 */
final class PlayTrackRunnable4 implements Runnable {
    final Audio149215 audio;
    final AudioItem item;
    final LoadResult source;

    PlayTrackRunnable4(Audio149215 audio, AudioItem item, LoadResult result) {
        this.audio = audio;
        this.item = item;
        this.source = result;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.applyTrackInfo(item, source);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.differsFromLastBad(item.getUri());
    }
}
