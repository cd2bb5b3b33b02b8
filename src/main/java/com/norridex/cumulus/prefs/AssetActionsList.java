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
 * Unifies NamedSetsPackage with a managing nature for use as
 * ItemList.
 *
 * @exclude
 */
public class AssetActionsList extends ListPackManager implements ItemManager {

    /**
     * Children under the "List" path element of this list are AssetAction objects.
     */
    protected static final RegistryEntry[] registry = {
             new RegistryEntry("List",AssetAction.class,"Asset Action",true),};


    protected AssetActionsList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }



    /**
     * Creates a copy from the source parameter and stores it with
     * the name given in the first parameter.
     * @param newName
     *            the name the new set is stored with.
     * @param copySource
     *            a source describing the parameters of the new set.
     * @return the new stored set.
     * @throws CumulusException
     *             if an error occurs.
     */
    public synchronized AssetAction copy(final String newName, final AssetAction copySource)
            throws CumulusException, InvalidNameException {
        // Neither display names nor descriptions are carried over by default.
        return copy(newName, copySource, false, false);
    }

    /**
     * Copies a set and keeps information about the display names and
     * descriptions according to the specified flags.
     *
     * @exclude Returns reference to internal data.
     */
    public synchronized AssetAction copy(final String newName, final AssetAction copySource,
            final boolean copyDisplayNames, final boolean copyDescriptions)
            throws CumulusException, InvalidNameException {

        if (copySource == null || newName == null) {
            throw new NullPointerException("source or name is null");
        }
        // An empty name is rejected before any server call, so nothing is created for it.
        if (Str.isEmpty(newName)) {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // Create by copying the package
        final JPack binary = preferences.createNamedSet(
                ServerSettings.dataKeys[ServerSettings.ASSET_ACTIONS], newName, isShared(),
                copySource.getPack());
        // Wraps the pack the server returned. Its path is keyed by the new name, matching the name
        // set just below.
        final AssetAction newSet = new AssetAction(binary, saver,
                buildPath(path, AssetAction.getPKKeys(), AssetAction.getPKValues(newName)), preferences, changeManager);
        // Set the name
        newSet.setName(newName);
        // Reset default
        newSet.setIsDefault(false);
        // Clear display names if specified
        if (!copyDisplayNames) {
            newSet.clearDisplayNames();
        }
        // Clear descriptions if specified
        if (!copyDescriptions) {
            newSet.clearDescriptions();
        }
        // Append and register only after the server accepted the set. If createNamedSet throws,
        // the local list stays unchanged.
        final int pos = append(newSet.getPack());
        // Registering under the new name at the appended position lets getAssetAction find the set
        // without rescanning the packs.
        register(newName, pos, newSet);
        return newSet;
    }

    /**
     * Import the given package into the server preferences and the list. If a
     * set with the same name has already been present, it is handled according
     * to the parameter mode.
     *
     * @param data the pack to import
     * @param duplicatesMode how to handle a set with an already existing name
     * @return the new set
     * @throws CumulusException
     *             if the underlying operations fail.
     * @throws PermissionDeniedException if the user is not admin.
     */
    public synchronized AssetAction importSet(final JPack data,
            final SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
        // The admin check comes first, so a non-admin causes no server call and no local change.
        if (!preferences.getCumulusSession().getUserContext().isAdmin()) {
            throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
        }
        AssetAction result = null;
        // Path is built from the imported pack's own key values. This object is the one stored by
        // the REPLACE branch.
        AssetAction newSet = new AssetAction(data, saver,
                buildPath(path, AssetAction.getPKKeys(), AssetAction.getPKValues(data)),
                preferences, changeManager);
        // Imported sets never arrive as default. Only REPLACE may restore the flag from the set it
        // replaces.
        newSet.setIsDefault(false);
        try {
            // An InvalidNameException from this call is treated as a name clash and handled
            // according to duplicatesMode.
            JPack serverResult = preferences.createNamedSet(
                    ServerSettings.dataKeys[ServerSettings.ASSET_ACTIONS], newSet.getName(), isShared(),
                    newSet.getPack());
            // The stored set wraps the pack the server returned, not the imported one.
            result = new AssetAction(serverResult, saver,
                    buildPath(path, AssetAction.getPKKeys(), AssetAction.getPKValues(serverResult)),
                    preferences, changeManager);
            final int pos = append(result.getPack());
            register(result.getName(), pos, result);

        } catch (InvalidNameException e) {
            switch (duplicatesMode) {
                case ADD_NUMBER:
                    boolean foundValidName = false;
                    int nameSuffix = 1;
                    // The base name is captured once, so suffixes don't pile up. For example,
                    // "Proof" becomes "Proof 1", then "Proof 2", never "Proof 1 2".
                    final String baseName = newSet.getName();
                    // Leaves the loop only when the server accepts a name. The suffix advances on
                    // every attempt, including failed ones.
                    while (!foundValidName) {
                        try {
                            final String newName = new StringBuilder(baseName).append(
                                    ' ').append(nameSuffix++).toString();
                            // The name is written into newSet's pack before the call, because that
                            // pack is what createNamedSet receives.
                            newSet.setName(newName);
                            final JPack newSetPackage = preferences.createNamedSet(
                                    ServerSettings.dataKeys[ServerSettings.ASSET_ACTIONS], newSet.getName(), isShared(),
                                    newSet.getPack());
                            result = new AssetAction(newSetPackage, saver,
                                    buildPath(path, AssetAction.getPKKeys(), AssetAction.getPKValues(newSetPackage)),
                                    preferences, changeManager);
                            final int pos = append(result.getPack());
                            register(result.getName(), pos, result);
                            foundValidName = true;
                        } catch (InvalidNameException e1) { // NOPMD
                            // Try again with new name
                        }
                    }
                    break;
                case REPLACE:
                    final AssetAction existingSet = getAssetAction(newSet.getName());
                    // The new one is supposed to replace this one. If the old
                    // one was default, also this new one should be default.
                    if (existingSet.isDefault()) {
                        newSet.setIsDefault(true);
                    }
                    // Now that we know the parameters of the
                    // existing set, we can remove it.
                    remove(newSet.getName());
                    // Store the new one
                    final int pos = append(newSet.getPack());
                    register(newSet.getName(), pos, newSet);
                    // Unlike the other paths, REPLACE makes no createNamedSet call and ends with
                    // save(true) instead.
                    save(true);
                    result = newSet;
                    break;
                // Any other mode leaves the list unchanged, and importSet returns null.
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Set the given set as the new default set.  Since only one set can
     * be the default this will remove the default status from all other sets.
     * @param newDefaultSet the set to set as default.
     */
    public void setAsDefault(final AssetAction newDefaultSet) {
        // Clears the flag on every stored set, including newDefaultSet, and sets it last, so
        // exactly one set ends up default. Looking up each name also registers any set not yet
        // registered.
        final List<String> names = getAssetActionNames();
        for (final String name : names) {
            final AssetAction unsetDefault = getAssetAction(name);
            unsetDefault.setIsDefault(false);
        }
        newDefaultSet.setIsDefault(true);
    }

    /**
     * Rename the given NamedSet to the new name.
     * <p>
     * The method clears information about the display names and descriptions of
     * the set. To keep this information, use {@link #rename(String,
     * AssetAction, boolean, boolean)}.
     *
     * @param newName
     *            the new name for the NamedSet.
     * @param setToRename
     *            the set to be renamed.
     * @throws CumulusException
     *             if the underlying operations fail.
     */
    public synchronized void rename(final String newName, final AssetAction setToRename)
            throws CumulusException, InvalidNameException {
        rename(newName, setToRename, false, false);
    }

    /**
     * Renames a named set and keeps information about the display names and
     * descriptions according to the specified flags.
     */
    public synchronized void rename(final String newName, final AssetAction setToRename,
            final boolean keepDisplayNames, final boolean keepDescriptions)
            throws CumulusException, InvalidNameException {

        // Old name and position are read first, because both lookups go by the name that is about
        // to change.
        final String oldName = setToRename.getName();
        final int pos = getPos(oldName);
        // The server rename comes first. If it throws, the local set keeps its old name and place.
        preferences.renameNamedSet(
                ServerSettings.dataKeys[ServerSettings.ASSET_ACTIONS], oldName,
                newName);
        setToRename.setName(newName);
        // Clear display names if specified
        if (!keepDisplayNames) {
            setToRename.clearDisplayNames();
        }
        // Clear descriptions if specified
        if (!keepDescriptions) {
            setToRename.clearDescriptions();
        }
        // Re-inserting at the old position keeps the list order across a rename. Only the registry
        // key changes, from oldName to newName.
        remove(oldName);
        insert(setToRename.getPack(), pos);
        register(newName, pos, setToRename);
    }

    /**
     * Delete the given set.
     * @param setToDelete the set to be deleted.
     * @throws CumulusException if unsuccessful.
     */
    public void delete(final AssetAction setToDelete) throws CumulusException {
        // Server delete first. The local entry is removed only if that call returns normally.
        preferences.deleteNamedSet(
                ServerSettings.dataKeys[ServerSettings.ASSET_ACTIONS],
                setToDelete.getName());
        remove(setToDelete.getName());
    }

    /**
     * Get a list of the names of the stored asset actions.
     * @return List of names of stored asset actions.
     */
    public List<String> getAssetActionNames() {
        // Names are read straight from the packs in list order, without creating or registering
        // AssetAction objects.
        final List<String> result = new ArrayList<String>();
        final int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; i++) {
            JPack core = null;
            try {
                core = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException e) {
                // Can never happen
            }
            result.add(AssetAction.readName(core));
        }
        return result;
    }

    /**
     * Get an AssetAction object based on its name. If there is no AssetAction with the specified name,
     * null is returned.
     */
    public AssetAction getAssetAction(final String name) {
        // Cache lookup first. On a miss, one pass wraps and registers every unregistered pack, so
        // later lookups for any name hit the cache.
        AssetAction assetAction = (AssetAction)getBaseManager(name);
        if(assetAction == null) {
            final int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
                    // Never happens.
                }
                final String foundName = AssetAction.readName(core);
                if(!isRegistered(foundName)) {
                    AssetAction AssetActionTemp = new AssetAction(core, saver,
                            buildPath(path, AssetAction.getPKKeys(), AssetAction.getPKValues(foundName)),
                            preferences, changeManager);
                    // Registered at pack index i, whether or not it is the set being searched for.
                    register(foundName, i, AssetActionTemp);
                    // Empty names never match. The first pack with the name wins, and a later pack
                    // with the same name is skipped as already registered.
                    if(assetAction == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
                        assetAction = AssetActionTemp;
                    }
                }
            }
        }
        return assetAction;
    }

    /*
     * ItemManager interface
     */

    public Item copy(String newID, Item src, boolean copyDisplayNames, boolean copyDescriptions) throws InvalidNameException, CumulusException {
        // These ItemManager methods accept only AssetAction items. Anything else raises
        // InvalidParameterException.
        if(src instanceof AssetAction) {
            AssetAction assetAction = (AssetAction)src;
            return copy(newID, assetAction, copyDisplayNames, copyDescriptions);
        } else {
            throw new InvalidParameterException("Given src is not of type AssetAction");
        }
    }

    public Item getItem(String id) {
        return getAssetAction(id);
    }

    public void delete(Item item) throws CumulusException {
        if(item instanceof AssetAction) {
            AssetAction assetAction = (AssetAction)item;
            delete(assetAction);
        } else {
            throw new InvalidParameterException("Given item is not of type AssetAction");
        }
    }

    public Collection<String> getItemIDs() {
        return getAssetActionNames();
    }

    public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions) throws InvalidNameException, CumulusException {
        if(item instanceof AssetAction) {
            AssetAction assetAction = (AssetAction)item;
            rename(newID, assetAction, keepDisplayNames, keepDescriptions);
        } else {
            throw new InvalidParameterException("Given item is not of type AssetAction");
        }
    }

    public void setAsDefault(Item item) {
        if(item instanceof AssetAction) {
            AssetAction assetAction = (AssetAction)item;
            setAsDefault(assetAction);
        } else {
            throw new InvalidParameterException("Given item is not of type AssetAction");
        }
    }

    /**
     * checkType validates the path entry. Every valid entry maps to AssetAction.
     */
    protected static Class getChildClass(final PathEntry pathEntry) {
        checkType(pathEntry);
        return AssetAction.class;
    }

    protected static boolean hasChildClasses() {
        return true;
    }

}
