package net.mireria.freequran;

final class LoadErrorListener implements TrackLoadListener2 {
	final Audio149198 activity;
	final AudioItem item;

	public final void onError(String url, int errorCode) {
		String errorMessage = "onError: " + errorCode + " for: " + url;
		// Codes -3 and -1 keep the failing source string in lastBadHtml. Every other code is
		// ignored.
		switch (errorCode) {
		default:
			break;

		case -3:
		case -1:
			activity.lastBadHtml = url;
			break;
		}
	}

	public final void onLoaded(LoadResult result) {
		activity.postTrackInfo(item, result);
	}

	LoadErrorListener(Audio149198 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}
}
