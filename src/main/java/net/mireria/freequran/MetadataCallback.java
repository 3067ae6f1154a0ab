package net.mireria.freequran;

/**
 * The TrackInfoLoader that MetadataTask is: a bundled track's tags being read.
 */
interface MetadataCallback extends TrackInfoLoader {
}
