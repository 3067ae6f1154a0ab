/*
 * Receives track load results for one Audio149204 item. A successful load is handed to Audio149204
 * with the item, and an error only records the failing URL.
 */
package net.mireria.freequran;

final class AudioSourceListener implements TrackLoadListener2 {
    final Audio149204 audio;
    final AudioItem item;

    AudioSourceListener(final Audio149204 audio, final AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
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
        Audio149204.postTrackInfo(audio, item, result);
    }
}
