/*
 * Metadata wrapper over the native module. Each interface method calls the same native method as
 * its session overload, passing null as the session, and the session overloads pass the caller's
 * session through unchanged.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.CumulusSession;

public class AssetMetadataModuleImpl
	extends ModuleImpl
	implements AssetMetadataModule
{
	AssetMetadataModuleImpl(NativeModule nativeModule, int type)
	{
		super(nativeModule, type);
	}
	
	public boolean isMetadataAsset(Asset asset)
	{
		return m_nativeModule.isMetadataAsset(null, asset);
	}
	
	public boolean isMetadataAsset(CumulusSession cumulusSession, Asset asset)
	{
		return m_nativeModule.isMetadataAsset(cumulusSession, asset);
	}
	
	/**
	 * The Asset is returned exactly as the native call gives it, with no check made here.
	 */
	public Asset getMetadataAsset(Asset asset)
	{
		return m_nativeModule.getMetadataAsset(null, asset);
	}
	
	public Asset getMetadataAsset(CumulusSession cumulusSession, Asset asset)
	{
		return m_nativeModule.getMetadataAsset(cumulusSession, asset);
	}
}
