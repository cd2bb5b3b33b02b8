/*
 * Java wrapper around a native module object, identified by the handle in m_native. Nearly every
 * public method forwards to a private native counterpart whose name ends in "1". Overloads without
 * a CumulusSession pass null for it, and overloads taking a Pack convert to and from JPack through
 * the raw data bytes. The session, the display name and the two field lists are fetched once and
 * cached in fields, so later calls skip the native call. finalize releases the native side when
 * the wrapper is collected.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetCollection;
import com.norridex.cumulus.AssetReferencePart;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.JPack;

class NativeModule
{
/**
 * Handle to the native object, assigned only by the constructor and not changed elsewhere in this
 * class.
 */
private long m_native = 0;
/**
 * Cache for getName(), filled on the first call in the session's language and never reset.
 */
private String name = null;
/**
 * volatile so that the double-checked lazy setup in getCumulusSession shows the fully set
 * reference to other threads.
 */
private volatile CumulusSession cumulusSession = null;
/**
 * Caches for the two field lists, guarded by this object's lock through the synchronized getters.
 */
private FieldListEntry[] availableRecordFields = null;
private FieldListEntry[] availableCategoryFields = null;

/**
 * Private, so Java code outside this class cannot create instances; callers get them from native
 * methods such as those of NativeModules.
 */
private NativeModule(long ptr)
	{
	m_native = ptr;
	}

/**
 * Releases the native side first, then runs Object.finalize; any Throwable from the superclass
 * call is swallowed so finalization does not pass it on.
 */
protected void finalize()
	{
	finalizeNative1();
	try
		{
		super.finalize();
		}
	catch (Throwable e)
		{
		}
	}

private native void finalizeNative1();

	/**
	 * The unsynchronized first test keeps later calls free of the lock, and the second test under
	 * the lock stops two threads from both calling the native getter. If the native call returns
	 * null, the next call tries again.
	 */
	public CumulusSession getCumulusSession()
	{
		if (cumulusSession == null)
			synchronized(this)
				{
				if (cumulusSession == null)
					cumulusSession = getCumulusSession1();
				}
		return cumulusSession;
	}

	private native CumulusSession getCumulusSession1();

	public GUID getGUID()
		{
		return getGUID1();
		}

	private native GUID getGUID1();

	/**
	 * Not cached, unlike getName(): each call asks native code for the name in the given language.
	 */
	public String getName(int languageID)
	{
		return getName1(languageID);
	}

	private native String getName1(int languageID);
	
	/**
	 * The first call looks up the session's language ID and caches the name in that language.
	 * Later calls return the cached string even if the session language changes. It is not
	 * synchronized, so concurrent first calls may each fetch the name.
	 */
	public String getName()
	{
		if (name == null)
			name = getName1(getCumulusSession().getLanguageID());
		return name;
	}

	/**
	 * Uses the cached name, so the first toString triggers both the session and the name lookups.
	 */
	public String toString()
	{
		return getName();
	}

	public boolean supportsType(int assetModuleType)
		{
		return supportsType1(assetModuleType);
		}

	private native boolean supportsType1(int assetModuleType);

	public void showAboutDialog()
		{
		showAboutDialog1();
		}

	private native void showAboutDialog1();

	public boolean hasPreferencesDialog(CumulusSession cumulusSession)
		{
		return hasPreferencesDialog1(cumulusSession);
		}

	/**
	 * Passing null for the session is how every session-less overload in this class reaches its
	 * native method.
	 */
	public boolean hasPreferencesDialog()
		{
		return hasPreferencesDialog1(null);
		}

	private native boolean hasPreferencesDialog1(CumulusSession cumulusSession);

	public JPack showPreferencesDialog(CumulusSession cumulusSession, JPack prefsModulePreferencesPack)
		{
		return showPreferencesDialog1(cumulusSession, prefsModulePreferencesPack);
		}

	/**
	 * The Pack's bytes build the JPack handed to native code, and a non-null result is wrapped
	 * back into a new Pack; a null result stays null.
	 */
	public Pack showPreferencesDialog(Pack prefsModulePreferencesPack)
		{
		JPack result = showPreferencesDialog1(null, new JPack(prefsModulePreferencesPack.getData()));
		return result != null ? new Pack(result.getData()) : null;
		}

	private native JPack showPreferencesDialog1(CumulusSession cumulusSession, JPack prefsModulePreferencesPack);

	public boolean hasParametersDialog(CumulusSession cumulusSession)
		{
		return hasParametersDialog1(cumulusSession);
		}

	public boolean hasParametersDialog()
		{
		return hasParametersDialog1(null);
		}

	private native boolean hasParametersDialog1(CumulusSession cumulusSession);

	/**
	 * Gives the dialog the current window's record collection when there is one; with no
	 * Application instance or no current collection window, the argument is null. The cast throws
	 * ClassCastException if the main record pane holds another collection type.
	 */
	public JPack showParametersDialog(CumulusSession cumulusSession, JPack sourceParamsPack)
		{
		MultiRecordItemCollection multiRecordItemCollection = null;
		Application application = Application.getInstance();
		if (application != null)
			{
			CollectionWindow window = application.getCurrentCollectionWindow();
			if (window != null)
				multiRecordItemCollection = (MultiRecordItemCollection) window.getMainRecordPane()
						.getMultiItemCollection();
			}
	
		return showParametersDialog1(cumulusSession, sourceParamsPack, multiRecordItemCollection);
		}

	/**
	 * Same window lookup as the session overload, with null passed for the session.
	 */
	public JPack showParametersDialog(JPack sourceParamsPack)
		{
		MultiRecordItemCollection multiRecordItemCollection = null;
		Application application = Application.getInstance();
		if (application != null)
			{
			CollectionWindow window = application.getCurrentCollectionWindow();
			if (window != null)
				multiRecordItemCollection = (MultiRecordItemCollection) window.getMainRecordPane()
						.getMultiItemCollection();
			}
	
		return showParametersDialog1(null, sourceParamsPack, multiRecordItemCollection);
		}

	private native JPack showParametersDialog1(CumulusSession cumulusSession, JPack sourceParamsPack,
			MultiRecordItemCollection multiRecordItemCollection);

	public boolean hasFormatPreferencesDialog(CumulusSession cumulusSession, JPack prefsModulePreferencesPack,
			int formatIndexInFilter)
		{
		return hasFormatPreferencesDialog1(cumulusSession, prefsModulePreferencesPack, formatIndexInFilter);
		}

	/**
	 * Only the Pack is converted to a JPack; the boolean result needs no conversion back.
	 */
	public boolean hasFormatPreferencesDialog(Pack prefsModulePreferencesPack, int formatIndexInFilter)
		{
		JPack prefsModulePreferencesJPack = new JPack(prefsModulePreferencesPack.getData());
		return hasFormatPreferencesDialog1(null, prefsModulePreferencesJPack, formatIndexInFilter);
		}

	private native boolean hasFormatPreferencesDialog1(CumulusSession cumulusSession,
			JPack prefsModulePreferencesPack, int formatIndexInFilter);

	public JPack showFormatPreferencesDialog(CumulusSession cumulusSession, JPack prefsModulePreferencesPack,
			int formatIndexInFilter)
		{
		return showFormatPreferencesDialog1(cumulusSession, prefsModulePreferencesPack, formatIndexInFilter);
		}

	/**
	 * Mirrors showPreferencesDialog(Pack): the Pack is copied into a JPack through its data, and a
	 * null result maps to null instead of an empty Pack.
	 */
	public Pack showFormatPreferencesDialog(Pack prefsModulePreferencesPack, int formatIndexInFilter)
		{
		JPack prefsModulePreferencesJPack = new JPack(prefsModulePreferencesPack.getData());
		JPack result = showFormatPreferencesDialog1(null, prefsModulePreferencesJPack, formatIndexInFilter);
		return result != null ? new Pack(result.getData()) : null;
		}

	private native JPack showFormatPreferencesDialog1(CumulusSession cumulusSession,
			JPack prefsModulePreferencesPack, int formatIndexInFilter);
	
	public boolean canBrowseForAsset(CumulusSession cumulusSession, boolean allowContainer, boolean allowAsset)
		{
		return canBrowseForAsset1(cumulusSession, allowContainer, allowAsset);
		}

	public boolean canBrowseForAsset(boolean allowContainer, boolean allowAsset)
		{
		return canBrowseForAsset1(null, allowContainer, allowAsset);
		}

	private native boolean canBrowseForAsset1(CumulusSession cumulusSession, boolean allowContainer,
			boolean allowAsset);

	/**
	 * The four overloads differ only in defaults: a missing session and a missing
	 * defaultNameForContainer are both passed as null.
	 */
	public Asset browseForAsset(boolean allowContainer, boolean allowAsset, String title)
		{
		return browseForAsset1(null, allowContainer, allowAsset, title, null);
		}

	public Asset browseForAsset(CumulusSession cumulusSession, boolean allowContainer, boolean allowAsset, String title)
		{
		return browseForAsset1(cumulusSession, allowContainer, allowAsset, title, null);
		}

	public Asset browseForAsset(boolean allowContainer, boolean allowAsset, String title,
			String defaultNameForContainer)
		{
		return browseForAsset1(null, allowContainer, allowAsset, title, defaultNameForContainer);
		}

	public Asset browseForAsset(CumulusSession cumulusSession, boolean allowContainer, boolean allowAsset, String title,
			String defaultNameForContainer)
		{
		return browseForAsset1(cumulusSession, allowContainer, allowAsset, title, defaultNameForContainer);
		}

	private native Asset browseForAsset1(CumulusSession cumulusSession, boolean allowContainer, boolean allowAsset,
			String title, String defaultNameForContainer);
	
	public byte[] createAssetReferenceData(Asset asset)
		{
		return createAssetReferenceData1(null, asset);
		}
	
	public byte[] createAssetReferenceData(CumulusSession cumulusSession, Asset asset)
		{
		return createAssetReferenceData1(cumulusSession, asset);
		}
	
	private native byte[] createAssetReferenceData1(CumulusSession cumulusSession, Asset asset);

	/**
	 * showUI and container are passed to native code as given; the session-less form sends null
	 * for the session.
	 */
	public Asset resolveAssetReferenceData(byte[] data, boolean showUI, Asset container)
		{
		return resolveAssetReferenceData1(null, data, showUI, container);
		}

	public Asset resolveAssetReferenceData(CumulusSession cumulusSession, byte[] data, boolean showUI, Asset container)
		{
		return resolveAssetReferenceData1(cumulusSession, data, showUI, container);
		}

	private native Asset resolveAssetReferenceData1(CumulusSession cumulusSession, byte[] data, boolean showUI,
			Asset container);

	public boolean isMetadataAsset(Asset asset)
		{
		return isMetadataAsset1(null, asset);
		}

	public boolean isMetadataAsset(CumulusSession cumulusSession, Asset asset)
		{
		return isMetadataAsset1(cumulusSession, asset);
		}

	private native boolean isMetadataAsset1(CumulusSession cumulusSession, Asset asset);

	public Asset getMetadataAsset(Asset asset)
		{
		return getMetadataAsset1(null, asset);
		}

	public Asset getMetadataAsset(CumulusSession cumulusSession, Asset asset)
		{
		return getMetadataAsset1(cumulusSession, asset);
		}

	private native Asset getMetadataAsset1(CumulusSession cumulusSession, Asset asset);

	/**
	 * Both AssetReferencePart types are reduced to their binary data, so the native check sees
	 * only bytes; a null part throws NullPointerException here. The variants without a catalog
	 * pass null for catalogName.
	 */
	public boolean isValidExclusiveAssetReference(AssetReferencePart assetReferencePart)
		{
		return isValidExclusiveAssetReference1(null, assetReferencePart.getBinaryData(), null);
		}

	public boolean isValidExclusiveAssetReference(com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart)
		{
		return isValidExclusiveAssetReference1(null, assetReferencePart.getBinaryData(), null);
		}

	public boolean isValidExclusiveAssetReference(CumulusSession cumulusSession,
			com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart)
		{
		return isValidExclusiveAssetReference1(cumulusSession, assetReferencePart.getBinaryData(), null);
		}

	/**
	 * The catalog variants pass the catalog name through, and the session-less ones pass null for
	 * the session.
	 */
	public boolean isValidExclusiveAssetReferenceForCatalog(AssetReferencePart assetReferencePart, String catalogName)
		{
		return isValidExclusiveAssetReference1(null, assetReferencePart.getBinaryData(), catalogName);
		}

	public boolean isValidExclusiveAssetReferenceForCatalog(
			com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart, String catalogName)
		{
		return isValidExclusiveAssetReference1(null, assetReferencePart.getBinaryData(), catalogName);
		}

	public boolean isValidExclusiveAssetReferenceForCatalog(CumulusSession cumulusSession,
			com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart, String catalogName)
		{
		return isValidExclusiveAssetReference1(cumulusSession, assetReferencePart.getBinaryData(), catalogName);
		}

	private native boolean isValidExclusiveAssetReference1(CumulusSession cumulusSession, byte[] binaryData,
			String catalogName);

	/**
	 * Passes all arguments unchanged; this call has no session overload.
	 */
	public String getStreamingServerURL(Item item, String streamingServerName, int streamingServerPort,
			String streamingBaseURL,
			int streamingServerType)
		{
		return getStreamingServerURL1(item, streamingServerName, streamingServerPort, streamingBaseURL,
				streamingServerType);
		}

	private native String getStreamingServerURL1(Item item, String streamingServerName, int streamingServerPort,
			String streamingBaseURL, int streamingServerType);

	/**
	 * Caches the native list lazily under this object's lock. Every caller gets the same array
	 * instance, so changing its elements changes what later callers see. A null result is not
	 * cached and is fetched again on the next call.
	 */
	public synchronized FieldListEntry[] getAvailableRecordFields()
		{
		if (availableRecordFields == null)
			availableRecordFields = getAvailableRecordFields1();
		return availableRecordFields;
		}

	private native FieldListEntry[] getAvailableRecordFields1();

	/**
	 * Same caching as getAvailableRecordFields, in a separate field under the same lock.
	 */
	public synchronized FieldListEntry[] getAvailableCategoryFields()
		{
		if (availableCategoryFields == null)
			availableCategoryFields = getAvailableCategoryFields1();
		return availableCategoryFields;
		}

	private native FieldListEntry[] getAvailableCategoryFields1();

	/**
	 * Forwards all three arguments unchanged; no session is passed.
	 */
	public Asset packageAssets(AssetCollection assetCollection, Asset destinationContainer, String parameters)
		{
		return packageAssets1(assetCollection, destinationContainer, parameters);
		}

	private native Asset packageAssets1(AssetCollection assetCollection, Asset destinationContainer,
			String parameters);
	}
