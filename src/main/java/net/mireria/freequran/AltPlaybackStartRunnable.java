package net.mireria.freequran;

final class AltPlaybackStartRunnable implements Runnable {

	final Audio149204 activity;

	final AudioItem item;

	final LoadResult trackInfo;

	/**
	 * Dialog 3 is removed before dialog 2 opens with the known metadata. The info load for the
	 * item's key starts last.
	 */
	public final void run() {
		activity.removeDialog(3);
		Audio149204.showMetadata(activity, item, trackInfo);
		Audio149204.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio149204.startTrackInfoLoad(activity, item.getUri());
	}

	AltPlaybackStartRunnable(Audio149204 Audio149204code,
			AudioItem audioservice, LoadResult loadresult) {
		super();
		activity = Audio149204code;
		item = audioservice;
		trackInfo = loadresult;
	}
}
