package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetReferencePart;
import com.norridex.cumulus.CumulusSession;

/**
 * An Asset Storage Module manages the location and storage of the assets and
 * converts between the format that Cumulus uses internally and the chosen
 * storage type.
 */
public interface AssetStorageModule
	extends Module
{
	/**
	 * Returns whether the asset storage module can currently browse for the
	 * requested type.
	 * 
	 * @param browseForContainer
	 * @param browseForAsset
	 */
	public boolean canBrowseForAsset(boolean browseForContainer, boolean browseForAsset);
	
	/**
	 * Throws a "Browse For" dialog asking the user to browse for an asset.
	 * 
	 * @param canBrowseForContainer
	 * @param canBrowseForAsset
	 * @param hintText
	 */
	public Asset browseForAsset(boolean canBrowseForContainer, boolean canBrowseForAsset, String hintText);
	
	/**
	 * Throws a "Browse For" dialog asking the user to browse for an asset. If
	 * <i>defaultNameForContainer</i> is not null, this name should be used as a
	 * default for the name of a new container that the user wants to create.
	 * 
	 * @param canBrowseForContainer
	 * @param canBrowseForAsset
	 * @param hintText
	 * @param defaultNameForContainer
	 */
	public Asset browseForAsset(boolean canBrowseForContainer, boolean canBrowseForAsset, String hintText,
			String defaultNameForContainer);
	
	/**
	 * Throws a "Browse For" dialog in the given session asking the user to
	 * browse for an asset.
	 * 
	 * @param cumulusSession
	 * @param canBrowseForContainer
	 * @param canBrowseForAsset
	 * @param hintText
	 */
	public Asset browseForAsset(CumulusSession cumulusSession, boolean canBrowseForContainer, boolean canBrowseForAsset,
			String hintText);
	
	/**
	 * Throws a "Browse For" dialog in the given session asking the user to
	 * browse for an asset. If <i>defaultNameForContainer</i> is not null, this
	 * name should be used as a default for the name of a new container that the
	 * user wants to create.
	 * 
	 * @param cumulusSession
	 * @param canBrowseForContainer
	 * @param canBrowseForAsset
	 * @param hintText
	 * @param defaultNameForContainer
	 */
	public Asset browseForAsset(CumulusSession cumulusSession, boolean canBrowseForContainer, boolean canBrowseForAsset,
			String hintText, String defaultNameForContainer);
	
	/**
	 * Creates version-independent data in host format for the
	 * <i>assetReferencePart</i> parameter.
	 * <p>
	 * Returns <code>null</code> on failure.
	 * 
	 * @param assetReferencePart
	 */
	public byte[] createAssetReferenceData(Asset assetReferencePart);
	
	/**
	 * Creates version-independent data in host format for the
	 * <i>assetReferencePart</i> parameter.
	 * <p>
	 * Returns <code>null</code> on failure.
	 * 
	 * @param assetReferencePart
	 */
	public byte[] createAssetReferenceData(CumulusSession cumulusSession, Asset assetReferencePart);
	
	/**
	 * Creates an Asset from the data in the <i>assetReferenceData</i>
	 * parameter.
	 * <p>
	 * If the <i>assetReferenceData</i> doesn't represent an asset directly in
	 * this case, but versions or action contexts might apply, the data can be
	 * in the format defined by the Asset Helper methods.
	 * <p>
	 * Note that no container is optional and means to use the default
	 * container.
	 * 
	 * @param assetReferenceData
	 * @param attemptOpen
	 * @param rootContainer
	 */
	public Asset resolveAssetReferenceData(byte[] assetReferenceData, boolean attemptOpen, Asset rootContainer);
	
	/**
	 * Creates an Asset from the data in the <i>assetReferenceData</i>
	 * parameter.
	 * <p>
	 * If the <i>assetReferenceData</i> doesn't represent an asset directly in
	 * this case, but versions or action contexts might apply, the data can be
	 * in the format defined by the Asset Helper methods.
	 * <p>
	 * Note that no container is optional and means to use the default
	 * container.
	 * 
	 * @param assetReferenceData
	 * @param attemptOpen
	 * @param rootContainer
	 */
	public Asset resolveAssetReferenceData(CumulusSession cumulusSession, byte[] assetReferenceData, boolean attemptOpen,
			Asset rootContainer);
	
	/**
	 * Cumulus uses this to figure out whether a given Asset Reference part
	 * should be interpreted as belonging to the Asset Storage Module that uses
	 * this method or whether it should be interpreted as belonging to an
	 * Exclusive Field instead.
	 * <p>
	 * Exclusive fields start with a "Exclusive Field Prefixed (%^#^%) definition
	 * ID like this:
	 * <ul>
	 * <li>4 bytes (Long) : A constant identifying an exclusive field reference
	 * (<code>EXCLUSIVE_FIELD_KIND</code>)</li>
	 * <li>16 bytes (GUID) : The definition ID of the field that the reference
	 * part belongs to.</li>
	 * <li>16 bytes (GUID) : The definition ID of the item this field is written
	 * to.</li>
	 * <li>4 bytes (Long) : The record ID of a reference.</li>
	 * </ul>
	 * <p>
	 * <h5>Note:</h5>This method does not need to be implemented for MPEG
	 * storage modules.
	 * 
	 * @param assetReferencePart
	 */
	public boolean isValidExclusiveAssetReference(AssetReferencePart assetReferencePart);
	
	/**
	 * Please also read the description of the corresponding V5 variant of this
	 * method. This method returns true if the given <code>assetReferencePart</code>
	 * (+ size) part is vaild.
	 * <p>
	 * *exclusiveFieldID must contain the ID of the field the Asset ID value was
	 * from
	 * <p>
	 * *refsRecID must contain the referenced record for multi-ref Asset ID fields
	 * or #invalidID otherwise
	 * <p>
	 * <h5>Note:</h5>This method does not need to be implemented for MPEG
	 * storage modules.
	 * 
	 * @param assetReferencePart
	 */
	public boolean isValidExclusiveAssetReference(com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart);
	
	/**
	 * Please also read the description of the corresponding V5 variant of this
	 * method. This method returns true if the given <code>assetReferencePart</code>
	 * (+ size) part is valid and belongs to the given catalog.
	 * <p>
	 * *exclusiveFieldID must contain the ID of the field the Asset ID value was
	 * from
	 * <p>
	 * *refsRecID must contain the referenced record for multi-ref Asset ID fields
	 * or #invalidID otherwise
	 * <p>
	 * <h5>Note:</h5>This method does not need to be implemented for MPEG
	 * storage modules.
	 * 
	 * @param assetReferencePart
	 * @param catalogName
	 */
	public boolean isValidExclusiveAssetReferenceForCatalog(AssetReferencePart assetReferencePart, String catalogName);
	
	/**
	 * Please also read the description of the corresponding V5 variant of this
	 * method. This method returns true if the given <code>assetReferencePart</code>
	 * (+ size) part is valid and belongs to the given catalog.
	 * <p>
	 * *exclusiveFieldID must contain the ID of the field the Asset ID value was
	 * from
	 * <p>
	 * *refsRecID must contain the referenced record for multi-ref Asset ID fields
	 * or #invalidID otherwise
	 * <p>
	 * <h5>Note:</h5>This method does not need to be implemented for MPEG
	 * storage modules.
	 * 
	 * @param assetReferencePart
	 * @param catalogName
	 */
	public boolean isValidExclusiveAssetReferenceForCatalog(com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart,
			String catalogName);
	
	/**
	 * Please also read the description of the corresponding V5 variant of this
	 * method. This method returns true if the given <code>assetReferencePart</code>
	 * is valid and belongs to the given catalog.
	 * <p>
	 * *exclusiveFieldID must contain the ID of the field the Asset ID value was
	 * from
	 * <p>
	 * *refsRecID must contain the referenced record for multi-ref Asset ID fields
	 * or #invalidID otherwise
	 * <p>
	 * <h5>Note:</h5>This method does not need to be implemented for MPEG
	 * storage modules.
	 * 
	 * @param assetReferencePart
	 * @param catalogName
	 */
	public boolean isValidExclusiveAssetReferenceForCatalog(CumulusSession cumulusSession,
			com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart, String catalogName);
}
