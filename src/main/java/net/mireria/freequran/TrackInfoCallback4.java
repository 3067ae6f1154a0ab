/*
 * A single-method callback that delivers a track's TrackInfo to its owner.
 */
package net.mireria.freequran;

/**
 * Receives a track's tags from MetadataTask or TrackInfoFetchTask.
 */
interface TrackInfoCallback4 {
    void onTrackInfo(TrackInfo info);
}
