/*
 * A screen's type names are parsed with valueOf, so they must match these names exactly or it
 * throws. isLiveStream is true for LIVE_STREAM alone.
 */
package net.mireria.freequran;

/**
 * The kind of a track, named in a screen's track types array: a file or stream at a URL
 * (STREAM), a live radio stream (LIVE_STREAM), a file bundled in the app's assets (ASSET), or a
 * podcast feed that the playlist manager expands into its episodes (PODCAST). The
 * PLAYER_TYPE extra carries the ordinal, so STREAM stays first.
 */
public enum PlayerType
{
	STREAM,
	LIVE_STREAM,
	ASSET,
	PODCAST;

	public boolean isLiveStream()
	{
		return this == LIVE_STREAM;
	}
}
