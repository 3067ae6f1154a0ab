package net.mireria.freequran;

final class TrackInfoRunnable implements Runnable {
	final Audio149198 activity;
	final AudioItem item;

	/**
	 * Fallback display: dialog 2 opens with only the item's title and description, and every other field
	 * is blanked.
	 */
	public final void run() {
		activity.removeDialog(3);
		activity.gettingTrackInfo = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	TrackInfoRunnable(Audio149198 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}
}
