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
 * <p>
 * List of record view sets. Offers an interface to existing record view sets as well as methods to
 * create/modify/delete record view sets.
 * </p>
 */
public class RecordViewSetList extends ListPackManager implements ItemManager {

    /**
     * The registry used for performance optimization.
     */
    protected static final RegistryEntry[] registry = new RegistryEntry[] { new RegistryEntry("List", // NORES
            RecordViewSet.class, "Record View Set", true) //NORES
    };

    /**
     * Creates a new <code>RecordViewSetList</code>. Has to have the same signature as
     * <code>ListPackManager</code> so it can be created via reflection.
     */
    protected RecordViewSetList(
            JPack data,
            Saver saver,
            String path,
            PreferencesImpl preferences,
            ChangeManager changeManager)
    {
        super(data, saver, path, preferences, changeManager);
    }

    // Implementation of set handling methods

    /**
     * Copy record view set with the given name. The new record view set will be put into the list
     * and will be returned for further consideration. If display names or description data is to
     * be copied, too, this has to be handled with the below <code>copy()</code> function.
     * 
     * @param newName Name of the new set.
     * @param copySource RecordViewSet object that holds name of source set.
     * @return New <code>RecordViewSet</code> object.
     * @throws CumulusException on any server error
     * @throws InvalidNameException if given name is empty or already exists in list
     * @see #copy(String, RecordViewSet, boolean, boolean)
     */
    public synchronized RecordViewSet copy(
            String newName,
            RecordViewSet copySource)
            throws CumulusException, InvalidNameException
    {
        // Both flags are false, so the copy drops display names and descriptions.
        return copy(newName, copySource, false, false);
    }

    /**
     * Copy record view set with the given name. The new record view set will be put into the list
     * and will be returned for further consideration.
     * 
     * @param newName Name of the new set.
     * @param copySource RecordViewSet object that holds name of source set.
     * @param copyDisplayNames Indicates whether the display names are copied.
     * @param copyDescriptions Indicates whether the descriptions are copied.
     * @return New <code>RecordViewSet</code> object.
     * @throws CumulusException on any server error
     * @throws InvalidNameException if given name is empty or already exists in list
     */
    public synchronized RecordViewSet copy(
            String newName,
            RecordViewSet copySource,
            boolean copyDisplayNames,
            boolean copyDescriptions)
            throws CumulusException, InvalidNameException
    {
        // Null arguments are rejected before the empty-name check, so a null name raises
        // NullPointerException, not InvalidNameException.
        if (copySource == null || newName == null) {
            throw new NullPointerException("source or name is null");
        }

        // Check for empty name
        if (Str.isEmpty(newName)) {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // The named set is created in preferences before this list changes. If this throws,
        // nothing below runs and the list stays as it was.
        preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.RECORD_VIEW_SETS], newName, isShared(), copySource
                .getPack());

        // Clone the copy source package
        JPack binary = new JPack(copySource.getPack().getData());

        // Create new record from copy of source package
        RecordViewSet newSet = new RecordViewSet(
            binary,
            saver,
            buildPath(path, RecordViewSet.getPKKeys(), RecordViewSet.getPKValues(newName)),
            preferences,
            changeManager);
        // The name and default flag are overwritten in the cloned package, so a copy never
        // inherits the source's default status.
        newSet.setName(newName);
        newSet.setIsDefault(false);

        // Remove description and display names unless they are to be copied
        if (!copyDisplayNames) {
            // Clearing removes the whole record for all languages.
            newSet.clearDisplayNames();
        }
        if (!copyDescriptions) {
            newSet.clearDescriptions();
        }

        // Update the list
        int pos = append(newSet.getPack());
        register(newName, pos, newSet);

        return newSet;
    }

    /**
     * Imports a view set and stores it in the local preference store. The <code>isDefault</code>
     * flag of the imported set is cleared. If the name already exists and the
     * <code>duplicatesMode</code> is <code>ADD_NUMBER</code>, a number is appended to the name,
     * increased repeatedly until an unused name is found. If <code>REPLACE</code> is given, the
     * old view set of this name is removed and the imported set takes over its default flag. In
     * case the user is not admin user a <code>PermissionDeniedException</code> is thrown.
     * 
     * @param viewSet Package of the view set to import.
     * @param duplicatesMode See note above. For other modes a duplicate name results in null.
     * @return Imported view set.
     * @throws CumulusException on any server error
     * @throws PermissionDeniedException if the user is not an admin user
     */
    public synchronized RecordViewSet importSet(
            JPack viewSet,
            SetImportDuplicatesMode duplicatesMode)
            throws CumulusException, PermissionDeniedException
    {
        // Check if user is admin user
        if (!preferences.getCumulusSession().getUserContext().isAdmin()) {
            // The admin check comes first, so for non-admin users no set is created or changed.
            throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null,
                    null); // NORES
        }

        RecordViewSet result = null;
        RecordViewSet newSet = new RecordViewSet(
            viewSet,
            saver,
            buildPath(path, RecordViewSet.getPKKeys(), RecordViewSet.getPKValues(viewSet)),
            preferences,
            changeManager);
        // The flag is cleared before the set is stored anywhere, so only the REPLACE branch can
        // make an imported set default.
        newSet.setIsDefault(false);

        try {
            // On a duplicate name createNamedSet throws InvalidNameException and the
            // duplicatesMode handling below takes over. Other CumulusExceptions propagate to the
            // caller.
            JPack newRecordViewSet = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.RECORD_VIEW_SETS], newSet
                    .getName(), isShared(), newSet.getPack());
            result = new RecordViewSet(newRecordViewSet, saver, buildPath(path,
                    RecordViewSet.getPKKeys(), RecordViewSet.getPKValues(newRecordViewSet)),
                    preferences, changeManager);
            int pos = append(result.getPack());
            register(result.getName(), pos, result);
        } catch (InvalidNameException ex) {
            // We have a duplicate name exception. Now we check the
            // given duplicatesMode

            switch (duplicatesMode) {
            // Tries "name 1", "name 2", and so on until createNamedSet accepts one. Example: with
            // "Web" and "Web 1" taken, the set is stored as "Web 2". Only InvalidNameException is
            // retried; any other exception leaves the loop.
            case ADD_NUMBER:
                boolean foundValidName = false;
                int nameSuffix = 1;
                String baseName = newSet.getName();

                while (!foundValidName) {
                    try {
                        // The suffix is incremented after use, so the first attempt uses 1.
                        String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++)
                                .toString();
                        newSet.setName(newName);
                        JPack newRecordViewSet = preferences.createNamedSet(
                                ServerSettings.dataKeys[ServerSettings.RECORD_VIEW_SETS], newSet.getName(), isShared(), newSet
                                        .getPack());
                        result = new RecordViewSet(newRecordViewSet, saver, buildPath(path,
                                RecordViewSet.getPKKeys(), RecordViewSet
                                        .getPKValues(newRecordViewSet)), preferences, changeManager);
                        int pos = append(result.getPack());
                        register(result.getName(), pos, result);
                        foundValidName = true;
                    } catch (InvalidNameException dupException) {
                    }
                }
                break;

            case REPLACE:
                // The existing set's default flag is carried over before that set is removed.
                RecordViewSet existingSet = getRecordViewSet(newSet.getName());
                if (existingSet.isDefault()) {
                    newSet.setIsDefault(true);
                }
                // The old set is removed before the append so the list never holds two sets with
                // this name. The replacement goes to the end, not to the old position.
                remove(newSet.getName());
                int pos = append(newSet.getPack());
                register(newSet.getName(), pos, newSet);
                // Only this branch calls save, and it does not pass the set through
                // createNamedSet.
                save(true);
                result = newSet;
                break;

            // Other modes leave result null, so a duplicate name gives the caller null.
            default:
                break;
            }
        }
        return result;
    }

    /**
     * Set a new record view set as default.
     * 
     * @param newDefaultSet RecordViewSet object.
     */
    public void setAsDefault(RecordViewSet newDefaultSet)
    {
        // Unset old default item after iterating over all sets
        List<String> names = getRecordViewSetNames();
        // Every listed set is cleared first, including newDefaultSet itself, so no earlier default
        // keeps its flag.
        for (String name : names) {
            RecordViewSet unsetDefault = getRecordViewSet(name);
            unsetDefault.setIsDefault(false);
        }
        // Set selected as default
        newDefaultSet.setIsDefault(true);
    }

    /**
     * Rename the given record view set.
     * 
     * @param newName Name of the new set.
     * @param setToRename RecordViewSet object to rename.
     * @throws CumulusException on any server error
     * @throws InvalidNameException if given name already exists in list
     */
    public synchronized void rename(
            String newName,
            RecordViewSet setToRename)
            throws CumulusException, InvalidNameException
    {
        // Both flags are false, so renaming drops display names and descriptions.
        rename(newName, setToRename, false, false);
    }

    /**
     * Rename the given record view set.
     * 
     * @param newName Name of the new set.
     * @param setToRename RecordViewSet object to rename.
     * @param keepDisplayNames Indicates whether the display names are kept after renaming the set.
     * @param keepDescriptions Indicates whether the descriptions are kept after renaming the set.
     * @throws CumulusException on any server error
     * @throws InvalidNameException if given name already exists in list
     */
    public synchronized void rename(
            String newName,
            RecordViewSet setToRename,
            boolean keepDisplayNames,
            boolean keepDescriptions)
            throws CumulusException, InvalidNameException
    {
        String oldName = setToRename.getName();
        // The position is read before removal so the renamed set can be reinserted at the same
        // index, keeping the list order.
        int pos = getPos(oldName);

        // The rename happens in preferences first. If it throws, the local name and the list stay
        // unchanged.
        preferences.renameNamedSet(ServerSettings.dataKeys[ServerSettings.RECORD_VIEW_SETS], oldName, newName);

        setToRename.setName(newName);
        if (!keepDisplayNames) {
            setToRename.clearDisplayNames();
        }
        if (!keepDescriptions) {
            setToRename.clearDescriptions();
        }

        // The entry is removed under its old name, reinserted at the saved index, and then
        // registered under the new name.
        remove(oldName);
        insert(setToRename.getPack(), pos);

        register(newName, pos, setToRename);
    }

    /**
     * Delete the given record view set.
     * 
     * @param setToDelete RecordViewSet to delete.
     * @throws CumulusException on any server error
     */
    public void delete(RecordViewSet setToDelete)
            throws CumulusException
    {
        // The set is deleted in preferences before leaving the list. If that throws, the list
        // keeps the set.
        preferences.deleteNamedSet(ServerSettings.dataKeys[ServerSettings.RECORD_VIEW_SETS], setToDelete.getName());
        remove(setToDelete.getName());
    }

    /**
     * Get list of all available record view sets.
     * 
     * @return List of record view sets.
     */
    public List<String> getRecordViewSetNames()
    {
        List<String> result = new ArrayList<String>();

        // Names are read straight from the packages in list order. A package without a name adds a
        // null entry, and duplicates are kept.
        int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; i++) {
            JPack pack = null;
            try {
                pack = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException e) {
                // Can never happen!
            }
            result.add(RecordViewSet.readName(pack));
        }
        return result;
    }

    /**
     * Get the record view set with the given name.
     * 
     * @param name Name.
     * @return RecordViewSet object if possible, otherwise null.
     */
    public RecordViewSet getRecordViewSet(String name)
    {
        // Cached managers are checked first. On a miss, every unregistered package is wrapped and
        // registered at its index, so one lookup fills the cache for all sets.
        RecordViewSet recordViewSet = (RecordViewSet) getBaseManager(name);
        if (recordViewSet == null) {
            int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                JPack pack = null;
                try {
                    pack = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
                    // Can never happen!
                }
                String foundName = RecordViewSet.readName(pack);
                if (!isRegistered(foundName)) {
                    RecordViewSet recordViewSetTemp = new RecordViewSet(pack, saver, buildPath(path,
                            RecordViewSet.getPKKeys(), RecordViewSet.getPKValues(foundName)),
                            preferences, changeManager);
                    register(foundName, i, recordViewSetTemp);
                    // Only the first match is kept, and an empty or null found name never matches.
                    if ((recordViewSet == null) && !Str.isEmpty(foundName) && foundName.equals(name)) {
                        recordViewSet = recordViewSetTemp;
                    }
                }
            }
        }
        // Null when no set has that name.
        return recordViewSet;
    }

    /**
     * Get the list of <code>RecordViewSet</code>.
     * 
     * @return List of <code>RecordViewSet</code> objects.
     */
    public List<RecordViewSet> getRecordViewSets()
    {
        // The order follows the order of the list packages.
        Collection<String> itemIDs = getItemIDs();
        List<RecordViewSet> result = new ArrayList<RecordViewSet>(itemIDs.size());
        for (String itemID : itemIDs) {
            result.add(getRecordViewSet(itemID));
        }
        return result;
    }

    // Methods implementing the ItemManager interface

    /**
     * See <code>ItemManager.copy(String newID, Item src, boolean copyDisplayNames, boolean
     * copyDescriptions)</code>
     * 
     */
    public Item copy(
            String newID,
            Item src,
            boolean copyDisplayNames,
            boolean copyDescriptions)
            throws InvalidNameException, CumulusException
    {
        // The ItemManager entry points accept any Item but handle only RecordViewSet. Other types
        // raise InvalidParameterException.
        if (src instanceof RecordViewSet) {
            RecordViewSet recordViewSet = (RecordViewSet) src;
            return copy(newID, recordViewSet, copyDisplayNames, copyDescriptions);
        } else {
            throw new InvalidParameterException("Given item is not of type RecordViewSet");
        }
    }

    /**
     * See <code>ItemManager.delete(Item item)</code>
     */
    public void delete(Item item)
            throws CumulusException
    {
        if (item instanceof RecordViewSet) {
            RecordViewSet recordViewSet = (RecordViewSet) item;
            delete(recordViewSet);
        } else {
            throw new InvalidParameterException("Given item is not of type RecordViewSet");
        }
    }

    /**
     * See <code>ItemManager.getItem(String id)</code>
     */
    public Item getItem(String id)
    {
        return getRecordViewSet(id);
    }

    /**
     * See <code>ItemManager.getItemIDs()</code>
     */
    public Collection<String> getItemIDs()
    {
        return getRecordViewSetNames();
    }

    /**
     * {@inheritDoc}
     */
    public void rename(
            String newID,
            Item item,
            boolean keepDisplayNames,
            boolean keepDescriptions)
            throws InvalidNameException, CumulusException
    {
        if (item instanceof RecordViewSet) {
            RecordViewSet recordViewSet = (RecordViewSet) item;
            rename(newID, recordViewSet, keepDisplayNames, keepDescriptions);
        } else {
            throw new InvalidParameterException("Given item is not of type RecordViewSet");
        }
    }

    /**
     * See <code>ItemManager.setAsDefault(Item item)</code>
     */
    public void setAsDefault(Item item)
    {
        if (item instanceof RecordViewSet) {
            RecordViewSet recordViewSet = (RecordViewSet) item;
            setAsDefault(recordViewSet);
        } else {
            throw new InvalidParameterException("Given item is not of type RecordViewSet");
        }
    }

    // Implementation of pseudo-abstract methods

    /**
     * @see BaseManager#getChildClass
     */
    protected static Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
        // Every child of this list is a RecordViewSet, whatever the path entry.
        return RecordViewSet.class;
    }

    /**
     * @see BaseManager#hasChildClasses
     */
    protected static boolean hasChildClasses()
    {
        return true;
    }
}
