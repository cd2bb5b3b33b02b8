/*
 * Resolves slash-separated preference paths through a session into either typed wrapper objects or
 * raw JPack data, and builds convenience lookups for named sets, defaults and module settings on
 * top of that. getPreferences loads the data natively, then walks a class tree from ServerRoot by
 * reflection, one path entry at a time, to pick the wrapper class to construct. Most named-set
 * lookups read a server-wide list under /SSET first and then the same list under the current
 * user's settings path. A static registry keyed by session tracks change listeners per path and
 * registers each path with a native container only while it has listeners. Writes go back through
 * SaverImpl and the native save call on the same session.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InvalidNameException;

public class PreferencesImpl implements Preferences {


	/**
	 * Shared by every PreferencesImpl in the process, so two instances built on the same session
	 * see and modify one listener registry entry; an entry exists only while at least one path
	 * under that session has listeners.
	 */
	private static Map<CumulusSession, PreferencesImpl.NotifyPrefsContainerWrapper> listenerForNativeSession = new HashMap<CumulusSession, PreferencesImpl.NotifyPrefsContainerWrapper>();

	/**
	 * Pairs the native notification container of one session with a map from listener path to the
	 * Java listeners registered for it; the map's keys are exactly the paths currently registered
	 * with the container.
	 */
	static class NotifyPrefsContainerWrapper {
		NotifyPrefsContainer notifyPrefsContainer;
		Map<String, Set<PreferencesChangeListener>> listeners;
		public NotifyPrefsContainerWrapper(NotifyPrefsContainer notifyPrefsContainer) {
			this.notifyPrefsContainer = notifyPrefsContainer;
			this.listeners = new HashMap<String, Set<PreferencesChangeListener>>();
		}
		public Map<String, Set<PreferencesChangeListener>> getListeners() {
			return listeners;
		}
		public NotifyPrefsContainer getNotifyPrefsContainer() {
			return notifyPrefsContainer;
		}
	}

	/**
	 * All native loads, saves and named-set operations of this instance run against this session.
	 */
	private CumulusSession m_session;

	/**
	 * One stateless listener instance is reused for every module-preferences call, so it can be
	 * removed again by identity right after use.
	 */
	private static final NopPackListener NOP_PACK_LISTENER = new PreferencesImpl.NopPackListener();

	public PreferencesImpl(CumulusSession session)
	{
		m_session = session;
	}

	public CumulusSession getCumulusSession()
	{
		return m_session;
	}

	/**
	 * Returns null when the native load finds nothing, the raw JPack when the class walk reaches a
	 * class without child classes before the path ends, or a new wrapper object otherwise; a
	 * failed reflective step or a null child class ends in InvalidParameterException.
	 */
	public Object getPreferences(String path)
	{
		// fetch preferences data
		JPack coreObject = loadPreferences1(m_session, path);

		// data does not exist
		if (coreObject == null)
			return null;

		// create appropriate java object for requested data
		PathParser pathParser = new PathParser(path);

		// The walk starts at ServerRoot; each class answers through static methods whether it has
		// child classes and which class a given path entry maps to. An empty path skips the loop
		// and constructs ServerRoot itself.
		Class clazz = ServerRoot.class;
		boolean hasChilds = true;

		while (pathParser.hasMoreEntries() && clazz != null && hasChilds)
		{
			PathEntry pathEntry = pathParser.nextEntry();

			try
			{
				// Invoked with a null target, so hasChildClasses and getChildClass must be static
				// on the class or one of its superclasses.
				Method methodHasChildClasses = extractMethodFromClass(clazz, "hasChildClasses", new Class[0]);

				if (Boolean.TRUE.equals(methodHasChildClasses.invoke(null)))
				{
					Method methodGetChildClass = extractMethodFromClass(clazz, "getChildClass", new Class[]{PathEntry.class});
					clazz = (Class)methodGetChildClass.invoke(null, pathEntry);
				}
				else
				{
					// A leaf class stops the walk, and the untyped JPack is returned below;
					// callers that cast the result to JPack rely on their path reaching such a
					// leaf.
					hasChilds = false;
				}
			}
			catch (Throwable e)
			{
				// Any reflective failure, including an exception thrown by the invoked method, is
				// folded into a null class, which ends the loop and leads to the first
				// InvalidParameterException.
				clazz = null;
			}
		}

		if (hasChilds)
		{
			// create appropriate java object
			if (clazz == null)
				throw new InvalidParameterException("Invalid path specification (1): " + path);

try
{
				// Every wrapper class must offer this five-argument constructor; the change
				// manager argument is passed as null, and the new SaverImpl ties later saves to
				// this instance's session.
				Constructor constructor = extractConstructor(clazz, new Class[]{JPack.class, Saver.class, String.class, PreferencesImpl.class, BaseManager.ChangeManager.class});

				return constructor.newInstance(coreObject, new SaverImpl(), path, this, null);
}
catch (Throwable e)
{
	System.out.println("SHIT");
	throw new InvalidParameterException("Invalid path specification (2): " + path);
}
		}
		else
		{
			return coreObject;
		}
	}

	/**
	 * Searches declared methods, not only public ones, up the superclass chain so inherited static
	 * methods are found; if no class declares it, the first NoSuchMethodException (from the most
	 * specific class) is rethrown.
	 */
	private Method extractMethodFromClass(Class clazz, String methodName, Class[] paramClasses) throws NoSuchMethodException
	{
		Method method = null;
		Class tempClass = clazz;
		NoSuchMethodException nsme = null;

		while (tempClass != null)
			try
			{
				method = tempClass.getDeclaredMethod(methodName, paramClasses);
				// Setting the cursor to null ends the search after the first match, so the most
				// specific declaration wins.
				tempClass = null;
			}
			catch (NoSuchMethodException e)
			{
				if (nsme == null)
					nsme = e;
				tempClass = tempClass.getSuperclass();
			}

		if (method == null && nsme != null)
			throw nsme;

		return method;
	}

	/**
	 * Same superclass search as extractMethodFromClass, applied to declared constructors.
	 */
	private Constructor extractConstructor(Class clazz, Class[] paramClasses) throws NoSuchMethodException
	{
		Constructor con = null;
		Class tempClass = clazz;
		NoSuchMethodException nsme = null;

		while (tempClass != null)
			try
			{
				con = tempClass.getDeclaredConstructor(paramClasses);
				tempClass = null;
			}
			catch (NoSuchMethodException e)
			{
				if (nsme == null)
					nsme = e;
				tempClass = tempClass.getSuperclass();
			}

		if (con == null && nsme != null)
			throw nsme;

		return con;
	}


	/**
	 * For the given catalog, looks in the user's module settings for a permission template name
	 * and falls back to the server default when none is found, when catalogName is null, or when
	 * the settings are absent.
	 */
	public String getDefaultPermissionTemplate(String catalogName)
	{
		String result = null;
		Preferences preferences = this;
		// The trailing SOpG entry must resolve to a leaf in the class walk, because the result is
		// cast to JPack.
		String pathUserSettings = getUserSettingsBasePath() + "/MoPr/[UID ]:[com.norridex.application.cumulus]/SOpG";
		JPack jPack = (JPack)preferences.getPreferences(pathUserSettings);

		if(jPack != null && catalogName != null)
		{
			try
			{
				int ahsc = JPack.buildKey("AHSC");
				int ahss = JPack.buildKey("AHSS");
				int ahsa = JPack.buildKey("AHSA");
				int petc = JPack.buildKey("PeTC");

				if(jPack.hasItem(ahsc))
				{
					// A mode of 0 reads one value from the simple sub-pack for all catalogs; any
					// other mode scans the advanced sub-pack for a per-catalog entry.
					int mode = jPack.getInt(ahsc);

					if(mode == 0)
					{
						if(jPack.hasItem(ahss))
						{
							JPack simplePack = jPack.getPackage(ahss);

							if(simplePack.hasItem(petc))
							{
								result = simplePack.getString(petc);
							}
						}

					}
					else
					{
						if(jPack.hasItem(ahsa))
						{
							int cnam = JPack.buildKey("CNam");
							JPack advancedPack = jPack.getPackage(ahsa);

							// Stops at the first item whose name equals catalogName exactly; a
							// matching item without the template key leaves result null, so the
							// scan keeps going and a later duplicate entry can still supply it.
							for(int i = 0, n = advancedPack.countItems(); i < n && result == null; i++)
							{
								JPack packItem = advancedPack.getPackageAt(i);

								if(packItem.hasItem(cnam))
								{
									String name = packItem.getString(cnam);

									if(catalogName.equals(name))
									{
										if(packItem.hasItem(petc))
										{
											result = packItem.getString(petc);
										}
									}

								}

							}
						}

					}
				}

			}
			catch(JPack.NoSuchElementException nsee)
			{
				// A missing element is only printed; result stays null and the server default is
				// used below.
				System.out.println(nsee.getMessage());
			}

		}

		if(result == null)
		{
			result = getDefaultPermissionTemplate();
		}

		return result;
	}

	/**
	 * Works like getDefaultPermissionTemplate(String), but reads an asset handling set name;
	 * forCataloging selects which of two keys is read from the chosen sub-pack.
	 */
	public String getDefaultAssetHandlingSet(String catalogName, boolean forCataloging)
	{
		String result = null;
		Preferences preferences = this;
		String pathUserSettings = getUserSettingsBasePath() + "/MoPr/[UID ]:[com.norridex.application.cumulus]/SOpG";
		JPack jPack = (JPack)preferences.getPreferences(pathUserSettings);

		if(jPack != null && catalogName != null)
		{
			try
			{
				int ahsc = JPack.buildKey("AHSC");
				int ahss = JPack.buildKey("AHSS");
				int ahsa = JPack.buildKey("AHSA");
				// These build the same keys as ahsc and ahsa; at the top level they select the
				// mode and the advanced list, inside a sub-pack they name the two values selected
				// by forCataloging.
				int AHSC = JPack.buildKey("AHSC");
				int AHSA = JPack.buildKey("AHSA");

				if(jPack.hasItem(ahsc))
				{
					int mode = jPack.getInt(ahsc);

					if(mode == 0)
					{
						if(jPack.hasItem(ahss))
						{
							JPack simplePack = jPack.getPackage(ahss);
							// forCataloging true reads the value under the key built from "AHSC",
							// false the one built from "AHSA".
							int keyToLookout = (forCataloging) ? AHSC : AHSA;

							if(simplePack.hasItem(keyToLookout))
							{
								result = simplePack.getString(keyToLookout);
							}
						}

					}
					else
					{
						if(jPack.hasItem(ahsa))
						{
							int cnam = JPack.buildKey("CNam");
							int keyToLookout = (forCataloging) ? AHSC : AHSA;
							JPack advancedPack = jPack.getPackage(ahsa);

							for(int i = 0, n = advancedPack.countItems(); i < n && result == null; i++)
							{
								JPack packItem = advancedPack.getPackageAt(i);

								if(packItem.hasItem(cnam))
								{
									String name = packItem.getString(cnam);

									if(catalogName.equals(name))
									{
										if(packItem.hasItem(keyToLookout))
										{
											result = packItem.getString(keyToLookout);
										}
									}

								}

							}
						}

					}
				}

			}
			catch(JPack.NoSuchElementException nsee)
			{
				System.out.println(nsee.getMessage());
			}

		}

		if(result == null)
		{
			// Falls back to the server-wide default set, which may itself be null.
			result = getDefaultAssetHandlingSet();
		}

		return result;
	}

	/**
	 * Builds the user's settings root from the session's unique user ID, passed through
	 * Str.escapePathItem before being placed in brackets; an ID u1 that escaping leaves unchanged
	 * gives /USRS/[UUID]:[u1].
	 */
	private String getUserSettingsBasePath()
	{
		return "/USRS/[UUID]:[" + Str.escapePathItem(m_session.getUserContext().getUniqueUserID()) + ']';
	}

	/**
	 * Expects the user's module list path to resolve to a ModulePreferencesList; a null result
	 * would throw NullPointerException on the next call.
	 */
	public CumulusApplicationGeneralPrefs getCumulusApplicationGeneralPrefs()
	{
		Preferences preferences = this;
		String pathUserSettingsMoPr = getUserSettingsBasePath() + "/MoPr";
		ModulePreferencesList modulePreferencesList = (ModulePreferencesList)preferences.getPreferences(pathUserSettingsMoPr);
		ModulePreferences modulePreferences = modulePreferencesList.createModulePreferences("com.norridex.application.cumulus", 0);
		// The no-op listener is passed to read the prefs and removed straight away, so no listener
		// stays attached to the module preferences.
		JPack generalPrefs = modulePreferences.getGeneralPrefs(PreferencesImpl.NOP_PACK_LISTENER);
		modulePreferences.removePackListener(PreferencesImpl.NOP_PACK_LISTENER);
		return new CumulusApplicationGeneralPrefs(generalPrefs);
	}

	public CumulusApplicationDisplayPrefs getCumulusApplicationDisplayPrefs()
	{
		Preferences preferences = this;
		String pathUserSettingsMoPr = getUserSettingsBasePath() + "/MoPr";
		ModulePreferencesList modulePreferencesList = (ModulePreferencesList)preferences.getPreferences(pathUserSettingsMoPr);
		ModulePreferences modulePreferences = modulePreferencesList.createModulePreferences("com.norridex.application.cumulus", 0);
		JPack displayPrefs = modulePreferences.getDisplayPrefs(PreferencesImpl.NOP_PACK_LISTENER);
		modulePreferences.removePackListener(PreferencesImpl.NOP_PACK_LISTENER);
		return new CumulusApplicationDisplayPrefs(displayPrefs);
	}

	public CumulusApplicationSearchPrefs getCumulusApplicationSearchPrefs()
	{
		Preferences preferences = this;
		String pathUserSettingsMoPr = getUserSettingsBasePath() + "/MoPr";
		ModulePreferencesList modulePreferencesList = (ModulePreferencesList)preferences.getPreferences(pathUserSettingsMoPr);
		ModulePreferences modulePreferences = modulePreferencesList.createModulePreferences("com.norridex.application.cumulus", 0);
		JPack searchPrefs = modulePreferences.getSearchPrefs(PreferencesImpl.NOP_PACK_LISTENER);
		modulePreferences.removePackListener(PreferencesImpl.NOP_PACK_LISTENER);
		return new CumulusApplicationSearchPrefs(searchPrefs);
	}



	/**
	 * Scans the server-wide list in the order of getAssetHandlingSetNames and returns the first
	 * name whose set is marked default, or null when the list is missing or none is marked; user
	 * sets are not considered.
	 */
	public String getDefaultAssetHandlingSet()
	{
		String result = null;
		Preferences preferences = this;
		String pathServerAHS = "/SSET/AHST";
		AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList)preferences.getPreferences(pathServerAHS);

		if(assetHandlingSetList != null)
		{
			List<String> assetHandlingSetNames = assetHandlingSetList.getAssetHandlingSetNames();

			for(String name : assetHandlingSetNames)
			{
				AssetHandlingSet assetHandlingSet = assetHandlingSetList.getAssetHandlingSet(name);

				if(assetHandlingSet != null)
				{
					if(assetHandlingSet.getIsDefault())
					{
						result = name;
						break;
					}
				}

			}
		}

		return result;
	}

	/**
	 * Server names come first, then the user's; a name present in both lists appears twice, and a
	 * missing list contributes nothing.
	 */
	public Collection<String> getAssetHandlingSetNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerAHS = "/SSET/AHST";
		String pathUserAHS = getUserSettingsBasePath() + "/AHST";
		AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList)preferences.getPreferences(pathServerAHS);

		if(assetHandlingSetList != null)
		{
			result.addAll(assetHandlingSetList.getAssetHandlingSetNames());
		}

		assetHandlingSetList = (AssetHandlingSetList)preferences.getPreferences(pathUserAHS);

		if(assetHandlingSetList != null)
		{
			result.addAll(assetHandlingSetList.getAssetHandlingSetNames());
		}

		return result;
	}

	/**
	 * Server sets take precedence: the user's list is read only when the server list is missing or
	 * has no set of that name.
	 */
	public AssetHandlingSet getAssetHandlingSet(String name)
	{
		Preferences preferences = this;
		String pathServerAHS = "/SSET/AHST";
		String pathUserAHS = getUserSettingsBasePath() + "/AHST";
		AssetHandlingSet result = null;
		AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList)preferences.getPreferences(pathServerAHS);

		if(assetHandlingSetList != null)
		{
			result = assetHandlingSetList.getAssetHandlingSet(name);
		}

		if(result == null)
		{
			assetHandlingSetList = (AssetHandlingSetList)preferences.getPreferences(pathUserAHS);

			if(assetHandlingSetList != null)
			{
				result = assetHandlingSetList.getAssetHandlingSet(name);
			}

		}

		return result;
	}

	/**
	 * Same first-marked-default scan as getDefaultAssetHandlingSet, over the server record view
	 * sets.
	 */
	public String getDefaultRecordViewSet()
	{
		String result = null;
		Preferences preferences = this;
		String pathServerAHS = "/SSET/RCVW";
		RecordViewSetList recordViewSetList = (RecordViewSetList)preferences.getPreferences(pathServerAHS);

		if(recordViewSetList != null)
		{
			List<String> recordViewSetNames = recordViewSetList.getRecordViewSetNames();

			for(String name : recordViewSetNames)
			{
				RecordViewSet recordViewSet = recordViewSetList.getRecordViewSet(name);

				if(recordViewSet != null)
				{
					if(recordViewSet.getIsDefault())
					{
						result = name;
						break;
					}
				}

			}
		}

		return result;
	}

	/**
	 * Concatenates server and user names without removing duplicates.
	 */
	public Collection<String> getRecordViewSetNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerAHS = "/SSET/RCVW";
		String pathUserAHS = getUserSettingsBasePath() + "/RCVW";
		RecordViewSetList recordViewSetList = (RecordViewSetList)preferences.getPreferences(pathServerAHS);

		if(recordViewSetList != null)
		{
			result.addAll(recordViewSetList.getRecordViewSetNames());
		}

		recordViewSetList = (RecordViewSetList)preferences.getPreferences(pathUserAHS);

		if(recordViewSetList != null)
		{
			result.addAll(recordViewSetList.getRecordViewSetNames());
		}

		return result;
	}

	/**
	 * Server first, user list only as fallback; null when neither has the name.
	 */
	public RecordViewSet getRecordViewSet(String name)
	{
		Preferences preferences = this;
		String pathServerAHS = "/SSET/RCVW";
		String pathUserAHS = getUserSettingsBasePath() + "/RCVW";
		RecordViewSet result = null;
		RecordViewSetList recordViewSetList = (RecordViewSetList)preferences.getPreferences(pathServerAHS);

		if(recordViewSetList != null)
		{
			result = recordViewSetList.getRecordViewSet(name);
		}

		if(result == null)
		{
			recordViewSetList = (RecordViewSetList)preferences.getPreferences(pathUserAHS);

			if(recordViewSetList != null)
			{
				result = recordViewSetList.getRecordViewSet(name);
			}

		}

		return result;
	}

	/**
	 * Server first, user list only as fallback; null when neither has the name.
	 */
	public RecordFilter getRecordFilter(String name)
	{
		Preferences preferences = this;
		String pathServerAHS = "/SSET/RecF";
		String pathUserAHS = getUserSettingsBasePath() + "/RecF";
		RecordFilter result = null;
		RecordFilterList recordFilterList = (RecordFilterList)preferences.getPreferences(pathServerAHS);

		if(recordFilterList != null)
		{
			result = recordFilterList.getRecordFilter(name);
		}

		if(result == null)
		{
			recordFilterList = (RecordFilterList)preferences.getPreferences(pathUserAHS);

			if(recordFilterList != null)
			{
				result = recordFilterList.getRecordFilter(name);
			}

		}

		return result;
	}

	/**
	 * Server first, user list only as fallback; null when neither has the name.
	 */
	public CategoryViewSet getCategoryViewSet(String name)
	{
		Preferences preferences = this;
		String pathServerCVS = "/SSET/CTVW";
		String pathUserCVS = getUserSettingsBasePath() + "/CTVW";
		CategoryViewSet result = null;
		CategoryViewSetList categoryViewSetList = (CategoryViewSetList)preferences.getPreferences(pathServerCVS);

		if(categoryViewSetList != null)
		{
			result = categoryViewSetList.getCategoryViewSet(name);
		}

		if(result == null)
		{
			categoryViewSetList = (CategoryViewSetList)preferences.getPreferences(pathUserCVS);

			if(categoryViewSetList != null)
			{
				result = categoryViewSetList.getCategoryViewSet(name);
			}

		}

		return result;
	}

	/**
	 * Concatenates server and user names without removing duplicates.
	 */
	public Collection<String> getCategoryViewSetNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerAHS = "/SSET/CTVW";
		String pathUserAHS = getUserSettingsBasePath() + "/CTVW";
		CategoryViewSetList categoryViewSetList = (CategoryViewSetList)preferences.getPreferences(pathServerAHS);

		if(categoryViewSetList != null)
		{
			result.addAll(categoryViewSetList.getCategoryViewSetNames());
		}

		categoryViewSetList = (CategoryViewSetList)preferences.getPreferences(pathUserAHS);

		if(categoryViewSetList != null)
		{
			result.addAll(categoryViewSetList.getCategoryViewSetNames());
		}

		return result;
	}

	/**
	 * Returns the first server asset action marked default in list order, or null.
	 */
	public String getDefaultAssetAction()
	{
		String result = null;
		Preferences preferences = this;
		String pathServerAHS = "/SSET/AASt";
		AssetActionsList assetActionsList = (AssetActionsList)preferences.getPreferences(pathServerAHS);

		if(assetActionsList != null)
		{
			List<String> assetActionNames = assetActionsList.getAssetActionNames();

			for(String name : assetActionNames)
			{
				AssetAction assetAction = assetActionsList.getAssetAction(name);

				if(assetAction != null)
				{
					if(assetAction.getIsDefault())
					{
						result = name;
						break;
					}
				}

			}
		}

		return result;
	}

	/**
	 * Concatenates server and user names without removing duplicates.
	 */
	public Collection<String> getAssetActionNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerAHS = "/SSET/AASt";
		String pathUserAHS = getUserSettingsBasePath() + "/AASt";
		AssetActionsList assetActionsList = (AssetActionsList)preferences.getPreferences(pathServerAHS);

		if(assetActionsList != null)
		{
			result.addAll(assetActionsList.getAssetActionNames());
		}

		assetActionsList = (AssetActionsList)preferences.getPreferences(pathUserAHS);

		if(assetActionsList != null)
		{
			result.addAll(assetActionsList.getAssetActionNames());
		}

		return result;
	}

	/**
	 * Server first, user list only as fallback; null when neither has the name.
	 */
	public AssetAction getAssetAction(String name)
	{
		Preferences preferences = this;
		String pathServerAHS = "/SSET/AASt";
		String pathUserAHS = getUserSettingsBasePath() + "/AASt";
		AssetAction result = null;
		AssetActionsList setList = (AssetActionsList)preferences.getPreferences(pathServerAHS);

		if(setList != null)
		{
			result = setList.getAssetAction(name);
		}

		if(result == null)
		{
			setList = (AssetActionsList)preferences.getPreferences(pathUserAHS);

			if(setList != null)
			{
				result = setList.getAssetAction(name);
			}

		}

		return result;
	}

	/**
	 * Returns the first server metadata template marked default in list order, or null.
	 */
	public String getDefaultMetadataTemplate()
	{
		String result = null;
		Preferences preferences = this;
		String pathServerRQu = "/SSET/MDTL";
		MetadataTemplatesList metadataTemplatesList = (MetadataTemplatesList)preferences.getPreferences(pathServerRQu);

		if(metadataTemplatesList != null)
		{
			List<String> metadataTemplateNames = metadataTemplatesList.getMetadataTemplateNames();

			for(String name : metadataTemplateNames)
			{
				MetadataTemplate metadataTemplate = metadataTemplatesList.getMetadataTemplate(name);

				if(metadataTemplate != null)
				{
					if(metadataTemplate.getIsDefault())
					{
						result = name;
						break;
					}
				}

			}
		}

		return result;
	}

	/**
	 * Returns the first server permission template marked default in list order, or null; this is
	 * the fallback of the catalog-specific overload.
	 */
	public String getDefaultPermissionTemplate()
	{
		String result = null;
		Preferences preferences = this;
		String pathServerRQu = "/SSET/PeTL";
		PermissionTemplatesList permissionTemplatesList = (PermissionTemplatesList)preferences.getPreferences(pathServerRQu);

		if(permissionTemplatesList != null)
		{
			List<String> templateNames = permissionTemplatesList.getPermissionTemplateNames();

			for(String name : templateNames)
			{
				PermissionTemplate permissionTemplate = permissionTemplatesList.getPermissionTemplate(name);

				if(permissionTemplate != null)
				{
					if(permissionTemplate.getIsDefault())
					{
						result = name;
						break;
					}
				}

			}
		}

		return result;
	}

	/**
	 * Concatenates server and user names without removing duplicates.
	 */
	public Collection<String> getMetadataTemplateNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerRQu = "/SSET/MDTL";
		String pathUserRQu = getUserSettingsBasePath() + "/MDTL";
		MetadataTemplatesList metadataTemplatesList = (MetadataTemplatesList)preferences.getPreferences(pathServerRQu);

		if(metadataTemplatesList != null)
		{
			result.addAll(metadataTemplatesList.getMetadataTemplateNames());
		}

		metadataTemplatesList = (MetadataTemplatesList)preferences.getPreferences(pathUserRQu);

		if(metadataTemplatesList != null)
		{
			result.addAll(metadataTemplatesList.getMetadataTemplateNames());
		}

		return result;
	}

	/**
	 * Server first, user list only as fallback; null when neither has the name.
	 */
	public CollectionSet getCollectionSet(String name)
	{
		Preferences preferences = this;
		String pathServerAHS = "/SSET/Cols";
		String pathUserAHS = getUserSettingsBasePath() + "/Cols";
		CollectionSet result = null;
		CollectionSetList collectionSetList = (CollectionSetList)preferences.getPreferences(pathServerAHS);

		if(collectionSetList != null)
		{
			result = collectionSetList.getCollectionSet(name);
		}

		if(result == null)
		{
			collectionSetList = (CollectionSetList)preferences.getPreferences(pathUserAHS);

			if(collectionSetList != null)
			{
				result = collectionSetList.getCollectionSet(name);
			}

		}

		return result;
	}

	/**
	 * Concatenates server and user names without removing duplicates.
	 */
	public Collection<String> getCollectionSetNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerRQu = "/SSET/Cols";
		String pathUserRQu = getUserSettingsBasePath() + "/Cols";
		CollectionSetList collectionSetList = (CollectionSetList)preferences.getPreferences(pathServerRQu);

		if(collectionSetList != null)
		{
			result.addAll(collectionSetList.getCollectionSetNames());
		}

		collectionSetList = (CollectionSetList)preferences.getPreferences(pathUserRQu);

		if(collectionSetList != null)
		{
			result.addAll(collectionSetList.getCollectionSetNames());
		}

		return result;
	}

	/**
	 * Same lookup as getQuery: server record queries first, then the user's.
	 */
	public Query getRecordQuery(String name)
	{
		Preferences preferences = this;
		String pathServerAHS = "/SSET/RQry";
		String pathUserAHS = getUserSettingsBasePath() + "/RQry";
		Query result = null;
		RecordQueriesList recordQueriesList = (RecordQueriesList)preferences.getPreferences(pathServerAHS);

		if(recordQueriesList != null)
		{
			result = recordQueriesList.getQuery(name);
		}

		if(result == null)
		{
			recordQueriesList = (RecordQueriesList)preferences.getPreferences(pathUserAHS);

			if(recordQueriesList != null)
			{
				result = recordQueriesList.getQuery(name);
			}

		}

		return result;
	}

	/**
	 * Concatenates server and user record query names without removing duplicates.
	 */
	public Collection<String> getRecordQueryNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerRQu = "/SSET/RQry";
		String pathUserRQu = getUserSettingsBasePath() + "/RQry";
		RecordQueriesList recordQueriesList = (RecordQueriesList)preferences.getPreferences(pathServerRQu);

		if(recordQueriesList != null)
		{
			result.addAll(recordQueriesList.getQueriesNames());
		}

		recordQueriesList = (RecordQueriesList)preferences.getPreferences(pathUserRQu);

		if(recordQueriesList != null)
		{
			result.addAll(recordQueriesList.getQueriesNames());
		}

		return result;
	}

	/**
	 * Concatenates server and user category query names without removing duplicates.
	 */
	public Collection<String> getCategoryQueryNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerCQu = "/SSET/CQry";
		String pathUserCQu = getUserSettingsBasePath() + "/CQry";
		CategoryQueriesList categoryQueriesList = (CategoryQueriesList)preferences.getPreferences(pathServerCQu);

		if(categoryQueriesList != null)
		{
			result.addAll(categoryQueriesList.getQueriesNames());
		}

		categoryQueriesList = (CategoryQueriesList)preferences.getPreferences(pathUserCQu);

		if(categoryQueriesList != null)
		{
			result.addAll(categoryQueriesList.getQueriesNames());
		}

		return result;
	}

	/**
	 * Returns the first server print set marked default in list order, or null.
	 */
	public String getDefaultPrintSet()
	{
		String result = null;
		Preferences preferences = this;
		String pathServerRQu = "/SSET/PrtS";
		PrintSetsList printSetsList = (PrintSetsList)preferences.getPreferences(pathServerRQu);

		if(printSetsList != null)
		{
			List<String> printSetNames = printSetsList.getPrintSetNames();

			for(String name : printSetNames)
			{
				PrintSet printSet = printSetsList.getPrintSet(name);

				if(printSet != null)
				{
					if(printSet.getIsDefault())
					{
						result = name;
						break;
					}
				}

			}
		}

		return result;
	}

	/**
	 * Concatenates server and user names without removing duplicates.
	 */
	public Collection<String> getPrintSetNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerCQu = "/SSET/PrtS";
		String pathUserCQu = getUserSettingsBasePath() + "/PrtS";
		PrintSetsList printSetsList = (PrintSetsList)preferences.getPreferences(pathServerCQu);

		if(printSetsList != null)
		{
			result.addAll(printSetsList.getPrintSetNames());
		}

		printSetsList = (PrintSetsList)preferences.getPreferences(pathUserCQu);

		if(printSetsList != null)
		{
			result.addAll(printSetsList.getPrintSetNames());
		}

		return result;
	}

	/**
	 * Server first, user list only as fallback; null when neither has the name.
	 */
	public PrintSet getPrintSet(String name)
	{
		PrintSet result = null;
		Preferences preferences = this;
		String pathServerCQu = "/SSET/PrtS";
		String pathUserCQu = getUserSettingsBasePath() + "/PrtS";
		PrintSetsList printSetsList = (PrintSetsList)preferences.getPreferences(pathServerCQu);

		if(printSetsList != null)
		{
			result = printSetsList.getPrintSet(name);
		}

		if(result == null)
		{
			printSetsList = (PrintSetsList)preferences.getPreferences(pathUserCQu);

			if(printSetsList != null)
			{
				result = printSetsList.getPrintSet(name);
			}

		}

		return result;
	}

	/**
	 * Concatenates server and user names without removing duplicates.
	 */
	public Collection<String> getRecordFilterNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerCQu = "/SSET/RecF";
		String pathUserCQu = getUserSettingsBasePath() + "/RecF";
		RecordFilterList recordFilterList = (RecordFilterList)preferences.getPreferences(pathServerCQu);

		if(recordFilterList != null)
		{
			result.addAll(recordFilterList.getRecordFilterNames());
		}

		recordFilterList = (RecordFilterList)preferences.getPreferences(pathUserCQu);

		if(recordFilterList != null)
		{
			result.addAll(recordFilterList.getRecordFilterNames());
		}

		return result;
	}

	/**
	 * Concatenates server and user names without removing duplicates.
	 */
	public Collection<String> getPermissionTemplateNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerPTL = "/SSET/PeTL";
		String pathUserPTL = getUserSettingsBasePath() + "/PeTL";
		PermissionTemplatesList permissionTemplatesList = (PermissionTemplatesList)preferences.getPreferences(pathServerPTL);

		if(permissionTemplatesList != null)
		{
			result.addAll(permissionTemplatesList.getPermissionTemplateNames());
		}

		permissionTemplatesList = (PermissionTemplatesList)preferences.getPreferences(pathUserPTL);

		if(permissionTemplatesList != null)
		{
			result.addAll(permissionTemplatesList.getPermissionTemplateNames());
		}

		return result;
	}

	/**
	 * Server first, user list only as fallback; null when neither has the name.
	 */
	public PermissionTemplate getPermissionTemplate(String name)
	{
		Preferences preferences = this;
		String pathServerAHS = "/SSET/PeTL";
		String pathUserAHS = getUserSettingsBasePath() + "/PeTL";
		PermissionTemplate result = null;
		PermissionTemplatesList permissionTemplatesList = (PermissionTemplatesList)preferences.getPreferences(pathServerAHS);

		if(permissionTemplatesList != null)
		{
			result = permissionTemplatesList.getPermissionTemplate(name);
		}

		if(result == null)
		{
			permissionTemplatesList = (PermissionTemplatesList)preferences.getPreferences(pathUserAHS);

			if(permissionTemplatesList != null)
			{
				result = permissionTemplatesList.getPermissionTemplate(name);
			}

		}

		return result;
	}

	/**
	 * Concatenates server and user names without removing duplicates.
	 */
	public Collection<String> getWorkspaceNames()
	{
		List<String> result = new ArrayList();
		Preferences preferences = this;
		String pathServerPTL = "/SSET/WrkS";
		String pathUserPTL = getUserSettingsBasePath() + "/WrkS";
		WorkspaceList workspacesList = (WorkspaceList)preferences.getPreferences(pathServerPTL);

		if(workspacesList != null)
		{
			result.addAll(workspacesList.getWorkspaceNames());
		}

		workspacesList = (WorkspaceList)preferences.getPreferences(pathUserPTL);

		if(workspacesList != null)
		{
			result.addAll(workspacesList.getWorkspaceNames());
		}

		return result;
	}

	/**
	 * Report sets are read only from the server settings object, with no user-level list; a null
	 * /SSET result would throw NullPointerException.
	 */
	public Collection<String> getReportSetNames()
	{
		ServerSettings serverSettings = (ServerSettings) getPreferences("/SSET");
		ReportSetList reportSetList = serverSettings.getReportSetList();
		return reportSetList.getReportSetNames();
	}

	public ReportSet getReportSet(String name)
	{
		ServerSettings serverSettings = (ServerSettings) getPreferences("/SSET");
		ReportSetList reportSetList = serverSettings.getReportSetList();
		return reportSetList.getReportSet(name);
	}

	/**
	 * Server first, user list only as fallback; null when neither has the name.
	 */
	public Workspace getWorkspace(String name)
	{
		Preferences preferences = this;
		String pathServerAHS = "/SSET/WrkS";
		String pathUserAHS = getUserSettingsBasePath() + "/WrkS";
		Workspace result = null;
		WorkspaceList workspacesList = (WorkspaceList)preferences.getPreferences(pathServerAHS);

		if(workspacesList != null)
		{
			result = workspacesList.getWorkspace(name);
		}

		if(result == null)
		{
			workspacesList = (WorkspaceList)preferences.getPreferences(pathUserAHS);

			if(workspacesList != null)
			{
				result = workspacesList.getWorkspace(name);
			}

		}

		return result;
	}

	public Query getQuery(String name)
	{
		Query result = null;
		Preferences preferences = this;
		String pathServerRQu = "/SSET/RQry";
		String pathUserRQu = getUserSettingsBasePath() + "/RQry";
		RecordQueriesList recordQueriesList = (RecordQueriesList)preferences.getPreferences(pathServerRQu);

		if(recordQueriesList != null)
		{
			result = recordQueriesList.getQuery(name);
		}

		if(result == null)
		{
			recordQueriesList = (RecordQueriesList)preferences.getPreferences(pathUserRQu);

			if(recordQueriesList != null)
			{
				result = recordQueriesList.getQuery(name);
			}

		}

		return result;
	}

	/**
	 * Server category queries first, then the user's; null when neither has the name.
	 */
	public Query getCategoryQuery(String name)
	{
		Query result = null;
		Preferences preferences = this;
		String pathServerRQu = "/SSET/CQry";
		String pathUserRQu = getUserSettingsBasePath() + "/CQry";

		CategoryQueriesList categoryQueriesList = (CategoryQueriesList)preferences.getPreferences(pathServerRQu);

		if(categoryQueriesList != null)
		{
			result = categoryQueriesList.getQuery(name);
		}

		if(result == null)
		{
			categoryQueriesList = (CategoryQueriesList)preferences.getPreferences(pathUserRQu);

			if(categoryQueriesList != null)
			{
				result = categoryQueriesList.getQuery(name);
			}

		}

		return result;
	}

	/**
	 * Server first, user list only as fallback; null when neither has the name.
	 */
	public MetadataTemplate getMetadataTemplate(String name)
	{
		MetadataTemplate result = null;
		Preferences preferences = this;
		String pathServerMDTL = "/SSET/MDTL";
		String pathUserMDTL = getUserSettingsBasePath() + "/MDTL";

		MetadataTemplatesList metadataTemplatesList = (MetadataTemplatesList)preferences.getPreferences(pathServerMDTL);

		if(metadataTemplatesList != null)
		{
			result = metadataTemplatesList.getMetadataTemplate(name);
		}

		if(result == null)
		{
			metadataTemplatesList = (MetadataTemplatesList)preferences.getPreferences(pathUserMDTL);

			if(metadataTemplatesList != null)
			{
				result = metadataTemplatesList.getMetadataTemplate(name);
			}

		}

		return result;
	}

	/**
	 * Returns whatever object the user's settings root resolves to, cast to User, or null when
	 * nothing is stored there.
	 */
	public User getUserSettings()
	{
		Preferences preferences = this;
		String pathUserSettings = getUserSettingsBasePath();
		return (User)preferences.getPreferences(pathUserSettings);
	}

	/**
	 * sharedSettings picks the server-wide module list over the user's; the module entry is
	 * obtained through createModulePreferences and its general prefs returned with the no-op
	 * listener already removed.
	 */
	public JPack getModulePreferences(String moduleUID, boolean sharedSettings)
	{
		Preferences preferences = this;
		String pathToSettings = (sharedSettings) ? "/SSET/MoPr" : getUserSettingsBasePath() + "/MoPr";
		ModulePreferencesList modulePreferencesList = (ModulePreferencesList)preferences.getPreferences(pathToSettings);
		ModulePreferences modulePreferences = modulePreferencesList.createModulePreferences(moduleUID, 1);
		JPack result = modulePreferences.getGeneralPrefs(PreferencesImpl.NOP_PACK_LISTENER);
		modulePreferences.removePackListener(PreferencesImpl.NOP_PACK_LISTENER);
		return result;
	}

	/**
	 * Looks up an existing module entry first; only when none exists is one created, and then the
	 * whole list is saved so the new entry is stored, otherwise saving the single module is
	 * enough.
	 */
	public void setModulePreferences(String moduleUID, boolean sharedSettings, JPack preferencesPack)
	{
		Preferences preferences = this;
		String pathToSettings = (sharedSettings) ? "/SSET/MoPr" : getUserSettingsBasePath() + "/MoPr";
		ModulePreferencesList modulePreferencesList = (ModulePreferencesList)preferences.getPreferences(pathToSettings);
		ModulePreferences modulePreferences = modulePreferencesList.getModulePreferences(moduleUID);
		boolean saveParent = false;

		if(modulePreferences == null)
		{
			modulePreferences = modulePreferencesList.createModulePreferences(moduleUID, 1);
			saveParent = true;
		}

		// The general prefs are read with the no-op listener before they are replaced by
		// preferencesPack.
		modulePreferences.getGeneralPrefs(PreferencesImpl.NOP_PACK_LISTENER);

		modulePreferences.setGeneralPrefs(PreferencesImpl.NOP_PACK_LISTENER, preferencesPack);

		if(saveParent)
		{
			modulePreferencesList.save();
		}
		else
		{
			modulePreferences.save();
		}

	}

	/**
	 * Always throws: the one error numbered 504 from the module named CumulusComponents becomes an
	 * InvalidNameException, and every other CumulusException is rethrown unchanged.
	 */
	private void checkCumulusException(CumulusException ce) throws InvalidNameException, CumulusException
	{
		if("CumulusComponents".equals(ce.getModuleName()) && ce.getErrorNumber() == 504)
		{
			throw new InvalidNameException();
		}
		else
		{
			throw ce;
		}

	}

	/**
	 * Delegates to the native call and converts its name error through checkCumulusException; the
	 * method either returns the native result or throws.
	 */
	JPack createNamedSet(int key, String newName, boolean shared, JPack data) throws InvalidNameException, CumulusException
	{
		try
		{
			return createNamedSet1(m_session, key, newName, shared, data);
		}
		catch(CumulusException ce)
		{
			checkCumulusException(ce);
		}

		return null; // not reachable once the exception above is thrown
	}

	private native JPack createNamedSet1(CumulusSession session, int key, String newName, boolean shared, JPack data) throws CumulusException;

	/**
	 * Same native delegation and name-error conversion as createNamedSet.
	 */
	void renameNamedSet(int key, String oldName, String newName) throws InvalidNameException, CumulusException
	{
		try
		{
			renameNamedSet1(m_session, key, oldName, newName);
		}
		catch(CumulusException ce)
		{
			checkCumulusException(ce);
		}

	}

	private native void renameNamedSet1(CumulusSession session, int key, String oldName, String newName) throws CumulusException;

	/**
	 * Unlike create and rename, native errors pass through without conversion to
	 * InvalidNameException.
	 */
	void deleteNamedSet(int key, String name) throws CumulusException
	{
		deleteNamedSet1(m_session, key, name);

	}

	private native void deleteNamedSet1(CumulusSession session, int key, String name) throws CumulusException;

	public void addPreferencesChangeListener(PreferencesChangeListener preferencesChangeListener, String listenerPath)
	{
		addPreferencesChangeListener(m_session, preferencesChangeListener, listenerPath);
	}

	public void removePreferencesChangeListener(PreferencesChangeListener preferencesChangeListener, String listenerPath)
	{
		removePreferencesChangeListener(m_session, preferencesChangeListener, listenerPath);
	}


	/**
	 * Creates the session's native container lazily on first use and registers a path with it only
	 * when the path's listener set is empty, so each path is registered natively once however many
	 * listeners it has.
	 */
	private static void addPreferencesChangeListener(CumulusSession session, PreferencesChangeListener preferencesChangeListener, String listenerPath)
	{
		PreferencesImpl.NotifyPrefsContainerWrapper npcw = PreferencesImpl.listenerForNativeSession.get(session);

		if(npcw == null)
		{
			npcw = new PreferencesImpl.NotifyPrefsContainerWrapper(createNotifyPrefsContainer1(session));
			PreferencesImpl.listenerForNativeSession.put(session, npcw);
		}

		Map<String, Set<PreferencesChangeListener>> listeners = npcw.getListeners();
		Set<PreferencesChangeListener> listenersForPath = listeners.get(listenerPath);

		if(listenersForPath == null)
		{
			listenersForPath = new HashSet<PreferencesChangeListener>();
			listeners.put(listenerPath, listenersForPath);
		}

		// Checked before adding, so only the first listener for a path triggers native
		// registration; adding the same listener twice leaves the HashSet and the native side
		// unchanged.
		if(listenersForPath.isEmpty())
		{
			npcw.getNotifyPrefsContainer().addPreferencesChangeListener(listenerPath);
		}

		listenersForPath.add(preferencesChangeListener);
	}

	private static native NotifyPrefsContainer createNotifyPrefsContainer1(CumulusSession session);


	/**
	 * Reverses addPreferencesChangeListener: the last listener leaving a path unregisters it
	 * natively and drops it, and the last path leaving drops the whole session entry, so the next
	 * add builds a new native container.
	 */
	private static void removePreferencesChangeListener(CumulusSession session, PreferencesChangeListener preferencesChangeListener, String listenerPath)
	{
		PreferencesImpl.NotifyPrefsContainerWrapper npcw = PreferencesImpl.listenerForNativeSession.get(session);

		if(npcw != null)
		{
			Map<String, Set<PreferencesChangeListener>> map = npcw.getListeners();
			Set<PreferencesChangeListener> listenersForPath = map.get(listenerPath);

			if(listenersForPath != null)
			{
				listenersForPath.remove(preferencesChangeListener);

				if(listenersForPath.isEmpty())
				{
					npcw.getNotifyPrefsContainer().removePreferencesChangeListener(listenerPath);
					map.remove(listenerPath);

					if(map.isEmpty())
					{
						npcw = null;
						PreferencesImpl.listenerForNativeSession.remove(session);
					}

				}

			}

		}

	}

	/**
	 * Dispatches a change to registered listeners of the session; listenerPath null notifies every
	 * matching registration, otherwise only the registration with exactly that path.
	 */
	private static void preferencesChanged(CumulusSession session, String changedPath, String listenerPath)
	{
		PreferencesImpl.NotifyPrefsContainerWrapper npcw = PreferencesImpl.listenerForNativeSession.get(session);

		if(npcw != null)
		{
			Map<String, Set<PreferencesChangeListener>> listeners = npcw.getListeners();
			// Entries and each listener set are copied before iterating, so a listener may add or
			// remove registrations during its callback without disturbing this loop.
			List<Map.Entry<String, Set<PreferencesChangeListener>>> set = new ArrayList<Map.Entry<String, Set<PreferencesChangeListener>>>(listeners.entrySet());

			for (Map.Entry<String, Set<PreferencesChangeListener>> entry : set)
			{
				String registeredListenerPath = entry.getKey();

				// notify when one path is a prefix of the other
				if((changedPath.startsWith(registeredListenerPath) || registeredListenerPath.startsWith(changedPath))
					&& (listenerPath == null || listenerPath.equals(registeredListenerPath)))
				{
					Set<PreferencesChangeListener> setPreferencesChangeListeners = entry.getValue();

					// The match is a plain string prefix in either direction: a change at
					// /SSET/AHST notifies listeners on /SSET and on /SSET/AHST/x, and also one on
					// /SSET/AH; listeners receive their own registered path.
					if(setPreferencesChangeListeners != null)
						for (PreferencesChangeListener preferencesChangeListener : new ArrayList<PreferencesChangeListener>(setPreferencesChangeListeners))
							preferencesChangeListener.preferencesChanged(changedPath, registeredListenerPath);

				}

			}


		}
	}

	public void writePreferencesForLocalUser() throws CumulusException
	{
		writePreferencesForLocalUser1(m_session);
	}

	private native void writePreferencesForLocalUser1(CumulusSession session) throws CumulusException;

	/**
	 * Inner class so that each wrapper's save reaches savePreferences on the PreferencesImpl, and
	 * thus the session, that created it.
	 */
	class SaverImpl implements Saver
	{
		private SaverImpl()
		{
		}

		public void save(String path, JPack pack)
		{
			savePreferences(path, pack);
		}
	}

	/**
	 * Satisfies the PackListener parameter of the module-preferences calls without reacting to
	 * save events.
	 */
	private static class NopPackListener implements PackListener
	{
		public void prepareToSavePack()
		{
			// NOT IMPLEMENTED -- no-operation
		}

		public void packSaved()
		{
			// NOT IMPLEMENTED -- no-operation
		}
	}

	/**
	 * Wrappers write back through SaverImpl into this call, which hands the path and pack to the
	 * native save on this instance's session.
	 */
	private void savePreferences(String path, JPack pack)
	{
		savePreferences1(m_session, path, pack);
	}

	private native void savePreferences1(CumulusSession session, String path, JPack pack);

	private native JPack loadPreferences1(CumulusSession session, String path);

}
