package net.mireria.freequran;

/**
 * Shows the info from a finished load in dialog 2. Its path is checked with isNewHtml only after the
 * dialog is requested.
 */
final class ShowLoadedTrackTask
implements Runnable {
    final Audio149222 activity;
    final AudioItem item;
    final LoadResult result;

    ShowLoadedTrackTask(Audio149222 activity, AudioItem audioItem, LoadResult loadResult) {
        this.activity = activity;
        this.item = audioItem;
        this.result = loadResult;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Audio149222.applyStreamInfo(this.activity, this.item, this.result);
        Audio149222.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio149222.isNewHtml(this.activity, this.item.getUri());
    }
}
