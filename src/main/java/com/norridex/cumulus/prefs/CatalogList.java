package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
    Use this class to manage a list of catalogs.
*/
public class CatalogList extends ListPackManager implements Iterable<String> {
    protected static final BaseManager.RegistryEntry[] registry = {
        new BaseManager.RegistryEntry("List", String.class, "Catalog", true)
    };
    

    /**
     * In-memory copy of the pack's strings. Index i here must be item i in the pack, because
     * removeCatalog deletes the same index from both.
     */
    private List<String> catalogs = new ArrayList<String>();

    protected CatalogList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
        int countCatalogs = coreData.countItems();
        for(int i = 0; i < countCatalogs; i++) {
            try {
                catalogs.add(coreData.getStringAt(i));
            } catch(JPack.NoSuchElementException e) {
                // OK
            }
        }
    }
    
    /**
     Return all catalogs
     @no catalogs can be added using this method, use addCatalog instead
     */
    public List<String> getCatalogs(){
        return Collections.unmodifiableList(catalogs);
    }
    
    /**
     Add a catalog
     */
    public void addCatalog(String catalog){
        // Duplicates are ignored. The list and the pack are appended together, so their positions
        // stay in step.
        if(!catalogs.contains(catalog)){
            catalogs.add(catalog);
            coreData.putStringAt(catalog);
        }
    }
    
    /**
     Remove a catalog
     */
    public boolean removeCatalog(String catalog){
        
        // Returns false and leaves the pack unchanged when the catalog is absent.
        int i = catalogs.indexOf(catalog);
        if(i > -1){
            catalogs.remove(i);
            try {
                coreData.deleteItemAt(i);
            } catch (JPack.NoSuchElementException e) {
                e.printStackTrace();
            }
        }
        return (i > -1);
    }
    
    /**
     Returns an Iterator to iterate over all catalogs. The Iterator
     does not support remove()
     **/
    @Override
    public Iterator<String> iterator(){
        // remove() does nothing, so iterating can never put the copy and the pack out of step.
        // Changing the list during iteration makes the ArrayList iterator throw
        // ConcurrentModificationException on next().
        return new Iterator<String>(){
            Iterator<String> it = CatalogList.this.catalogs.iterator();
            
            @Override
            public boolean hasNext(){
                return it.hasNext();
            }
            
            @Override
            public String next(){
                return it.next();
            }
            
            @Override
            public void remove(){
                // Not Supported !
            }
        };
    }
    
}
