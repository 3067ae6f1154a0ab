package net.mireria.freequran;

final class AltPlaybackStartRunnable implements Runnable {

	final Audio149204 activity;

	final AudioItem item;

	final LoadResult trackInfo;

	/**
	 * Dialog 3 is removed before dialog 2 opens with the known metadata. hasNewHtml is called last
	 * for the item's uri, and its result is not used.
	 */
	public final void run() {
		activity.removeDialog(3);
		Audio149204.applyStreamInfo(activity, item, trackInfo);
		Audio149204.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio149204.hasNewHtml(activity, item.getUri());
	}

	AltPlaybackStartRunnable(Audio149204 activity,
			AudioItem item, LoadResult result) {
		super();
		this.activity = activity;
		this.item = item;
		trackInfo = result;
	}
}
