/*
 * Keeps a list of validator configuration records, each a record pack in this list pack identified
 * by a GUID, and hands out one cached wrapper per GUID. A lookup first tries the register. On a
 * miss it wraps and registers, in a single pass, every entry not yet registered, so a later lookup
 * for any GUID hits the register. Creation reuses the wrapper for a GUID when one exists;
 * otherwise it appends a new record pack, writes the GUID into it and registers it at the appended
 * position. hasActiveValidator resolves each position through the same lookup, so its first call
 * can run that registration pass.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

public class CatalogFieldValidatorConfigurationList extends ListPackManager {
    /**
     * The single "List" entry names CatalogFieldValidatorConfiguration as the element type of this
     * list.
     */
    protected static final BaseManager.RegistryEntry[] registry = {
        new BaseManager.RegistryEntry("List", CatalogFieldValidatorConfiguration.class, "Validator Configuration", true)
    };
    

    protected CatalogFieldValidatorConfigurationList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }
    
    /**
     * Stops at the first enabled configuration, so only entries up to that one are examined; an
     * empty list gives false.
     */
    public boolean hasActiveValidator() {
        int count = countOptions();
        for(int i = 0; i < count; i++) {
            // The GUID is read from the raw pack at position i and then resolved through the
            // lookup, so the enabled flag comes from the registered wrapper rather than a fresh
            // one.
            CatalogFieldValidatorConfiguration validatorConfiguration = getCatalogFieldValidatorConfiguration(CatalogFieldValidatorConfiguration.getGUID(coreData.getPackageAt(i)));
            if(validatorConfiguration.isEnabled()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Calling this twice with the same GUID returns the same wrapper and appends nothing the
     * second time, because the lookup finds the first entry.
     */
    public CatalogFieldValidatorConfiguration createCatalogFieldValidatorConfiguration(GUID uid) {
        String guidString = uid.toString();
        CatalogFieldValidatorConfiguration catalogFieldValidatorConfiguration = getCatalogFieldValidatorConfiguration(uid);
        if(catalogFieldValidatorConfiguration == null) {
            JPack pack = JPack.newRecordPack();
            catalogFieldValidatorConfiguration = new CatalogFieldValidatorConfiguration(pack, this.saver, this.buildPath(this.path, CatalogFieldValidatorConfiguration.getPKKeys(), CatalogFieldValidatorConfiguration.getPKValues(uid.toString())), this.preferences, this.changeManager);
            catalogFieldValidatorConfiguration.setGUID(uid);
            // append returns the new entry's position; register needs that position to tie the
            // GUID string to its slot in the list.
            int pos = this.append(pack);
            this.register(guidString, pos, catalogFieldValidatorConfiguration);
        }
        return catalogFieldValidatorConfiguration;
    }
    
    public CatalogFieldValidatorConfiguration getCatalogFieldValidatorConfiguration(GUID guid) {
        String guidString = guid.toString();
        // Wrappers are registered under the GUID's string form, so the same string is used as the
        // key everywhere in this class.
        CatalogFieldValidatorConfiguration catalogFieldValidatorConfiguration = (CatalogFieldValidatorConfiguration)this.getBaseManager(guidString);
        if(catalogFieldValidatorConfiguration == null) {
            JPack corePack;
            // Register every not yet registered entry, remembering the one asked for
            int maxSize = coreData.countItems();
            // Entries that are already registered are skipped, so existing wrappers are never
            // replaced; if no entry carries the requested GUID, the method returns null.
            for(int i = 0; i < maxSize; i++) {
                corePack = null;
                try {
                    corePack = coreData.getPackageAt(i);
                } catch(JPack.NoSuchElementException e) {
                    // OK
                }
                GUID tempGUID = CatalogFieldValidatorConfiguration.getGUID(corePack);
                String tempGUIDString = tempGUID.toString();
                if(!this.isRegistered(tempGUIDString)) {
                    CatalogFieldValidatorConfiguration tempCatalogFieldValidatorConfiguration = new CatalogFieldValidatorConfiguration(corePack, this.saver, this.buildPath(this.path, CatalogFieldValidatorConfiguration.getPKKeys(), CatalogFieldValidatorConfiguration.getPKValues(tempGUIDString)), this.preferences, this.changeManager);
                    // Registered at index i, the entry's position in coreData, so position and
                    // wrapper stay paired.
                    this.register(tempGUIDString, i, tempCatalogFieldValidatorConfiguration);
                    if(tempGUID.equals(guid)) {
                        catalogFieldValidatorConfiguration = tempCatalogFieldValidatorConfiguration;
                    }
                }
            }
        }
        return catalogFieldValidatorConfiguration;
    }
    
    /////////////////////
    //
    // BaseManager hookups
    //
    /////////////////////

    protected static Class getChildClass(PathEntry pathEntry) {
        // checkType runs on the path entry first; every child path of this list maps to
        // CatalogFieldValidatorConfiguration.
        checkType(pathEntry);
        return CatalogFieldValidatorConfiguration.class;
    }

    protected static boolean hasChildClasses() {
        return true;
    }
}
