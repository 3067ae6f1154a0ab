/*
 * Names the per-uri cache states that CacheItem holds; NONE is a new item's state.
 */
package net.mireria.freequran;

/**
 * The state of one uri in the audio cache. NONE: not in the cache. READY: nothing in progress.
 * QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR: the download's course. PLAYING, STREAMING,
 * PAUSED, STOPPED: what the player does with it.
 */
public enum CacheState
{
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
