package com.norridex.cumulus.modules;

/**
 * The Asset Action Saver Module takes a set of assets and copies them to a
 * location in your computer's storage hierarchy (hard disk, network drive,
 * etc.), for example just to back them up.
 */
public interface AssetActionSaverModule
	extends AssetActionModule
{
}
