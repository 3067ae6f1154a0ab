/*
 * An immutable value filled, in page order, from the seven fields of a status page, with plain
 * getters.
 */
package net.mireria.freequran;

/**
 * A live stream's status as its server's status page gives it: whether a source is on the air
 * (status 0 = offline), the listener counts, the bitrate in kbit/s and the song playing (never
 * null). empty() is the one "no status" instance; the screens compare it by identity.
 */
final class LoadResult {
    /**
     * Reached only through empty(), so every caller gets this same instance and may test it with
     * ==. Its numbers are all zero and its title is blank.
     */
    private static final LoadResult EMPTY = new LoadResult(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    // In the order of the status page's fields.
    LoadResult(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static LoadResult empty() {
        return EMPTY;
    }

    /**
     * empty() also returns 0 here, so the "no status" result reads as offline.
     */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    /**
     * Never null: either the page's last field or the empty string.
     */
    String getSongTitle() {
        return songTitle;
    }
}
