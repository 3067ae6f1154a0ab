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
    public final void onError(String msg, int statusCode) {
        String str = "onError: " + statusCode + " for: " + msg;
        // Codes -3 and -1 keep msg in lastBadHtml. Every other code leaves the state unchanged.
        switch (statusCode) {
            case -3:
            case -1:
                audio.lastBadHtml = msg;
                break;
            default:
                break;
        }
    }
}
