/*
 * Manages the ordered list of template entries stored in a list pack and hands out one
 * MetadataTemplateEntry wrapper per entry UID. getEntry first looks for a registered wrapper;
 * otherwise it scans the list and registers a wrapper, with its position, for each unregistered
 * item it passes. createEntry builds and appends a new record only when getEntry finds no entry
 * with that UID, and delete removes an entry through the base class by its field UID.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MetadataTemplateEntryList extends ListPackManager {
    /**
     * The single registry row marks list items as MetadataTemplateEntry children.
     */
    protected static final RegistryEntry[] registry = {
            new RegistryEntry("List", MetadataTemplateEntry.class, "Metadata Template Entry", true)};
    
    protected MetadataTemplateEntryList(JPack coreData, Saver saver,
            String path, PreferencesImpl preferences,
            ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    public int countEntries() {
        return coreData.countItems();
    }
    
    /**
     * Get the list of the UIDs of the template entries, one per item in the list.
     */
    public List<String> getEntryUIDs() {
        // One result per item, so the caller can see how many entries exist in the list
        int maxSize = coreData.countItems();
        ArrayList<String> result = new ArrayList<String>(maxSize);
        
        for(int i = 0; i < maxSize; i++){
            JPack core = null;
            try {
                core = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException e) {
            }
            // Results follow item positions, so the list order matches the stored order.
            result.add(MetadataTemplateEntry.readUID(core));
        }
        return result;
    }
    
    /**
     * Get a Set<GUID> of the UIDs of the template entries, skipping items whose UID
     * cannot be read
     */
    public Set<GUID> getEntryGUIDs(){
        int maxSize = coreData.countItems();
        // A set collapses duplicate UIDs and does not keep the list order; any exception for an
        // item skips only that item.
        Set<GUID> result = new HashSet<GUID>(maxSize);
        
        for(int i = 0; i < maxSize; i++){
            try {
                result.add(new GUID(MetadataTemplateEntry.readUID(coreData.getPackageAt(i))));
            } catch (Exception e) {
            }
        }
        return result;
    }
    
    public List<MetadataTemplateEntry> getEntries(){
        // Each UID goes through getEntry, so the first lookup registers wrappers for the whole
        // list and the later ones come from the cache.
        List<String> entryGUIDs = getEntryUIDs();
        List<MetadataTemplateEntry> result = new ArrayList<MetadataTemplateEntry>(entryGUIDs.size());
        
        for(String entryGUID : entryGUIDs){
            result.add(getEntry(entryGUID));
        }
        return result;
    }
    
    public MetadataTemplateEntry getEntry(String uid){
        MetadataTemplateEntry entry = (MetadataTemplateEntry) getBaseManager(uid);
        if(entry == null){
            String tempGUID;
            MetadataTemplateEntry tempEntry;
            JPack corePack;
            int maxSize = coreData.countItems();
        
            // The scan registers every unregistered item, not only the one requested, and does not
            // stop at the match; if no item has the UID, entry stays null.
            for(int i = 0; i < maxSize; i++){
                corePack = null;
                try{
                    corePack = coreData.getPackageAt(i);
                } catch(JPack.NoSuchElementException e){
                }
                tempGUID = MetadataTemplateEntry.readUID(corePack);
                if(!isRegistered(tempGUID)){
                    tempEntry = new MetadataTemplateEntry(
                            corePack, 
                            saver, 
                            buildPath(path, MetadataTemplateEntry.getPKKeys(), MetadataTemplateEntry.getPKValues(tempGUID)), 
                            preferences,
                            changeManager);
                    // The item's position is recorded with its wrapper under its UID.
                    register(tempGUID, i, tempEntry);
                    if(tempGUID.equals(uid)){
                        entry = tempEntry;
                    }
                }
            }
        }
        return entry;
    }
    
    public MetadataTemplateEntry createEntry(String uid, String name, int fieldType, int valueIntepretation){
        // getEntry serves as the duplicate check: for an existing UID, the existing entry is
        // returned and the given name, type and interpretation are ignored.
        MetadataTemplateEntry metadataTemplateEntry = getEntry(uid);
        if(metadataTemplateEntry == null){
            JPack pack = JPack.newRecordPack();
            
            metadataTemplateEntry = new MetadataTemplateEntry(
                    pack, saver, 
                    buildPath(path, MetadataTemplateEntry.getPKKeys(), MetadataTemplateEntry.getPKValues(uid)), 
                    preferences, changeManager);
            metadataTemplateEntry.setFieldUID(uid);
            metadataTemplateEntry.setName(name);
            metadataTemplateEntry.setFieldType(fieldType);
            metadataTemplateEntry.setValueInterpretation(valueIntepretation);
            
            // The position returned by append is registered so later getEntry calls find the new
            // entry without scanning.
            int pos = append(pack);
            register(uid, pos, metadataTemplateEntry);
        }
        return metadataTemplateEntry;
    }
    
    public void delete(MetadataTemplateEntry templateEntry) {
        super.remove(templateEntry.getFieldUID());
    }
    
    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        // After checkType, every child path resolves to MetadataTemplateEntry, whatever its record
        // key.
        return MetadataTemplateEntry.class;
    }
    
    protected static boolean hasChildClasses() {
        return true;
    }
}
