/*
 * Lets a bound client reach the Service object directly: getService returns exactly the Service
 * given to the constructor.
 */
package net.mireria.freequran;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that AudioService and AudioCacheService return from onBind: it hands the bound
 * client the service itself.
 */
public class ServiceBinder extends Binder
{
	private final Service service;

	public ServiceBinder(Service service)
	{
		this.service = service;
	}

	public Service getService()
	{
		return service;
	}
}
