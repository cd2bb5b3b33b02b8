/*
 * Adds nothing to AssetActionModuleImpl; all behavior comes from the inherited forwarding methods.
 */
package com.norridex.cumulus.modules;

public class AssetActionProcessorModuleImpl
	extends AssetActionModuleImpl
	implements AssetActionProcessorModule
{
	AssetActionProcessorModuleImpl(NativeModule nativeModule, int type)
	{
		super(nativeModule, type);
	}
}
