/*
 * Passes a successfully loaded track to the activity's showTrackInfo, together with the item this
 * callback was created for.
 */
package net.mireria.freequran;

final class Audio149123TrackLoadCallback implements TrackLoadListener2 {
    final Audio149123 audio;
    final AudioItem item;

    Audio149123TrackLoadCallback(Audio149123 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult track) {
        this.audio.showTrackInfo(this.item, track);
    }

    @Override
    public final void onError(final String html, final int errorCode) {
        String message = "onError: " + errorCode + " for: " + html;
    // Only codes -3 and -1 store the returned page in lastBadHtml. Any other code is ignored.
    switch (errorCode) {
        case -3:
        case -1:
            this.audio.lastBadHtml = html;
        }
    }
}
