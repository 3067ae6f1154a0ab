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
        // The resolved source is handed straight to access$3700, together with the item captured
        // at construction.
        Audio149215.access$3700(audio, item, source);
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
