/*
 * Keeps an ordered list of GUIDs in a list pack with no in-memory copy, so each call rebuilds the
 * list from the pack. append adds a GUID at the end only if it is not already present, and remove
 * deletes the first position that holds it.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

public class CatalogGUIDList extends ListPackManager {
    protected static final BaseManager.RegistryEntry[] registry = {
        new BaseManager.RegistryEntry("List", GUID.class, "Field GUIDs", false)
    };
    

    protected CatalogGUIDList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }
    
    public List<GUID> getGUIDs(){
        // Items that throw NoSuchElementException are skipped, so the result can hold fewer GUIDs
        // than countItems reports.
        int maxSize = coreData.countItems();
        List<GUID> names = new ArrayList<GUID>(maxSize);
        for(int i = 0; i < maxSize; i++) {
            try {
                names.add(coreData.getGuidAt(i));
            } catch(JPack.NoSuchElementException e) {
                // OK
            }
        }
        return names;
    }
    
    public void append(GUID guid){
        List<GUID> guids = this.getGUIDs();
        // contains compares by GUID equals, which is what keeps duplicates out.
        if(!guids.contains(guid)) {
            coreData.putGUIDAt(guid);
        }
    }
    
    public void remove(GUID guid){
        List<GUID> guids = this.getGUIDs();
        // The index found in the rebuilt list is passed to deleteItemAt as the pack position; -1
        // means the GUID is absent and nothing is deleted.
        int pos = guids.indexOf(guid);
        if(pos > -1) {
            try {
                coreData.deleteItemAt(pos);
            } catch (JPack.NoSuchElementException e) {
                // Supposedly OK
            }
        }
    }
    
    /////////////////////
    //
    // BaseManager hookups
    //
    /////////////////////

    protected static boolean hasChildClasses() {
        // GUID elements are plain values, so this list has no child managers.
        return false;
    }
}
