/*
 * Receives Audio149221's load callbacks for one item. Errors with code -1 or -3 record the failing
 * URL in lastBadHtml, and any other error code leaves it unchanged.
 */
package net.mireria.freequran;

/**
 * Passes one item's load result to Audio149221.postTrackInfo.
 */
final class ItemLoadListener
implements TrackLoadListener2 {
    final Audio149221 activity;
    final AudioItem item;

    ItemLoadListener(Audio149221 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onError(String url, int code) {
        String error = "onError: " + code + " for: " + url;
        switch (code) {
            // Both codes fall into the same block; the switch has no default, so other codes do
            // nothing.
            case -3: 
            case -1: {
                this.activity.lastBadHtml = url;
            }
        }
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audio149221.postTrackInfo(this.activity, this.item, result);
    }
}
