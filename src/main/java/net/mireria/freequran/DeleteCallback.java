/*
 * Carries the uri and path of one delete. Once FileDeleteTask reports, it updates the service's
 * entry and broadcasts the result.
 */
package net.mireria.freequran;

/**
 * Ends AudioCacheService's delete of one cached file. A deleted file leaves the entry unavailable
 * and READY, like a file that was already gone, and is announced as DELETED; a file that could not
 * be deleted is announced as an ERROR with a message.
 */
public class DeleteCallback
{
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	public DeleteCallback(AudioCacheService service, String uri, String path)
	{
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onDeleted(boolean deleted)
	{
		if (deleted)
		{
			// The uri keys the service's entry; the path only goes into the broadcast or the error
			// message.
			service.setAvailable(uri, false);
			service.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		}
		else
			service.broadcastErrorMessage(uri, "Could not delete " + path);
	}
}
