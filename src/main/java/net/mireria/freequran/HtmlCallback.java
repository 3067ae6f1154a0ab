/*
 * Forwards a status fetch's results for one item: a load goes to showTrackInfo, and some errors
 * keep the text passed with them.
 */
package net.mireria.freequran;

/**
 * Passes a live stream's status for one item back to Audio149196.
 */
final class HtmlCallback implements TrackLoadListener2 {
    final Audio149196 audio;
    final AudioItem item;

    HtmlCallback(Audio149196 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult result) {
        this.audio.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(final String html, final int errorCode) {
        // Only error codes -3 and -1 store the html in lastBadHtml. Every other code is dropped.
        switch (errorCode) {
            // Code -2, a failed fetch, leaves lastBadHtml unchanged. HtmlFetchTask passes the
            // stream uri as html.
            case -3:
            case -1:
                this.audio.lastBadHtml = html;
        }
    }
}
