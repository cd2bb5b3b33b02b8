package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;

/**
 * The Asset Metadata Module looks for any kind of metadata in an asset that
 * would otherwise be opaque to Cumulus. It offers its own set of fields to
 * Cumulus, and, based on the asset itself, fills them in.
 */
public interface AssetMetadataModule
	extends Module
{
	/**
	 * Asks whether the <i>asset</i> parameter contains metadata that the
	 * Asset Metadata Module knows how to parse. Returns true if it does.
	 * 
	 * @param asset
	 */
	public boolean isMetadataAsset(Asset asset);
	
	/**
	 * Creates and returns an Asset reference for a version of the asset that
	 * contains the metadata that the Asset Metadata Module knows how to parse
	 * (usually a sidecar file). Returns null if it doesn't know where to find
	 * this version.
	 * 
	 * @param asset
	 */
	public Asset getMetadataAsset(Asset asset);
}
