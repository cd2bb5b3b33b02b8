/*
 * A typed subclass only, relying entirely on the inherited forwarding methods.
 */
package com.norridex.cumulus.modules;

public class AssetActionSaverModuleImpl
	extends AssetActionModuleImpl
	implements AssetActionSaverModule
{
	AssetActionSaverModuleImpl(NativeModule nativeModule, int type)
	{
		super(nativeModule, type);
	}
}
