package com.norridex.cumulus.modules;

/**
 * The Asset Action Processor Module takes a set of assets and processes them
 * somehow, for instance to export them to another application, such as JDEdwards
 * or SAP.
 */
public interface AssetActionProcessorModule
	extends AssetActionModule
{
}
