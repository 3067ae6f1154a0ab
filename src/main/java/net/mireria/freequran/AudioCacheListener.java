/*
 * AudioCacheMap calls onStatusChanged only when a setter actually changes an entry's status.
 */
package net.mireria.freequran;

/**
 * Told by the audio cache when the status of an entry changes.
 */
public interface AudioCacheListener
{
	void onStatusChanged(String uri, CacheState status);
}
