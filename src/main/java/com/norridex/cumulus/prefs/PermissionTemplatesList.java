/*
 * Manages the permission templates for one preferences path, keeping the server's named sets and
 * the local packed list in step. Copy and import first ask preferences to create a named set on
 * the server. They wrap the pack it returns in a PermissionTemplate, append that pack locally and
 * register the wrapper under its name at the returned position. Rename and delete change the
 * server first and only then adjust the local list, so a failing server call leaves local state
 * alone. Lookups lazily wrap and register packs already in coreData.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;

public class PermissionTemplatesList
extends ListPackManager
implements ItemManager
{
	/**
	 * Permission templates
	 */
    protected static final RegistryEntry[] registry = new RegistryEntry[] {
        new RegistryEntry("List", PermissionTemplate.class, "Permission Template", true)
    };

	/**
	 * Constructor
	 * 
	 * @param coreData buffer to read data from
	 * @param saver buffer to write changes to
	 * @param path path to update changes to the server
	 * @param preferences interface to store changes on the server
	 * @param changeManager manager to report changes to
	 */
	protected PermissionTemplatesList(JPack coreData, Saver saver,
		String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Neither display names nor descriptions are carried over to the copy.
	 */
	public synchronized
    PermissionTemplate copy(String newName, PermissionTemplate copySource)
	throws CumulusException, InvalidNameException
	{
		return copy(newName, copySource, false, false);
	}

	public synchronized PermissionTemplate
	copy(String newName, PermissionTemplate copySource,
		 boolean copyDisplayNames, boolean copyDescriptions)
	throws CumulusException, InvalidNameException
	{
		// Arguments are checked before any server call; a null source or name gives
		// NullPointerException, while a present but empty name gives InvalidNameException.
		if (copySource == null || newName == null)
			throw new NullPointerException("source or name is null");
		if (Str.isEmpty(newName))
			throw new InvalidNameException("Empty name not allowed.");

		// The server builds the new named set from the source's pack; an InvalidNameException here
		// reaches the caller before anything is appended locally.
		JPack binary = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.PERMISSION_TEMPLATES],
				newName, isShared(), copySource.getPack());
		// The wrapper is built on the pack the server returned, with its path keyed by the new
		// name rather than the source's.
		PermissionTemplate newSet = new PermissionTemplate(binary, saver,
			buildPath(path, PermissionTemplate.getPKKeys(), PermissionTemplate.getPKValues(newName)),
            preferences, changeManager);
		newSet.setName(newName);
		// Clearing the default flag keeps a copy of the default template from becoming a second
		// default.
		newSet.setIsDefault(false);

		if (!copyDisplayNames)
			newSet.clearDisplayNames();
		if (!copyDescriptions)
			newSet.clearDescriptions();

		// append gives the slot the pack landed in; registering the wrapper at that slot lets
		// later lookups by name skip the scan of coreData.
		int pos = append(newSet.getPack());
		register(newName, pos, newSet);

		return newSet;
	}

	/**
	 * Only an admin may import. The incoming data is first offered under its own name. If the
	 * server rejects that name as a duplicate, duplicatesMode decides: ADD_NUMBER retries with
	 * numbered names, and REPLACE swaps the local entry for the imported one. For any other mode
	 * the method returns null.
	 */
	public synchronized PermissionTemplate
	importSet(JPack data, SetImportDuplicatesMode duplicatesMode)
	throws CumulusException, PermissionDeniedException
	{
		if (!preferences.getCumulusSession().getUserContext().isAdmin())
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);

        PermissionTemplate result = null;
        // The wrapper uses the incoming pack itself, with its path keyed by the name read from
        // that pack; the default flag is cleared so an import does not arrive as default unless
        // REPLACE restores it.
        PermissionTemplate newSet = new PermissionTemplate(data, saver,
			buildPath(path, PermissionTemplate.getPKKeys(), PermissionTemplate.getPKValues(data)),
            preferences, changeManager);
		newSet.setIsDefault(false);

		try
		{
			// try to add set as new named set
			JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.PERMISSION_TEMPLATES], newSet.getName(),
                isShared(), newSet.getPack());
			// On success the result wraps the pack the server returned, not the incoming data.
			result = new PermissionTemplate(serverResult, saver,
				buildPath(path, PermissionTemplate.getPKKeys(), PermissionTemplate.getPKValues(serverResult)),
                preferences, changeManager);
			int pos = append(result.getPack());
			register(result.getName(), pos, result);
		}
		catch (InvalidNameException ignored)
		{
			// adding new named set failed because the name is invalid (=duplicate)

			switch (duplicatesMode)
			{
				case ADD_NUMBER:
					boolean foundValidName = false;
					// Example: if "Editors" is taken, the loop tries "Editors 1", then "Editors 2"
					// and so on; the post-increment gives each try the next number.
					int nameSuffix = 1;
					// The base name is kept apart from newSet's changing name so suffixes do not
					// pile up into names like "Editors 1 2".
					String baseName = newSet.getName();
					while (!foundValidName)
					{
						try
						{
							String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
							newSet.setName(newName);
							JPack newSetPackage = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.PERMISSION_TEMPLATES],
														newSet.getName(), isShared(), newSet.getPack());
							result = new PermissionTemplate(newSetPackage, saver,
								buildPath(path, PermissionTemplate.getPKKeys(), PermissionTemplate.getPKValues(newSetPackage)),
								preferences, changeManager);
							int pos = append(result.getPack());
							register(result.getName(), pos, result);
							foundValidName = true;
						}
						catch (InvalidNameException invalidName)
						{
							// A further InvalidNameException means the numbered name is also
							// taken, so the loop moves on to the next suffix.
							continue;
						}
					}
					break;

				case REPLACE:
					// The existing template's default flag passes to the replacement, so replacing
					// the default template keeps a default.
					PermissionTemplate existingSet = getPermissionTemplate(newSet.getName());
					if (existingSet.isDefault())
						newSet.setIsDefault(true);
					// The old entry is removed before the new one is appended so the name is
					// registered once; the replacement lands at the end of the list, not in the
					// old slot.
					remove(newSet.getName());
					int pos = append(newSet.getPack());
					register(newSet.getName(), pos, newSet);
					save(true);
					result = newSet;
					break;
			}
		}

		return result;
	}

	public synchronized
	void rename(String newName, PermissionTemplate setToRename)
	throws CumulusException, InvalidNameException
	{
		rename(newName, setToRename, false, false);
	}

	public synchronized void
	rename(String newName, PermissionTemplate setToRename,
		   boolean keepDisplayNames, boolean keepDescriptions)
	throws CumulusException, InvalidNameException
	{
		String oldName = setToRename.getName();
		// The position is read before anything changes, because after remove the old name no
		// longer maps to a slot.
		int pos = getPos(oldName);

		// The server rename comes first; if it throws, neither the wrapper nor the local list has
		// been touched.
		preferences.renameNamedSet(ServerSettings.dataKeys[ServerSettings.PERMISSION_TEMPLATES], oldName, newName);
		setToRename.setName(newName);

		if (!keepDisplayNames)
			setToRename.clearDisplayNames();
		if (!keepDescriptions)
			setToRename.clearDescriptions();

		// Removing and reinserting at the saved position keeps the template's place in the list
		// while it is registered under the new name.
		remove(oldName);
		insert(setToRename.getPack(), pos);
		register(newName, pos, setToRename);
	}

	public void delete(PermissionTemplate setToDelete)
	throws CumulusException
	{
		// The server deletion comes first; the local entry is removed only when that call returns
		// normally.
		preferences.deleteNamedSet(ServerSettings.dataKeys[ServerSettings.PERMISSION_TEMPLATES], setToDelete.getName());
		remove(setToDelete.getName());
	}

    /**
     * Names are read straight from each pack in list order without creating wrappers; a slot whose
     * pack cannot be read is skipped.
     */
    public List<String> getPermissionTemplateNames()
    {
        List<String> result = new ArrayList<String>();
        for (int        i = 0, maxSize = coreData.countItems();
                i < maxSize; i++)
        {
            JPack core = null;
            try { core = coreData.getPackageAt(i); }
            catch (JPack.NoSuchElementException ignored) { continue; }
            result.add(PermissionTemplate.readName(core));
        }
        return result;
    }

    /**
     * A registered wrapper is returned at once. Otherwise every pack in coreData is scanned, and
     * each one not yet registered is wrapped and registered at its index, so a single miss
     * registers the whole list. The wrapper whose name equals name is returned, or null if none
     * matches; empty names never match.
     */
    public PermissionTemplate getPermissionTemplate(String name)
    {
        PermissionTemplate permissionTemplate = (PermissionTemplate) getBaseManager(name);
        if (permissionTemplate == null)
            for (int        i = 0, maxSize = coreData.countItems();
                    i < maxSize; i++)
            {
                JPack core = null;
                try { core = coreData.getPackageAt(i); }
                catch (JPack.NoSuchElementException ignored) { continue; }
                String foundName = PermissionTemplate.readName(core);
                if (! isRegistered(foundName))
                {
                    PermissionTemplate permissionTemplateTemp = new PermissionTemplate(core, saver,
                            buildPath(path, PermissionTemplate.getPKKeys(),
                                    PermissionTemplate.getPKValues(foundName)),
                            preferences, changeManager);
                    register(foundName, i, permissionTemplateTemp);
                    if (permissionTemplate == null && !Str.isEmpty(foundName) && foundName.equals(name))
                        permissionTemplate = permissionTemplateTemp;
                }
            }
        return permissionTemplate;
    }

    /**
     * The default flag is cleared on every template found by name before it is set on
     * newDefaultSet.
     */
    public void setAsDefault(PermissionTemplate newDefaultSet)
    {
        List<String> names = getPermissionTemplateNames();
        for(String name : names)
        {
            PermissionTemplate unsetDefault = getPermissionTemplate(name);
            unsetDefault.setIsDefault(false);
        }
        newDefaultSet.setIsDefault(true);
    }

    @Override
    public Item copy(String newID, Item src, boolean copyDisplayNames, boolean copyDescriptions) throws InvalidNameException, CumulusException
    {
        // The Item overrides accept only PermissionTemplate instances and throw
        // InvalidParameterException for any other item.
        if(src instanceof PermissionTemplate)
        {
            PermissionTemplate permissionTemplate = (PermissionTemplate) src;
            return copy(newID, permissionTemplate, copyDisplayNames, copyDescriptions);
        }
        throw new InvalidParameterException("Given item is not of type PermissionTemplate");
    }

    @Override
    public void delete(Item item) throws CumulusException
    {
        if(item instanceof PermissionTemplate)
        {
            PermissionTemplate permissionTemplate = (PermissionTemplate) item;
            delete(permissionTemplate);
            return;
        }
        throw new InvalidParameterException("Given item is not of type PermissionTemplate");
    }

    @Override
    public Item getItem(String id)
    {
        return getPermissionTemplate(id);
    }

    @Override
    public Collection<String> getItemIDs()
    {
        return getPermissionTemplateNames();
    }

    @Override
    public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions) throws InvalidNameException, CumulusException
    {
        if(item instanceof PermissionTemplate)
        {
            PermissionTemplate permissionTemplate = (PermissionTemplate) item;
            rename(newID, permissionTemplate, keepDisplayNames, keepDescriptions);
            return;
        }
        throw new InvalidParameterException("Given item is not of type PermissionTemplate");
    }

    @Override
    public void setAsDefault(Item item)
    {
        if(item instanceof PermissionTemplate)
        {
            PermissionTemplate permissionTemplate = (PermissionTemplate) item;
            setAsDefault(permissionTemplate);
            return;
        }
        throw new InvalidParameterException("Given item is not of type PermissionTemplate");
    }

    protected static Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
        return (PermissionTemplate.class);
    }

    protected static boolean hasChildClasses()
    {
        return (true);
    }
}
