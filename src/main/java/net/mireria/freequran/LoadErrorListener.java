package net.mireria.freequran;

final class LoadErrorListener implements TrackLoadListener2 {
	final Audio149198 activity;
	final AudioItem item;

	public final void onError(String s, int i) {
		String s1 = "onError: " + i + " for: " + s;
		// Codes -3 and -1 keep the failing source string in lastBadHtml. Every other code is
		// ignored.
		switch (i) {
		default:
			break;

		case -3:
		case -1:
			activity.lastBadHtml = s;
			break;
		}
	}

	public final void onLoaded(LoadResult loadresult) {
		activity.postTrackInfo(item, loadresult);
	}

	LoadErrorListener(Audio149198 Audio149198code, AudioItem audioservice) {
		super();
		activity = Audio149198code;
		item = audioservice;
	}
}
