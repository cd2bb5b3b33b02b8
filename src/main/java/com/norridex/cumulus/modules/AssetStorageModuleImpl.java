/*
 * Storage wrapper that passes browsing, reference-data creation and resolution, and
 * exclusive-reference checks to m_nativeModule. Most methods come in pairs, where the form without
 * a CumulusSession passes null to the same native method the session form uses. The checks taking
 * com.norridex.cumulus.AssetReferencePart are the exception and call native methods with no
 * session argument.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetReferencePart;
import com.norridex.cumulus.CumulusSession;

public class AssetStorageModuleImpl
	extends ModuleImpl
	implements AssetStorageModule
{
	AssetStorageModuleImpl(NativeModule nativeModule, int type)
	{
		super(nativeModule, type);
	}
	
	/**
	 * The parameter names differ from the session overload's, but the two booleans keep the same
	 * order: container flag first, asset flag second.
	 */
	public boolean canBrowseForAsset(boolean browseForContainer, boolean browseForAsset)
	{
		return m_nativeModule.canBrowseForAsset(null, browseForContainer, browseForAsset);
	}
	
	public boolean canBrowseForAsset(CumulusSession cumulusSession, boolean canBrowseForContainer, boolean canBrowseForAsset)
	{
		return m_nativeModule.canBrowseForAsset(cumulusSession, canBrowseForContainer, canBrowseForAsset);
	}
	
	public Asset browseForAsset(boolean canBrowseForContainer, boolean canBrowseForAsset, String hintText)
	{
		return m_nativeModule.browseForAsset(null, canBrowseForContainer, canBrowseForAsset, hintText);
	}
	
	public Asset browseForAsset(boolean canBrowseForContainer, boolean canBrowseForAsset, String hintText,
			String defaultNameForContainer)
	{
		return m_nativeModule.browseForAsset(null, canBrowseForContainer, canBrowseForAsset,
			hintText, defaultNameForContainer);
	}
	
	/**
	 * Named assetStorageRecord here, this is the Asset that the interface calls
	 * assetReferencePart. The bytes are returned from the native call unchanged.
	 */
	public byte[] createAssetReferenceData(Asset assetStorageRecord)
	{
		return m_nativeModule.createAssetReferenceData(null, assetStorageRecord);
	}
	
	public byte[] createAssetReferenceData(CumulusSession cumulusSession, Asset assetStorageRecord)
	{
		return m_nativeModule.createAssetReferenceData(cumulusSession, assetStorageRecord);
	}
	
	/**
	 * rootContainer and attemptOpen are forwarded unchanged, including a null container.
	 */
	public Asset resolveAssetReferenceData(byte[] assetReferenceData, boolean attemptOpen, Asset rootContainer)
	{
		return m_nativeModule.resolveAssetReferenceData(null, assetReferenceData, attemptOpen, rootContainer);
	}
	
	public Asset resolveAssetReferenceData(CumulusSession cumulusSession, byte[] assetReferenceData, boolean attemptOpen,
			Asset rootContainer)
	{
		return m_nativeModule.resolveAssetReferenceData(cumulusSession, assetReferenceData, attemptOpen, rootContainer);
	}
	
	/**
	 * Two reference types share this method name. This one takes the com.norridex.cumulus type and
	 * reaches a native method without a session. The fieldvalue overload below uses the
	 * session-taking native method with null.
	 */
	public boolean isValidExclusiveAssetReference(AssetReferencePart assetReferencePart)
	{
		return m_nativeModule.isValidExclusiveAssetReference(assetReferencePart);
	}
	
	public boolean isValidExclusiveAssetReference(com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart)
	{
		return m_nativeModule.isValidExclusiveAssetReference(null, assetReferencePart);
	}
	
	/**
	 * The interface calls the second argument catalogName; here it is named dbPath and is
	 * forwarded unchanged.
	 */
	public boolean isValidExclusiveAssetReferenceForCatalog(AssetReferencePart assetReferencePart, String dbPath)
	{
		return m_nativeModule.isValidExclusiveAssetReferenceForCatalog(assetReferencePart, dbPath);
	}
	
	public boolean isValidExclusiveAssetReferenceForCatalog(com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart,
			String dbPath)
	{
		return m_nativeModule.isValidExclusiveAssetReferenceForCatalog(null, assetReferencePart, dbPath);
	}
	
	public Asset browseForAsset(CumulusSession cumulusSession, boolean canBrowseForContainer, boolean canBrowseForAsset, String hintText)
	{
		return m_nativeModule.browseForAsset(cumulusSession, canBrowseForContainer, canBrowseForAsset, hintText);
	}

	public Asset browseForAsset(CumulusSession cumulusSession, boolean canBrowseForContainer, boolean canBrowseForAsset, String hintText, String defaultNameForContainer)
	{
		return m_nativeModule.browseForAsset(cumulusSession, canBrowseForContainer, canBrowseForAsset, hintText, defaultNameForContainer);
	}

	public boolean isValidExclusiveAssetReferenceForCatalog(CumulusSession cumulusSession, com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart, String dbPath)
	{
		return m_nativeModule.isValidExclusiveAssetReferenceForCatalog(cumulusSession, assetReferencePart, dbPath);
	}
}
