package com.norridex.cumulus.prefs;

import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List with the module entries of an asset handling set.
 */
public class AssetModuleList extends ListPackManager {

    protected static final RegistryEntry[] registry =
        {
            new RegistryEntry("List", AssetHandlingSetModuleEntry.class, "Module", true)
        };

    //
    // CONSTRUCTORS ------------------------------------------------------------

    protected AssetModuleList(final JPack coreData,
                              final Saver saver,
                              final String path,
                              final PreferencesImpl preferences,
                              final BaseManager.ChangeManager changeManager) {

        super(coreData, saver, path, preferences, changeManager);

    }

    /**
     * Get the list of UIDs available.
     *
     * @return The list of UIDs, not null.
     */
    public Collection<String> getUIDs() {
    
        // Yields one value per stored package, in storage order. A package without a UID
        // contributes null.
        int maxSize = coreData.countItems();
        Collection<String> result = new ArrayList<String>(maxSize);

        for (int i = 0; i < maxSize; i++) {
            
            JPack core = null;
            
            try {
                
                core = coreData.getPackageAt(i);
                
            } catch (final JPack.NoSuchElementException e) {}
            
            result.add(AssetHandlingSetModuleEntry.readUID(core));
            
        }
        
        return result;
        
    }
    
    /**
     * Get the module entry corresponding to the module object.
     *
     * @param uid         The UID of the module to add
     * @param assetModule The module to add
     *
     * @return A new AssetHandlingSetModuleEntry which represents the module,
     * or the existing corresponding AssetHandlingSetModuleEntry if it already
     * exists.
     */
    public AssetHandlingSetModuleEntry createModuleEntry(final String uid,
                                                         final Module assetModule) {
    
        // An existing entry is returned as it is. Its type and name are not updated from
        // assetModule.
        AssetHandlingSetModuleEntry moduleEntry = getModuleEntry(uid);
        
        if (moduleEntry == null) {
            
            // Only UID, type and name are set, so the active state is unset and isActive() returns
            // false.
            JPack pack = JPack.newRecordPack();
            AssetHandlingSetModuleEntry advModuleEntry = new AssetHandlingSetModuleEntry(
                pack,
                saver,
                buildPath(path, AssetHandlingSetModuleEntry.getPKKeys(), AssetHandlingSetModuleEntry.getPKValues(uid)),
                preferences,
                changeManager
            );

            // Save the name and type
            advModuleEntry.setUID(uid);
            advModuleEntry.setType(assetModule.getType());
            advModuleEntry.setName(assetModule.getName());

            // Register
            int pos = append(pack);
            // Registered under the UID as passed, which may differ in case from getUID().
            register(uid, pos, advModuleEntry);
            return advModuleEntry;
            
        } else {
            return moduleEntry;
        }
    }

    /**
     * Get the module entry by UID.
     *
     * @param uid The UID to search for.
     *
     * @return the module entry; else null.
     */
    public AssetHandlingSetModuleEntry getModuleEntry(final String uid) {
    
        // On a registry miss, every unregistered stored entry is registered under its index. Later
        // lookups for any UID then hit the registry.
        AssetHandlingSetModuleEntry moduleEntry = (AssetHandlingSetModuleEntry)getBaseManager(uid);

        if (moduleEntry == null) {
          int maxSize = coreData.countItems();
          for (int i = 0; i < maxSize; i++) {

              JPack core = null;
              try {
                  core = coreData.getPackageAt(i);
              } catch (final JPack.NoSuchElementException e) {
              }

              String uidFound = AssetHandlingSetModuleEntry.readUID(core);
              if (!isRegistered(uidFound)) {
                  AssetHandlingSetModuleEntry tempModuleEntry = new AssetHandlingSetModuleEntry(
                          core,
                          saver,
                          buildPath(path, AssetHandlingSetModuleEntry.getPKKeys(), AssetHandlingSetModuleEntry.getPKValues(uidFound)),
                          preferences,
                          changeManager
                  );
                  register(uidFound, i, tempModuleEntry);
                  // Exact, case-sensitive match against the stored UID, not the lower-cased
                  // getUID() value.
                  if(moduleEntry == null && uid.equals(uidFound)){
                      moduleEntry = tempModuleEntry;
                  }
              }
          }
        }
        return moduleEntry;
    }

    //
    // METHODS -----------------------------------------------------------------

    protected static Class getChildClass(final PathEntry pathEntry) {

        // Every child path entry maps to AssetHandlingSetModuleEntry, once checkType has passed.
        checkType(pathEntry);

        return AssetHandlingSetModuleEntry.class;

    }

    protected static boolean hasChildClasses() {

        return true;

    }

}
