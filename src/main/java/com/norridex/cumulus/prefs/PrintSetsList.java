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

/**
 * A <code>PrintSetsList</code> hold all the existing sets of print settings.
 *
 * @see PrintSet
 */
public class PrintSetsList extends ListPackManager implements ItemManager
{
    /**
     * The single registry entry declares "List" as a child-class path entry whose elements are
     * PrintSet objects.
     */
    protected static final RegistryEntry[] registry =
    {
        new RegistryEntry("List", PrintSet.class, "Print Set", true)
    };

    protected PrintSetsList(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
                            ChangeManager changeManager)
    {
        super(coreData, saver, path, preferences, changeManager);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Operations on the list of print sets
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Copies an existing print set to a print set with a new name. Display names and descriptions
     * of field and layout objects are not copied.
     *
     * @param newName a new name
     * @param copySource a source print set
     * @return the new print set
     * @throws CumulusException
     * @throws javax.naming.InvalidNameException
     */
    public synchronized PrintSet copy(String newName, PrintSet copySource)
              throws CumulusException, InvalidNameException
    {
        return copy(newName, copySource, false, false);
    }

    /**
     * Copies an existing print set to a print set with a new name, optionally keeping field object
     * and layout object display names and descriptions.
     *
     * @param newName a new name
     * @param copySource a source print set
     * @param copyDisplayNames if <code>true</code> then also copy all field object and layout
     *  object display names
     * @param copyDescriptions if <code>true</code> then also copy all field object and layout
     *  object descriptions
     * @return the new print set
     * @throws CumulusException
     * @throws javax.naming.InvalidNameException
     */
    public synchronized PrintSet copy(String newName, PrintSet copySource, boolean copyDisplayNames,
                                      boolean copyDescriptions)
               throws CumulusException, InvalidNameException
    {
        if (copySource == null || newName == null)
            throw new NullPointerException("source or name is null");

        if (Str.isEmpty(newName))
            throw new javax.naming.InvalidNameException("Empty name not allowed.");

        // The server creates the named set first, seeded with the source pack. Only the pack it
        // returns is wrapped here, so a rejected name throws before anything is appended or
        // registered locally.
        JPack binary = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.PRINT_SETS], newName, isShared(),
                                                  copySource.getPack());

        PrintSet newSet = new PrintSet(binary, saver,
                                       buildPath(path, PrintSet.getPKKeys(), PrintSet.getPKValues(newName)),
                                       preferences, changeManager);
        // Name and default flag are written after creation, so a copy of the default set is never
        // itself the default.
        newSet.setName(newName);
        newSet.setIsDefault(false);
        if (!copyDisplayNames)
            newSet.clearDisplayNames();
        if (!copyDescriptions)
            newSet.clearDescriptions();

        // The pack is appended to the local list and registered at that index, which keeps the
        // registry position in step with coreData.
        int pos = append(newSet.getPack());
        register(newName, pos, newSet);
        return newSet;
    }

    /**
     * Import a print set into the preferences
     *
     * @param data Exported print set from another database
     * @param duplicatesMode specifies how to handle duplicate print set names
     * @return The imported print set
     * @throws CumulusException
     * @throws PermissionDeniedException
     */
    public synchronized PrintSet importSet(JPack data,
                                           SetImportDuplicatesMode duplicatesMode)
              throws CumulusException, PermissionDeniedException
    {
        // Only admin users may import, and the check runs before any server call is made.
        if (!(preferences.getCumulusSession().getUserContext().isAdmin()))
            throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null,
                                                null);

        PrintSet result = null;
        // The imported pack is wrapped first so that its name can be read for the create call and
        // reused by the duplicate handling below.
        PrintSet newSet = new PrintSet(data, saver,
                                       buildPath(path, PrintSet.getPKKeys(), PrintSet.getPKValues(data)),
                                       preferences, changeManager);

        // An imported set is never the default, except in REPLACE mode where it takes over the
        // flag of the set it replaces.
        newSet.setIsDefault(false);
        try
        {
            JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.PRINT_SETS],
                                                            newSet.getName(),
                                                            isShared(),
                                                            newSet.getPack());
            result = new PrintSet(serverResult, saver,
                                  buildPath(path, PrintSet.getPKKeys(),
                                            PrintSet.getPKValues(serverResult)), preferences,
                                  changeManager);

            int pos = append(result.getPack());
            register(result.getName(), pos, result);
        }
        catch (InvalidNameException ignored)
        {
            // An InvalidNameException from createNamedSet is treated as a name clash and resolved
            // according to duplicatesMode. Any other mode leaves result null.
            switch (duplicatesMode)
            {
                case ADD_NUMBER:
                {
                    boolean foundValidName = false;
                    // Suffixes start at 1, so a set named "Labels" is retried as "Labels 1",
                    // "Labels 2" and so on. The loop has no upper bound: it ends only when a
                    // create succeeds or an exception other than InvalidNameException escapes.
                    int nameSuffix = 1;
                    String baseName = newSet.getName();
                    while(!foundValidName)
                    {
                        try
                        {
                            // The suffix is always appended to the original name, giving "Labels
                            // 2" rather than "Labels 1 2".
                            String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
                            newSet.setName(newName);

                            JPack newSetPackage = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.PRINT_SETS],
                                                                             newSet.getName(),
                                                                             isShared(),
                                                                             newSet.getPack());
                            result = new PrintSet(newSetPackage, saver,
                                                  buildPath(path, PrintSet.getPKKeys(),
                                                            PrintSet.getPKValues(newSetPackage)),
                                                  preferences, changeManager);

                            int pos = append(result.getPack());
                            register(result.getName(), pos, result);

                            foundValidName = true;
                        }
                        catch (InvalidNameException ignored2)
                        {
                        }
                    }
                    break;
                }
                case REPLACE:
                {
                    // The existing set's default flag is carried over to the replacement before
                    // the existing set is removed.
                    PrintSet existingSet = getPrintSet(newSet.getName());
                    if (existingSet.isDefault())
                        newSet.setIsDefault(true);

                    // The old entry is removed locally and the new pack is appended at the end, so
                    // a replaced set moves to the last position. save(true) then persists the
                    // list.
                    remove(newSet.getName());

                    int pos = append(newSet.getPack());
                    register(newSet.getName(), pos, newSet);
                    save(true);

                    result = newSet;
                }
            }
        }

        return result;
    }

    /**
     * Renames a print set. Display names and descriptions of field and layout objects are deleted.
     *
     * @param newName a new name
     * @param setToRename the print set to rename
     * @throws CumulusException
     * @throws javax.naming.InvalidNameException
     */
    public synchronized void rename(String newName, PrintSet setToRename)
              throws CumulusException, InvalidNameException
    {
        rename(newName, setToRename, false, false);
    }

    /**
     * Renames a print set, optionally keeping existing display names and descriptions.
     *
     * @param newName a new name
     * @param setToRename the print set to rename
     * @param keepDisplayNames if <code>false</code> field and layout object display names are
     *  deleted
     * @param keepDescriptions if <code>false</code> field and layout object descriptions are
     *  deleted
     * @throws CumulusException
     * @throws javax.naming.InvalidNameException
     */
    public synchronized void rename(String newName, PrintSet setToRename, boolean keepDisplayNames,
                                    boolean keepDescriptions)
               throws CumulusException, InvalidNameException
    {
        String oldName = setToRename.getName();
        // The position is captured before the old name is removed, so the renamed set is
        // reinserted at its original place.
        int pos = getPos(oldName);
        // The server rename runs first, so if it throws, the local name and list are left
        // unchanged.
        preferences.renameNamedSet(ServerSettings.dataKeys[ServerSettings.PRINT_SETS], oldName, newName);
        setToRename.setName(newName);

        if (!keepDisplayNames)
            setToRename.clearDisplayNames();

        if (!keepDescriptions)
            setToRename.clearDescriptions();

        // The entry is dropped under the old name, then reinserted at the same index and
        // registered under the new name.
        remove(oldName);
        insert(setToRename.getPack(), pos);
        register(newName, pos, setToRename);
    }

    /**
     * Deletes a print set
     *
     * @param setToDelete the print set to delete
     * @throws CumulusException
     */
    public void delete(PrintSet setToDelete)
              throws CumulusException
    {
        // Deletion on the server runs before local removal, so a failure there leaves the local
        // list intact.
        preferences.deleteNamedSet(ServerSettings.dataKeys[ServerSettings.PRINT_SETS], setToDelete.getName());
        remove(setToDelete.getName());
    }

    /**
     * Returns a list of the names of the print settings available to this client
     *
     * @return a list containing a <code>String</code> with the name of each print set
     */
    public List<String> getPrintSetNames()
    {
        List<String> result = new ArrayList<>();
        // Names are read directly from the packs in list order, whether or not the sets are
        // already registered.
        int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; i++)
        {
            JPack core = null;
            try
            {
                core = coreData.getPackageAt(i);
            }
            catch (JPack.NoSuchElementException ignored)
            {
            }

            result.add(PrintSet.readName(core));
        }
        return result;
    }

    /**
     * Returns a list of the print settings available to this client
     *
     * @return a list containing a <code>PrintSet</code> for each print set
     * @see PrintSet
     */
    @SuppressWarnings("unchecked")
	public List getPrintSets()
    {
        // Each name is resolved through getPrintSet, which builds and registers any set not yet
        // cached.
        List<String> names = getPrintSetNames();
        List<PrintSet> result = new ArrayList<>(names.size());
        for (String name : names)
            result.add(getPrintSet(name));

        return result;
    }

    /**
     * Returns the <code>PrintSet</code> object with the specified name
     *
     * @param name the name of the print set
     * @return the requested print set
     */
    public PrintSet getPrintSet(String name)
    {
        // An already registered instance is returned directly. Otherwise every unregistered pack
        // is wrapped and registered at its index in one pass, so later lookups hit the cache. The
        // result is null when no pack carries the name.
        PrintSet printSetTemplate = (PrintSet)getBaseManager(name);
        if (printSetTemplate == null)
        {
            int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++)
            {
                JPack core = null;
                try
                {
                    core = coreData.getPackageAt(i);
                }
                catch (JPack.NoSuchElementException ignored)
                {
                }

                String foundName = PrintSet.readName(core);
                if (!isRegistered(foundName))
                {
                    PrintSet printSetTemplateTemp = new PrintSet(core, saver,
                                                            buildPath(path, PrintSet.getPKKeys(),
                                                            PrintSet.getPKValues(foundName)), preferences,
                                                            changeManager);
                    register(foundName, i, printSetTemplateTemp);
                    // Only the first match is kept, and an empty or null name never matches.
                    if (printSetTemplate == null && !Str.isEmpty(foundName) && foundName.equals(name))
                        printSetTemplate = printSetTemplateTemp;
                }
            }
        }
        return printSetTemplate;
    }

    /**
     * Sets the given print set as the default print set
     *
     * @param newDefaultSet the new default print set
     */
    public void setAsDefault(PrintSet newDefaultSet)
    {
        // The flag is cleared on every set in the list before it is set on the given one.
        List<String> names = getPrintSetNames();
        for (String name : names)
        {
            PrintSet unsetDefault = getPrintSet(name);
            unsetDefault.setIsDefault(false);
        }
        newDefaultSet.setIsDefault(true);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // ItemManager interface
    ///////////////////////////////////////////////////////////////////////////////////////

    public Item copy(String id, Item item, boolean keepDisplayNames, boolean keepDescriptions)
                throws InvalidNameException, CumulusException
    {
        // The ItemManager methods accept only PrintSet; any other Item raises
        // InvalidParameterException.
        if (item instanceof PrintSet)
        {
            PrintSet printSet = (PrintSet)item;
            return copy(id, printSet, keepDisplayNames, keepDescriptions);
        }
        else
        {
            throw new InvalidParameterException("Given item is not of type PrintSet");
        }
    }

    public void delete(Item item) throws CumulusException
    {
        if (item instanceof PrintSet)
        {
            PrintSet printSet = (PrintSet)item;
            delete(printSet);
        }
        else
        {
            throw new InvalidParameterException("Given item is not of type PrintSet");
        }
    }

    public Item getItem(String id)
    {
        return getPrintSet(id);
    }

    public Collection<String> getItemIDs()
    {
        return getPrintSetNames();
    }

    public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions)
                throws InvalidNameException, CumulusException
    {
        if (item instanceof PrintSet)
        {
            PrintSet printSet = (PrintSet)item;
            rename(newID, printSet, keepDisplayNames, keepDescriptions);
        }
        else
        {
            throw new InvalidParameterException("Given item is not of type PrintSet");
        }
    }

    public void setAsDefault(Item item)
    {
        if (item instanceof PrintSet)
        {
            PrintSet printSet = (PrintSet)item;
            setAsDefault(printSet);
        }
        else
        {
            throw new InvalidParameterException("Given item is not of type PrintSet");
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Implementation of BaseManager abstract methods
    ///////////////////////////////////////////////////////////////////////////////////////

    protected static Class getChildClass(PathEntry pathEntry)
    {
        // The path entry is validated before it resolves to PrintSet.
        checkType(pathEntry);
        return PrintSet.class;
    }

    protected static boolean hasChildClasses()
    {
        return true;
    }
}
