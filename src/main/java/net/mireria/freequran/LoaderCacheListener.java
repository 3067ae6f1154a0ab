/*
 * Adapts a loader receiver into a ServiceCacheListener bound to that receiver's service.
 */
package net.mireria.freequran;

/**
 * The listener of a map that AudioCacheLoader brought back: the status changes go out through the
 * loader receiver's service.
 */
class LoaderCacheListener extends ServiceCacheListener
{
	LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		super(receiver.service);
	}
}
