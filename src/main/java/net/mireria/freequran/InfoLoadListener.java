package net.mireria.freequran;

final class InfoLoadListener implements TrackInfoCallback4 {
	final Audio149198 activity;
	final AudioItem item;

	public final void onTrackInfo(TrackInfo trackinfo) {
		// Dialog 3 must close before dialog 2 opens.
		activity.removeDialog(3);
		Audio149198.clearTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year empty instead of failing. Title and URL
		// always come from the item.
		if (trackinfo != null) {
			activity.trackInfoArtist = trackinfo.getArtist();
			activity.trackInfoAlbum = trackinfo.getAlbum();
			activity.trackInfoYear = trackinfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		Audio149198.prepareTrackInfoDialog(activity);
		activity.showingTrackInfo = true;
		Audio149198.resetTrackInfoViews(activity);
		activity.showDialog(2);
	}

	InfoLoadListener(Audio149198 Audio149198code, AudioItem audioservice) {
		super();
		activity = Audio149198code;
		item = audioservice;
	}
}
