package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetCollection;

/**
 * The Asset Action Packer Module takes a set of assets, packages them with some
 * sort of transport format, and sends them to somewhere within your storage
 * hierarchy via some transmission or delivery mechanism.
 * <p>
 * Another possible example of this is to put the assets onto a CD image along
 * with some database data, and then place that image somewhere within your
 * hierarchy.
 */
public interface AssetActionPackerModule
	extends AssetActionModule
{
	/**
	 * Packages all assets from the <i>assetCollection</i>, creates a new asset
	 * in the Cumulus storage hierarchy under the <i>destinationContainerRef</i>
	 * and returns the new asset reference.
	 * 
	 * @param assetCollection
	 * @param destinationContainerRef
	 * @param destinationName
	 */
	public Asset packageAssets(AssetCollection assetCollection, Asset destinationContainerRef, String destinationName);
}
