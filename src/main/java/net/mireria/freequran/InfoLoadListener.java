package net.mireria.freequran;

final class InfoLoadListener implements TrackInfoCallback4 {
	final Audio149198 activity;
	final AudioItem item;

	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 must close before dialog 2 opens.
		activity.removeDialog(3);
		activity.gettingTrackInfo = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year empty instead of failing. Title and description
		// always come from the item.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}

	InfoLoadListener(Audio149198 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}
}
