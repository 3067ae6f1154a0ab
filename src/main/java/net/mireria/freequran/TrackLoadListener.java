package net.mireria.freequran;

final class TrackLoadListener implements TrackLoadListener2 {
    final Audio149215 audio;
    final AudioItem item;

    TrackLoadListener(Audio149215 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult source) {
        // The resolved source is handed straight to postTrackInfo, together with the item captured
        // at construction.
        audio.postTrackInfo(item, source);
    }

    @Override
    public final void onError(String url, int statusCode) {
        String errorMessage = "onError: " + statusCode + " for: " + url;
        // Codes -3 and -1 keep url in lastBadHtml. Every other code leaves the state unchanged.
        switch (statusCode) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
