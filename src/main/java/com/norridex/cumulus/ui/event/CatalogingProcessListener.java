package com.norridex.cumulus.ui.event;

import java.util.EventListener;

/**
 * A CatalogingProcessListener will receive events when a cataloging process
 * adds, updates, ignores or fails to process an asset.
 *
 */
public interface CatalogingProcessListener extends EventListener
{
	/**
	 * An asset has been added to the catalog.
	 */
	public void assetAdded( CatalogingProcessEvent event );

	/**
	 * An asset has been updated in the catalog.
	 */
	public void assetUpdated( CatalogingProcessEvent event );
	
	/**
	 * An asset has been ignored and not added to the catalog.
	 */
	public void assetIgnored( CatalogingProcessEvent event );
	
	/**
	 * An asset has failed to be processed and added to the catalog.
	 */
	public void assetFailed( CatalogingProcessEvent event );
}
