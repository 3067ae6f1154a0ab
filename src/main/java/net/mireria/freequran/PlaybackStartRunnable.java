package net.mireria.freequran;

final class PlaybackStartRunnable implements Runnable {
	final Audio149198 activity;
	final AudioItem item;
	final LoadResult trackInfo;

	/**
	 * Dialog 3 is removed before dialog 2 opens with the known metadata. hasNewHtml is called last
	 * for the item's uri, and its result is not used.
	 */
	public final void run() {
		activity.removeDialog(3);
		activity.setTrackInfo(item, trackInfo);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.hasNewHtml(item.getUri());
	}
 
	PlaybackStartRunnable(Audio149198 activity, AudioItem item,
			LoadResult result) {
		super();
		this.activity = activity;
		this.item = item;
		trackInfo = result;
	}
}
