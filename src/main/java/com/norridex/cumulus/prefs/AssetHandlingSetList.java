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
 * List with asset handling sets.
 */
public class AssetHandlingSetList extends ListPackManager implements ItemManager {

    /**
     * Asset handling saver.
     *
     * @param coreData      The JPack.
     * @param saver         The path saver.
     * @param path          The path used to address this base manager.
     * @param preferences   The parent preferences.
     * @param changeManager The change manager.
     */
    protected AssetHandlingSetList(final JPack coreData,
                                   final Saver saver,
                                   final String path,
                                   final PreferencesImpl preferences,
                                   final ChangeManager changeManager) {
        // The list starts with no registered sets. Sets are registered on demand by
        // getAssetHandlingSet, copy, importSet and rename.
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * Reads each name straight from the stored packages, so the result includes sets that were
     * never fetched or registered. It follows storage order. A package that can't be read at its
     * index is skipped, so the list can be shorter than countItems(). It is empty when there are
     * no packages.
     */
    public List<String> getAssetHandlingSetNames() {
        List<String> result = new ArrayList<>();
        int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; i++) {
            JPack core = null;
            try {
                core = coreData.getPackageAt(i);
                result.add(AssetHandlingSet.readName(core));
            } catch (final JPack.NoSuchElementException e) {
            }
        }
        return result;
    }
    
    /**
     * Creates a copy of the set.
     *
     * @param newName    The copy's name.
     * @param copySource The copy source.
     * @return The new set.
     * @throws CumulusException If the duplication does not succeed.
     * @throws InvalidNameException If the name is empty or not valid.
     */
    public synchronized AssetHandlingSet copy(final String newName,
                                              final AssetHandlingSet copySource)
            throws CumulusException, InvalidNameException {

        // Clears the copy's display names and descriptions; use the four-argument overload to keep
        // them.
        return copy(newName, copySource, false, false);
    }

    /**
     * Creates a copy of the set.
     *
     * @param newName           The copy's name.
     * @param copySource        The copy source.
     * @param copyDisplayNames  Don't reset the display names.
     * @param copyDescriptions  Don't reset the descriptions.
     *
     * @return The new set.
     * @throws CumulusException If the duplication does not succeed.
     * @throws InvalidNameException If the name is empty or not valid.
     */
    public synchronized AssetHandlingSet copy(final String newName,
                                              final AssetHandlingSet copySource,
                                              final boolean copyDisplayNames,
                                              final boolean copyDescriptions)
            throws CumulusException, InvalidNameException {

        // Both checks run before any server call, so bad input creates nothing. A null raises
        // NullPointerException, while an empty name raises InvalidNameException.
        if (copySource == null || newName == null) {
            throw new NullPointerException("source or name is null");
        }
        if (Str.isEmpty(newName)) {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // Create the set on the server
        preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.ASSET_HANDLING_SETS], newName, isShared(), copySource.getPack());

        // Build the local copy and reset its default state
        JPack binary = new JPack(copySource.getPack().getData());
        // Built only after the server call has returned. If the name is taken or creation fails,
        // the exception leaves this list unchanged. The path is keyed by the new name, not the
        // source's.
        AssetHandlingSet newSet = new AssetHandlingSet(
                binary,
                saver,
                buildPath(path, AssetHandlingSet.getPKKeys(), AssetHandlingSet.getPKValues(newName)),
                preferences,
                changeManager
        );
        // The data came from the source, so its name must be overwritten. The default flag is
        // cleared so a copy never becomes a second default.
        newSet.setName(newName);
        newSet.setIsDefault(false);
        // The flags mean "keep": true leaves the source's values, false clears them.
        if (!copyDisplayNames) {
            newSet.clearDisplayNames();
        }
        if (!copyDescriptions) {
            newSet.clearDescriptions();
        }
        // Register
        int pos = append(newSet.getPack());
        // Registering at the index returned by append keeps the registry position in line with the
        // stored package.
        register(newName, pos, newSet);
        return newSet;
    }

    /**
     * Import a set. Only admin users may import sets.
     * <p>
     * If a set with the same name already exists, the duplicates mode decides
     * whether a number is appended to the name, the existing set is replaced,
     * or the import is skipped.
     *
     * @param data            The JPack representing one set. The JPack must
     *                        contain an identifying key for the import.
     * @param duplicatesMode  Determine the way the duplicates are managed.
     *
     * @return the imported asset handling set, or null if it was skipped.
     *
     * @throws CumulusException If the set could not be created or saved.
     * @throws PermissionDeniedException When the caller's session doesn't
     *                                   have enough privileges.
     */
    public synchronized AssetHandlingSet importSet(final JPack data, final SetImportDuplicatesMode duplicatesMode)
            throws CumulusException, PermissionDeniedException {

        // Verify user privileges.
        if (preferences.getCumulusSession().getUserContext().isAdmin()) {
            // Stays null when a duplicate is skipped.
            AssetHandlingSet result = null;
            // Set up a temporary instance of an asset handling set.
            AssetHandlingSet newSet = new AssetHandlingSet(
                data,
                saver,
                buildPath(path, AssetHandlingSet.getPKKeys(), AssetHandlingSet.getPKValues(data)),
                preferences,
                changeManager
            );

            // An imported set never arrives as default. Only REPLACE can restore the flag, taken
            // from the set it replaces.
            newSet.setIsDefault(false);

            // Save the set.
            try {
                // The local set is built from the pack the server returns, not from the submitted
                // data. Its path uses the name the server reports.
                JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.ASSET_HANDLING_SETS], newSet.getName(), isShared(), newSet.getPack());
                result = new AssetHandlingSet(
                        serverResult,
                        saver,
                        buildPath(path, AssetHandlingSet.getPKKeys(), AssetHandlingSet.getPKValues(serverResult)),
                        preferences,
                        changeManager
                );
                int pos = append(result.getPack());
                register(result.getName(), pos, result);
                
            } catch (InvalidNameException ignored) {
                // The name is already taken.
                switch (duplicatesMode){
                    // Suffixes are appended to the original name each time, not to the previous
                    // attempt. For example, "Raw" is tried as "Raw 1", then "Raw 2", and so on.
                    // The loop ends only when the server accepts a name. Each InvalidNameException
                    // moves on to the next number, and any other exception propagates. newSet
                    // keeps the last name tried.
                    case ADD_NUMBER:
                        boolean foundValidName = false;
                        int nameSuffix = 1;
                        String baseName = newSet.getName();
                        while (!foundValidName) {
                            try {
                                String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
                                newSet.setName(newName);
                                JPack newSetPackage = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.ASSET_HANDLING_SETS], newSet.getName(), isShared(), newSet.getPack());
                                result = new AssetHandlingSet(
                                        newSetPackage,
                                        saver,
                                        buildPath(path, AssetHandlingSet.getPKKeys(), AssetHandlingSet.getPKValues(newSetPackage)),
                                        preferences,
                                        changeManager
                                );
                                int pos = append(result.getPack());
                                register(result.getName(), pos, result);
                                foundValidName = true;
                            } catch (InvalidNameException invalidName) {
                            }
                        }
                        break;
                    // Unlike the other branches, this one makes no server create call. It swaps
                    // the set locally, then persists the list with save(true).
                    case REPLACE:
                        // This lookup also registers every stored set that isn't registered yet.
                        AssetHandlingSet existingSet = getAssetHandlingSet(newSet.getName());
                        if (existingSet.isDefault()) {
                            newSet.setIsDefault(true);
                        }
                        // Removed before appending so the name is registered only once. The
                        // replacement goes to the end of the list, not the old position.
                        remove(newSet.getName());
                        int pos = append(newSet.getPack());
                        register(newSet.getName(), pos, newSet);
                        save(true);
                        result = newSet;
                        break;
                    // SKIP, and any mode not handled above, returns null with no change.
                    default:
                        // case SKIP
                        break;
                }
            }
            return result;
        }
        // Non-admin callers reach this before anything is created or changed.
        throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
    }

    /**
     * Called when this set is to become default for clients using it.
     *
     * @param handlingSet The new default set.
     */
    public void setAsDefault(AssetHandlingSet handlingSet) {
        // Iterate over all sets and remove their default state.
        List<String> names = getAssetHandlingSetNames();
        // Clears every listed set, the target included, before marking the target. At most one
        // listed set ends up default. Fetching by name also registers each set.
        for (String name : names) {
            AssetHandlingSet unsetDefault = getAssetHandlingSet(name);
            unsetDefault.setIsDefault(false);
        }
        // Mark the new default.
        handlingSet.setIsDefault(true);
    }

    /**
     * Rename a set.
     *
     * @param newName          The new name, must not be null or empty.
     * @param handlingSet      The set to be renamed.
     *
     * @throws CumulusException If the rename operation fails.
     * @throws InvalidNameException If the new name is not valid.
     */
    public synchronized void rename(final String newName,  
                                    AssetHandlingSet handlingSet) 
            throws CumulusException, InvalidNameException {
        
        // Clears display names and descriptions; use the four-argument overload to keep them.
        rename(newName, handlingSet, false, false);
    }

    /**
     * Rename a set.
     *
     * @param newName          The new name, must not be null or empty.
     * @param handlingSet      The set to be renamed.
     * @param keepDisplayNames Don't reset the display names.
     * @param keepDescriptions Don't reset the descriptions.
     *
     * @throws CumulusException If the rename operation fails.
     * @throws InvalidNameException If the new name is not valid.
     */
    public synchronized void rename(final String newName,  
                                    AssetHandlingSet handlingSet,
                                    final boolean keepDisplayNames,
                                    final boolean keepDescriptions) 
            throws CumulusException, InvalidNameException {

        // The name and position must be read before setName, because both are looked up by the old
        // name.
        final String oldName = handlingSet.getName();
        final int pos = getPos(oldName);
        // The server rename runs first. If it throws, the local name, texts and order are left as
        // they were.
        preferences.renameNamedSet(ServerSettings.dataKeys[ServerSettings.ASSET_HANDLING_SETS], oldName, newName);
        handlingSet.setName(newName);
        
        if (!keepDisplayNames) {
            handlingSet.clearDisplayNames();
        }
        
        if (!keepDescriptions) {
            handlingSet.clearDescriptions();
        }

        // Remove and re-insert at the same position to preserve the order.
        remove(oldName);
        // Re-inserting at the old index keeps the set's place in the list; append would move it to
        // the end.
        insert(handlingSet.getPack(), pos);
        register(newName, pos, handlingSet);
    }
    
    /**
     * Deletes a set.
     *
     * @param handlingSet The set.
     *
     * @throws CumulusException If the deletion does not succeed.
     */
    public void delete(AssetHandlingSet handlingSet) throws CumulusException {
        // The server deletion runs first. If it throws, the set stays in the local list.
        preferences.deleteNamedSet(ServerSettings.dataKeys[ServerSettings.ASSET_HANDLING_SETS], handlingSet.getName());
        remove(handlingSet.getName());
    }
    
    /**
     * Get a set.
     *
     * @param name The set's name.
     *
     * @return The asset handling set or null if not found.
     */
    public synchronized AssetHandlingSet getAssetHandlingSet(final String name) {
        // On a registry miss, the scan registers every unregistered stored set under its index,
        // not just the match, so later lookups hit the registry. Returns null when no unregistered
        // set has this name.
        AssetHandlingSet assetHandlingSet = (AssetHandlingSet)getBaseManager(name);
        if(assetHandlingSet == null) {
            int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
                    continue;
                }

                String foundName = AssetHandlingSet.readName(core);
                if(!isRegistered(foundName)) {
                    AssetHandlingSet assetHandlingSetTemp = new AssetHandlingSet(
                            core,
                            saver,
                            buildPath(path, AssetHandlingSet.getPKKeys(), AssetHandlingSet.getPKValues(foundName)),
                            preferences,
                            changeManager
                    );
                    register(foundName, i, assetHandlingSetTemp);
                    // An empty or null name never matches. Only the first match is returned.
                    if(assetHandlingSet == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
                       assetHandlingSet = assetHandlingSetTemp;
                    }
                }
            }
        }
        return assetHandlingSet;
    }
        
    /**
     * Creates a copy of the set.
     *
     * @param newID            The copy's name.
     * @param src              The copy source.
     * @param copyDisplayNames Don't reset the display names.
     * @param copyDescriptions Don't reset the descriptions.
     *
     * @return The new set.
     * @throws CumulusException If the duplication does not succeed.
     * @throws InvalidNameException If the name is empty or not valid.
     */
    @Override
    public Item copy(String newID, Item src, boolean copyDisplayNames, boolean copyDescriptions) throws InvalidNameException, CumulusException {
        
        // These Item overloads accept only AssetHandlingSet. Any other type raises
        // InvalidParameterException.
        if (src instanceof AssetHandlingSet) {
            AssetHandlingSet assetHandlingSet = (AssetHandlingSet)src;
            return copy(newID, assetHandlingSet, copyDisplayNames, copyDescriptions);
        } else {
            throw new InvalidParameterException("Given item is not of type AssetHandlingSet");
        }
    }

    /**
     * Deletes a set.
     *
     * @param item The set.
     *
     * @throws CumulusException If the deletion does not succeed.
     */
    @Override
    public void delete(Item item) throws CumulusException {
        if (item instanceof AssetHandlingSet) {
            AssetHandlingSet assetHandlingSet = (AssetHandlingSet)item;
            delete(assetHandlingSet);
        } else {
            throw new InvalidParameterException("Given item is not of type AssetHandlingSet");
        }
    }

    /**
     * Get a set.
     *
     * @param id The set's name.
     *
     * @return The asset handling set or null if not found.
     */
    @Override
    public Item getItem(String id) {
        // Returns null when no set has this name.
        return getAssetHandlingSet(id);
    }

    /**
     * Get names.
     *
     * @return The names, not null.
     */
    @Override
    public Collection<String> getItemIDs() {
        return getAssetHandlingSetNames();
    }

    /**
     * Rename a set.
     *
     * @param newID            The new name, must not be null or empty.
     * @param item             The set to be renamed.
     * @param keepDisplayNames Don't reset the display names.
     * @param keepDescriptions Don't reset the descriptions.
     *
     * @throws CumulusException If the rename operation fails.
     * @throws InvalidNameException If the new name is not valid.
     */
    @Override
    public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions) throws InvalidNameException, CumulusException {
        if (item instanceof AssetHandlingSet) {
            AssetHandlingSet assetHandlingSet = (AssetHandlingSet)item;
            rename(newID, assetHandlingSet, keepDisplayNames, keepDescriptions);
        } else {
            throw new InvalidParameterException("Given item is not of type AssetHandlingSet");
        }
    }

    /**
     * Called when this set is to become default for clients using it.
     *
     * @param item The new default set.
     */
    @Override
    public void setAsDefault(Item item) {
        if (item instanceof AssetHandlingSet) {
            AssetHandlingSet assetHandlingSet = (AssetHandlingSet)item;
            setAsDefault(assetHandlingSet);
        } else {
            throw new InvalidParameterException("Given item is not of type AssetHandlingSet");
        }
    }

    //
    // REGISTRY ----------------------------------------------------------------

    /**
     * The registry.
     */
    protected static final RegistryEntry[] registry = {
        new RegistryEntry("List", AssetHandlingSet.class, "Asset Handling Set", true),
    };

    //
    // METHODS -----------------------------------------------------------------

    protected static Class getChildClass(final PathEntry pathEntry) {

        // Every child path entry maps to AssetHandlingSet, once checkType has passed.
        checkType(pathEntry);

        return AssetHandlingSet.class;

    }

    protected static boolean hasChildClasses() {

        return true;

    }

}
