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
 * Provides access to {@link MetadataTemplate MetadataTemplates}. A MetadataTemplate stores information about
 * metadata template preferences.
 */
public class MetadataTemplatesList extends ListPackManager implements ItemManager {
    protected static final RegistryEntry[] registry = {
            new RegistryEntry(
                    "List",
                    MetadataTemplate.class,
                    "Metadata Template",
                    true),
    };

    protected MetadataTemplatesList(JPack coreData, Saver saver, String path,
                                    PreferencesImpl preferences,
                                    ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        return MetadataTemplate.class;
    }

    protected static boolean hasChildClasses() {
        return true;
    }

    /**
     * Copies another MetadataTemplateSet.
     *
     * @param newName the name for the new MetadataTemplate. The name must be unique.
     * @param copySource the MetadataTemplateSet to be copied
     * @return the new MetadataTemplateSet
     * @throws CumulusException on all kinds of errors
     * @throws InvalidNameException if the new name is not valid
     */
    public synchronized MetadataTemplate copy(String newName, MetadataTemplate copySource)
            throws CumulusException, InvalidNameException {
        return copy(newName, copySource, false, false);
    }

    /**
     * Copies another MetadataTemplateSet.
     *
     * @param newName the name for the new MetadataTemplate. The name must be unique.
     * @param copySource the MetadataTemplateSet to be copied
     * @param copyDisplayNames <code>true</code> to copy the display names
     * @param copyDescriptions <code>true</code> to copy the descriptions
     * @return the new MetadataTemplateSet
     * @throws CumulusException on all kinds of errors
     * @throws InvalidNameException if the new name is not valid
     */
    public synchronized MetadataTemplate copy(String newName, MetadataTemplate copySource,
                                              boolean copyDisplayNames, boolean copyDescriptions)
            throws CumulusException, InvalidNameException {
        if (copySource == null || newName == null) {
            throw new NullPointerException("source or name is null");
        }
        if (Str.isEmpty(newName)) {
            throw new InvalidNameException("Empty name not allowed.");
        }
        JPack binary = preferences.createNamedSet(
                ServerSettings.dataKeys[ServerSettings.METADATA_TEMPLATES],
                newName,
                isShared(),
                copySource.getPack());

        MetadataTemplate newSet = new MetadataTemplate(
                binary,
                saver,
                buildPath(path,
                        MetadataTemplate.getPKKeys(),
                        MetadataTemplate.getPKValues(newName)),
                preferences,
                changeManager);
        newSet.setName(newName);
        newSet.setIsDefault(false);

        if (!copyDisplayNames) {
            newSet.clearDisplayNames();
        }
        if (!copyDescriptions) {
            newSet.clearDescriptions();
        }

        int pos = append(newSet.getPack());
        register(newName, pos, newSet);

        return newSet;
    }

    /**
     * Imports a MetadataTemplate to this <code>MetadataTemplatesList</code>. The privilege of importing prefs is only reserved for users
     *  logged in as administrator. This function will attempt an import operation with <code>duplicatesMode</code>
     * specified in the <code>SetImportDuplicatesMode</code>.
     *
     * @param importedSet The imported MetadataTemplate
     * @param duplicatesMode Conflict resolution mode. In some cases a MetaDataTemplate with this name already exist
     * on the server if duplicatesMode is set to ADD_NUMBER then a unique name with a number suffix is generated and the
     * MetadataTemplate is imported under a new name. If duplicatesMode is REPLACE then the existing set is replaced
     * by the new one. If duplicatesMode is SKIP then nothing happens (the existing set remains unchanged).
     * @return the imported set, or <code>null</code> if nothing was imported
     * @throws CumulusException on all kinds of errors
     * @throws PermissionDeniedException if user is not logged in as admin
     */
    public synchronized MetadataTemplate importSet(JPack importedSet, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
        if (preferences.getCumulusSession().getUserContext().isAdmin()) {

            MetadataTemplate result = null;
            MetadataTemplate newSet = new MetadataTemplate(
                    importedSet,
                    saver,
                    buildPath(path,
                            MetadataTemplate.getPKKeys(),
                            MetadataTemplate.getPKValues(importedSet)),
                    preferences,
                    changeManager);
            newSet.setIsDefault(false);

            try {
                JPack serverResult = preferences.createNamedSet(
                        ServerSettings.dataKeys[ServerSettings.METADATA_TEMPLATES],
                        newSet.getName(),
                        this.isShared(),
                        newSet.getPack());
                result = new MetadataTemplate(serverResult, saver,  buildPath(path,
                        MetadataTemplate.getPKKeys(),
                        MetadataTemplate.getPKValues(serverResult)), preferences, changeManager);
                int pos = this.append(result.getPack());
                register(result.getName(), pos, result);

            } catch (InvalidNameException e) {
                switch (duplicatesMode) {
                    case ADD_NUMBER:
                        boolean foundValidName = false;
                        int nameSuffix  = 1;
                        String baseName = newSet.getName();
                        while (!foundValidName) {
                            try {
                                String newName = baseName + ' ' + (nameSuffix++);
                                newSet.setName(newName);
                                JPack newSetPackage = preferences.createNamedSet(
                                        ServerSettings.dataKeys[ServerSettings.METADATA_TEMPLATES],
                                        newSet.getName(),
                                        this.isShared(),
                                        newSet.getPack());
                                result = new MetadataTemplate(newSetPackage, saver, buildPath(path,
                                        MetadataTemplate.getPKKeys(),
                                        MetadataTemplate.getPKValues(newSetPackage)), preferences, changeManager);
                                int pos = this.append(result.getPack());
                                register(result.getName(), pos, result);
                                foundValidName = true;
                            } catch (InvalidNameException invalidName) {
                                // name not accepted, repeat with the next suffix
                            }
                        }
                        break;

                    case REPLACE:
                        // getMetadataTemplate also populates the cache; the existing set is needed to
                        // inherit the default property
                        MetadataTemplate existingSet = this.getMetadataTemplate(newSet.getName());
                        if (existingSet.isDefault())
                            newSet.setIsDefault(true);
                        this.remove(newSet.getName());
                        int pos = this.append(newSet.getPack());
                        register(newSet.getName(), pos, newSet);
                        this.save(true);
                        result = newSet;
                        break;

                    default:
                        break;
                }
            }

            return result;
        }
        else {
            throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
        }
    }
    /**
     * Renames a MetadataTemplateSet. To maintain the highest possible compatibility with future versions of this
     * API, the rename method does not preserve the display names and descriptions.
     *
     * @param newName     the new name. The name must be unique.
     * @param setToRename the set to rename
     * @see #rename(String, com.norridex.cumulus.prefs.MetadataTemplate, boolean, boolean)
     */
    public synchronized void rename(String newName, MetadataTemplate setToRename)
            throws CumulusException, InvalidNameException {
        rename(newName, setToRename, false, false);
    }

    /**
     * Renames a MetadataTemplateSet.
     *
     * @param newName          the new name. The name must be unique.
     * @param setToRename      the set to rename
     * @param keepDisplayNames <code>true</code> to keep the display names
     * @param keepDescriptions <code>true</code> to keep the description
     * @throws CumulusException     on all kinds of errors
     * @throws InvalidNameException if the new name is not valid
     */
    public synchronized void rename(String newName, MetadataTemplate setToRename,
                                    boolean keepDisplayNames, boolean keepDescriptions)
            throws CumulusException, InvalidNameException {
        String oldName = setToRename.getName();
        int pos = getPos(oldName);

        preferences.renameNamedSet(
                ServerSettings.dataKeys[ServerSettings.METADATA_TEMPLATES],
                oldName,
                newName);
        setToRename.setName(newName);

        if (!keepDisplayNames) {
            setToRename.clearDisplayNames();
        }
        if (!keepDescriptions) {
            setToRename.clearDescriptions();
        }

        remove(oldName);
        insert(setToRename.getPack(), pos);

        register(newName, pos, setToRename);
    }

    /**
     * Deletes a MetadataTemplateSet.
     *
     * @param setToDelete the set to delete
     * @throws CumulusException on all types of errors
     */
    public void delete(MetadataTemplate setToDelete)
            throws CumulusException {
        preferences.deleteNamedSet(
                ServerSettings.dataKeys[ServerSettings.METADATA_TEMPLATES],
                setToDelete.getName());
        remove(setToDelete.getName());
    }

    /**
     * Returns a list of all names of MetadataTemplateSet that are available on the server.
     *
     * @return the list of metadata template names
     */
    public List<String> getMetadataTemplateNames() {
        List<String> result = new ArrayList<String>();
        int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; i++) {
            JPack core = null;
            try {
                core = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException e) {
            }
            result.add(MetadataTemplate.readName(core));
        }
        return result;
    }

    /**
     * Returns the MetadataTemplateSet with a given name.
     *
     * @param name the name of the metadata template
     * @return the set or <code>null</code> if the set was not found
     */
    public MetadataTemplate getMetadataTemplate(String name) {
        MetadataTemplate metadataTemplate = (MetadataTemplate) getBaseManager(name);

        if (metadataTemplate == null) {
            int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
                }
                String foundName = MetadataTemplate.readName(core);
                if (!isRegistered(foundName)) {
                    MetadataTemplate metadataTemplateTemp = new MetadataTemplate(
                            core,
                            saver,
                            buildPath(path,
                                    MetadataTemplate.getPKKeys(),
                                    MetadataTemplate.getPKValues(foundName)),
                            preferences,
                            changeManager);
                    register(foundName, i, metadataTemplateTemp);
                    if (metadataTemplate == null && !Str.isEmpty(foundName)) {
                        if (foundName.equals(name)) {
                            metadataTemplate = metadataTemplateTemp;
                        }
                    }
                }
            }
        }
        return metadataTemplate;
    }

    /**
     * Sets the given <code>MetadataTemplateSet</code> as default <code>MetadataTemplateSet</code>.
     *
     * @param newDefaultSet the new default metadata template set
     */
    public void setAsDefault(MetadataTemplate newDefaultSet) {
        List<String> names = getMetadataTemplateNames();
        for (String name : names) {
            MetadataTemplate unsetDefault = getMetadataTemplate(name);
            unsetDefault.setIsDefault(false);
        }
        newDefaultSet.setIsDefault(true);
    }

    @Override
    public Item copy(String newID, Item src, boolean copyDisplayNames,
                     boolean copyDescriptions) throws InvalidNameException, CumulusException {
        if (src instanceof MetadataTemplate) {
            MetadataTemplate metadataTemplate = (MetadataTemplate) src;
            return copy(newID, metadataTemplate, copyDisplayNames, copyDescriptions);
        } else {
            throw new InvalidParameterException("Given item is not of type MetadataTemplate");
        }
    }

    @Override
    public void delete(Item item) throws CumulusException {
        if (item instanceof MetadataTemplate) {
            MetadataTemplate metadataTemplate = (MetadataTemplate) item;
            delete(metadataTemplate);
        } else {
            throw new InvalidParameterException("Given item is not of type MetadataTemplate");
        }
    }

    @Override
    public Item getItem(String id) {
        return getMetadataTemplate(id);
    }

    @Override
    public Collection<String> getItemIDs() {
        return getMetadataTemplateNames();
    }

    public List<MetadataTemplate> getMetadataTemplates() {
        Collection<String> itemIDs = getItemIDs();
        List<MetadataTemplate> result = new ArrayList<MetadataTemplate>(itemIDs.size());
        for (String itemID : itemIDs) {
            result.add(getMetadataTemplate(itemID));
        }
        return result;
    }

    @Override
    public void rename(String newID, Item item, boolean keepDisplayNames,
                       boolean keepDescriptions) throws InvalidNameException, CumulusException {
        if (item instanceof MetadataTemplate) {
            MetadataTemplate metadataTemplate = (MetadataTemplate) item;
            rename(newID, metadataTemplate, keepDisplayNames, keepDescriptions);
        } else {
            throw new InvalidParameterException("Given item is not of type MetadataTemplate");
        }
    }

    @Override
    public void setAsDefault(Item item) {
        if (item instanceof MetadataTemplate) {
            MetadataTemplate metadataTemplate = (MetadataTemplate) item;
            setAsDefault(metadataTemplate);
        } else {
            throw new InvalidParameterException("Given item is not of type MetadataTemplate");
        }
    }
}
