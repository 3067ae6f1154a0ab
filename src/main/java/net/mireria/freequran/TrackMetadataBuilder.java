/*
 * A fluent builder in which each setter writes its tag into one TrackInfo, started from
 * TrackInfo.empty(). build returns that same instance rather than a copy, so setter calls made
 * after build still change the TrackInfo already handed out. duration and genre accept a value and
 * drop it.
 */
package net.mireria.freequran;

/**
 * Makes a TrackInfo from the tags a MediaMetadataRetriever gives; a missing (null) tag stays "".
 */
final class TrackMetadataBuilder {
    private final TrackInfo info = TrackInfo.empty();

    TrackMetadataBuilder title(String title) {
        info.title = textOf(title);
        return this;
    }

    TrackMetadataBuilder artist(String artist) {
        info.artist = textOf(artist);
        return this;
    }

    TrackMetadataBuilder album(String album) {
        info.album = textOf(album);
        return this;
    }

    TrackMetadataBuilder year(String year) {
        info.year = textOf(year);
        return this;
    }

    // TrackInfo keeps no duration or genre: nothing shows them.
    TrackMetadataBuilder duration(String duration) {
        return this;
    }

    TrackMetadataBuilder genre(String genre) {
        return this;
    }

    TrackInfo build() {
        return info;
    }

    /**
     * Null becomes the empty string, so a field set through this builder is never null.
     */
    private static String textOf(String tag) {
        return tag != null ? tag : "";
    }
}
