/*
 * Keeps lists of object names, one global list and one per catalog name, each stored as an int
 * array of ids that a NamesManager sub-manager maps to and from the names. The constructor
 * registers that sub-manager and then loads the id arrays from the pack. addObject and
 * removeObject turn a name into an id and rebuild the chosen array. savePack writes the arrays
 * into a fresh record before handing off to the base class. A null catalog name selects the global
 * list.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The manager for generic objects.
 */
class GenericObjects extends BaseManager
   {

   /**
    * Pack keys of the saved record: the name table, the global id array, and the list of
    * per-catalog records with their name and id array.
    */
   protected static final int KEY_NAMES = JPack.buildKey("Name");
   protected static final int KEY_GLOBAL_OBJ = JPack.buildKey("Glob");
   protected static final int KEY_CATALOGS = JPack.buildKey("Cata");
   protected static final int KEY_CATALOG_NAME = JPack.buildKey("CNam");
   protected static final int KEY_CATALOG_OBJ = JPack.buildKey("CObj");

   protected AuthenticationManager m_mgr;
   protected AuthenticationManager authenticationManager;

   /**
    * Starts empty so lookups work when the pack holds no global ids; catalogObjects maps a catalog
    * name to its id array.
    */
   protected int[] globalObjects = new int[0];
   protected Map catalogObjects = new HashMap();

   /**
    * @param authenticationManager
    *           the authentication manager
    * @param data
    *           the data pack
    */
   GenericObjects(AuthenticationManager authenticationManager, JPack data)
      {
      super(data, null);
      this.authenticationManager = authenticationManager;
      // Registers the name table under KEY_NAMES up front, so later calls reuse the same
      // NamesManager.
      getNamesManager();
      initIDs();
      }

   protected List getObjectNames()
      {
      // Returns a copy of the catalog names that have an id list, not the object names.
      return new ArrayList(catalogObjects.keySet());
      }

   /**
    * {@inheritDoc}
    * 
    * @see com.norridex.cumulus.prefs.BaseManager#savePack()
    */
   @Override
   protected JPack savePack()
      {
      // coreData is replaced by a new record on each save, so only the arrays held in memory are
      // written.
      coreData = JPack.newRecordPack();
      coreData.putIntArray(KEY_GLOBAL_OBJ, globalObjects);
      JPack catalogs = JPack.newListPack();
      Iterator iterator = catalogObjects.entrySet().iterator();
      while (iterator.hasNext())
         {
         Map.Entry entry = (Map.Entry) iterator.next();
         String catalogName = (String) entry.getKey();
         int[] ids = (int[]) entry.getValue();
         JPack catalog = JPack.newRecordPack();
         catalog.putString(KEY_CATALOG_NAME, catalogName);
         catalog.putIntArray(KEY_CATALOG_OBJ, ids);
         catalogs.putPackageAt(catalog);
         }
      coreData.putPackage(KEY_CATALOGS, catalogs);
      return super.savePack();
      }

   protected void initIDs()
      {
      initGlobalIDs();
      initObjectIDs();
      }

   protected void initObjectIDs()
      {
      try
         {
         // A missing catalogs list or a catalog record lacking either key is skipped silently; a
         // catalog name seen twice keeps the later array.
         JPack catalogs = coreData.getPackage(KEY_CATALOGS);
         int count = catalogs.countItems();
         for (int i = 0; i < count; i++)
            {
            try
               {
               JPack catalog = catalogs.getPackageAt(i);
               String catalogName = catalog.getString(KEY_CATALOG_NAME);
               int[] catalogData = catalog.getIntArray(KEY_CATALOG_OBJ);
               catalogObjects.put(catalogName, catalogData);
               } catch (JPack.NoSuchElementException e)
               {
               }
            }
         } catch (JPack.NoSuchElementException e)
         {
         }
      }

   protected void initGlobalIDs()
      {
      try
         {
         globalObjects = coreData.getIntArray(KEY_GLOBAL_OBJ);
         } catch (JPack.NoSuchElementException e)
         {
         }
      }

   protected void addObject(String sObject)
      {
      addObject(null, sObject);
      }

   protected void addObject(String catalogName, String sObject)
      {
      // addName creates or reuses the name's id; addID leaves the array unchanged if that id is
      // already listed, so repeated adds do not duplicate it.
      setIDsForObject(catalogName, addID(getIDsForObject(catalogName), getNamesManager().addName(sObject)));
      }

   protected void setIDsForObject(String catalogName, int[] data)
      {
      if (catalogName == null)
         {
         globalObjects = data;
         } else
         {
         catalogObjects.put(catalogName, data);
         }
      }

   protected int[] getIDsForObject(String catalogName)
      {
      int[] data = null;
      if (catalogName == null)
         {
         data = globalObjects;
         } else
         {
         data = (int[]) catalogObjects.get(catalogName);
         }
      // A catalog with no list yet gets an empty array stored for it, so callers always receive a
      // non-null array.
      if (data == null)
         {
         data = new int[0];
         catalogObjects.put(catalogName, data);
         }
      return data;
      }

   protected NamesManager getNamesManager()
      {
      NamesManager namesManager = (NamesManager) getBaseManager(KEY_NAMES);
      if (namesManager == null)
         {
         JPack values = null;
         try
            {
            values = coreData.getPackage(KEY_NAMES);
            } catch (JPack.NoSuchElementException e)
            {
            values = JPack.newRecordPack();
            }
         namesManager = new NamesManager(values, authenticationManager);
         register(KEY_NAMES, namesManager);
         }
      return namesManager;
      }

   protected void removeObject(String sObject)
      {
      removeObject(null, sObject);
      }

   protected void removeObject(String catalogName, String sObject)
      {
      // An unknown name yields id -1, which normally matches nothing and leaves the list as it
      // was; the name itself stays in the name table.
      setIDsForObject(catalogName, removeID(getIDsForObject(catalogName), getNamesManager().getIDForName(sObject)));
      }

   protected List<String> getObjectNames(int[] IDList)
      {
      List<String> result = new ArrayList<>();
      NamesManager namesManager = getNamesManager();
      for (int i = 0; i < IDList.length; i++)
         {
         final int id = IDList[i];
         // Ids missing from the name table give null entries in the result.
         result.add(namesManager.getNameForID(id));
         }
      return result;
      }

   /**
    * Returns a new array with ID appended, or the same array if ID is already present: [0, 2] plus
    * 5 gives [0, 2, 5], plus 2 gives [0, 2]. The input array is not modified.
    */
   protected int[] addID(int[] IDList, int ID)
      {
      // check if exists
      boolean bFound = false;
      for (int i = 0; i < IDList.length && !bFound; i++)
         {
         if (IDList[i] == ID)
            {
            bFound = true;
            }
         }
      if (!bFound)
         {
         int[] newIDList = new int[IDList.length + 1];
         System.arraycopy(IDList, 0, newIDList, 0, IDList.length);
         newIDList[IDList.length] = ID;
         return newIDList;
         } else
         {
         return IDList;
         }
      }

   protected int[] removeID(int[] IDList, int ID)
      {
      for (int i = 0; i < IDList.length; i++)
         {
         if (IDList[i] == ID)
            {
            // Only the first match is removed: for [4, 7, 9] and 7, i is 1, the first copy keeps
            // [4] and the second copies 9 into index 1, giving [4, 9].
            int[] newIDList = new int[IDList.length - 1];
            System.arraycopy(IDList, 0, newIDList, 0, i);
            System.arraycopy(IDList, i + 1, newIDList, i, newIDList.length - i);
            return newIDList;
            }
         }
      return IDList;
      }
   }
