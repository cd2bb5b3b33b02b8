/*
 * Packer wrapper whose one added method hands the collection, container and name straight to the
 * native module and returns the Asset that call gives back.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetCollection;

public class AssetActionPackerModuleImpl
	extends AssetActionModuleImpl
	implements AssetActionPackerModule
{
	AssetActionPackerModuleImpl(NativeModule nativeModule, int type)
	{
		super(nativeModule, type);
	}
	
	public Asset packageAssets(AssetCollection assetCollection, Asset destinationContainerRef, String destinationName)
	{
		return m_nativeModule.packageAssets(assetCollection, destinationContainerRef, destinationName);
	}
}
