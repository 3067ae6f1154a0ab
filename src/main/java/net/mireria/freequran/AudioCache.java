/*
 * Declares the uri-keyed cache contract that AudioCacheMap implements: setters for each entry's
 * progress, status, file path and availability, matching lookups, one listener for status changes,
 * and a file name derived from the uri under the cache folder.
 */
package net.mireria.freequran;

/**
 * The audio cache: one entry per track uri with its status, saved playback position (progress),
 * the path of its downloaded file and whether that file is available.
 */
public interface AudioCache
{
	String getCacheDirPath();

	CacheItem getItem(String uri);

	void setProgress(String uri, int progress);

	void updateItem(String uri, int progress, CacheState status);

	void setFilePath(String uri, String path);

	void setStatus(String uri, CacheState status);

	void setAvailable(String uri, boolean available);

	void setListener(AudioCacheListener listener);

	boolean contains(String uri);

	boolean isCached(String uri);

	CacheState getStatus(String uri);

	String getFilePath(String uri);

	String getFileName(String uri);

	String generatePath(String uri);
}
