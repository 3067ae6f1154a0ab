/*
 * Passes cache status callbacks on to AudioCacheService, handing each uri and CacheState to
 * broadcastStatusChange unchanged.
 */
package net.mireria.freequran;

/**
 * Sends the status changes of AudioCacheService's map out as its STATUS_CHANGE broadcast.
 */
class ServiceCacheListener implements AudioCacheListener
{
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status)
	{
		service.broadcastStatusChange(uri, status);
	}
}
