/*
 * Receives track load results for one Audio149207 item. A successful load is handed to Audio149207
 * with the item, and an error only records the failing URL.
 */
package net.mireria.freequran;

final class AudioSourceListenerAlt implements TrackLoadListener2 {
    final Audio149207 audio;
    final AudioItem item;

    AudioSourceListenerAlt(final Audio149207 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onError(final String url, final int errorCode) {
        final String errorMessage = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 store the URL in lastBadHtml; every other code is ignored.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaded(final LoadResult result) {
    	Audio149207.postTrackInfo(audio, item, result);
    }
}
