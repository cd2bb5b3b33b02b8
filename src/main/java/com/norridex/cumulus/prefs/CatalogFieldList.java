package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deals with catalog field lists.
 * To inspect the fields of your database, use the getters of this class.
 */
public class CatalogFieldList extends ListPackManager
{
  /**
   * Single child type, CatalogField, under record key "List".
   */
  protected static final RegistryEntry[] registry =
  {
    new RegistryEntry("List", CatalogField.class, "Catalog Field", true)
  };

  public enum FieldListMode
  {
    RECORD_FIELD_LIST, CATEGORY_FIELD_LIST
  }

  private FieldListMode fieldListMode;
  private boolean isTopLevelFieldList;

  /**
   * @param isTopLevelFieldList true if this should be treated as a toplevel field list (assigned to the database itself).
   */
  protected CatalogFieldList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager, FieldListMode fieldListMode, boolean isTopLevelFieldList)
  {
    super(coreData, saver, path, preferences, changeManager);

    this.fieldListMode = fieldListMode;
    this.isTopLevelFieldList = isTopLevelFieldList;
  }

  public boolean isTopLevelFieldList()
  {
    return isTopLevelFieldList;
  }

  public FieldListMode getFieldListMode()
  {
    return fieldListMode;
  }

  /**
   * Creates a new field entry in the list, unless a field with this GUID already exists.
   *
   * @param uid                   the field's internal key.
   * @param fieldType             the field's type.
   * @param valueInterpretationID the field's value interpretation
   * @return the newly created field, or the existing field with this GUID.
   */
  public CatalogField createCatalogField(GUID uid, int fieldType, int valueInterpretationID)
  {
    // The GUID string is the registry key. If a field with this GUID already exists it is returned
    // unchanged, and fieldType and valueInterpretationID are ignored.
    String guidString = uid.toString();
    CatalogField catalogField = getCatalogField(guidString);
    if (catalogField == null)
    {
      JPack pack = JPack.newRecordPack();
      catalogField = new CatalogField(this, pack, saver, buildPath(path, CatalogField.getPKKeys(), CatalogField.getPKValues(uid.toString())), preferences, changeManager);
      catalogField.setGUID(uid);
      catalogField.setFieldType(fieldType);
      catalogField.setValueInterpretation(valueInterpretationID);
      // New fields start with an editable name.
      catalogField.setFieldNameIsEditable(true);
      int pos = append(pack);
      register(guidString, pos, catalogField);
    }
    return catalogField;
  }

  /**
   * Creates a new field entry in the list from an existing CatalogField.
   * This creates a "copy" of the supplied field (or rather, of its JPack).
   *
   * @param catalogField the field to "copy".
   * @return the newly created field, or the existing field with the same GUID.
   */
  public CatalogField createCatalogField(CatalogField catalogField)
  {
    GUID newGUID = catalogField.getGUID();
    String guidString = (newGUID != null) ? newGUID.toString() : catalogField.getGUID().toString();
    CatalogField foundCatalogField = getCatalogField(guidString);
    if (foundCatalogField == null)
    {
      JPack pack = new JPack(catalogField.getPack().getData());
      foundCatalogField = new CatalogField(this, pack, saver, buildPath(path, CatalogField.getPKKeys(), CatalogField.getPKValues(guidString)), preferences, changeManager);
      foundCatalogField.setGUID(newGUID);
      int pos = append(pack);
      register(guidString, pos, foundCatalogField);
    }
    return foundCatalogField;
  }

  /**
   * Each GUID is resolved through getCatalogField, so the first call registers every field in the
   * list.
   */
  public List<CatalogField> getCatalogFields()
  {
    List<String> listOfGuid = getCatalogFieldGUIDs();
    List<CatalogField> result = new ArrayList<CatalogField>(listOfGuid.size());
    for (String guid : listOfGuid)
    {
      result.add(getCatalogField(guid));
    }
    return result;
  }

  /**
   * Order follows the pack. Unreadable items are skipped.
   */
  public List<String> getCatalogFieldGUIDs()
  {
    int maxSize = coreData.countItems();
    List<String> guidsList = new ArrayList<String>(maxSize);
    for (int i = 0; i < maxSize; i++)
    {
      try
      {
        JPack corePack = coreData.getPackageAt(i);
        guidsList.add(CatalogField.getGUID(corePack).toString());
      }
      catch (JPack.NoSuchElementException ignored)
      {
      }
    }
    return guidsList;
  }

  /**
   * A HashSet, so duplicate GUIDs collapse and pack order is not kept.
   */
  public Set<GUID> getCatalogFieldUIDs()
  {
    int maxSize = coreData.countItems();
    Set<GUID> guids = new HashSet<GUID>(maxSize);
    for (int i = 0; i < maxSize; i++)
    {
      try
      {
        JPack corePack = coreData.getPackageAt(i);
        guids.add(CatalogField.getGUID(corePack));
      }
      catch (JPack.NoSuchElementException ignored)
      {
      }
    }
    return guids;
  }

  /**
   * Retrieve a field structure.
   *
   * @param guid is the GUID assigned to the wanted field
   * @return the field structure
   */
  public CatalogField getCatalogField(String guid)
  {
    // On a cache miss, every unregistered item is registered under its GUID string and index. One
    // miss therefore fills the cache for all fields.
    CatalogField catalogField = (CatalogField)getBaseManager(guid);
    if (catalogField == null)
    {
      int maxSize = coreData.countItems();
      for (int i = 0; i < maxSize; i++)
      {
        JPack corePack = null;
        try
        {
          corePack = coreData.getPackageAt(i);
        }
        catch (JPack.NoSuchElementException ignored)
        {
          continue;
        }
        String tempGUID = CatalogField.getGUID(corePack).toString();
        if (!isRegistered(tempGUID))
        {
          CatalogField aCatalogField = new CatalogField(this, corePack, saver, buildPath(path, CatalogField.getPKKeys(), CatalogField.getPKValues(tempGUID)), preferences, changeManager);
          register(tempGUID, i, aCatalogField);
          if (tempGUID.equals(guid))
          {
            catalogField = aCatalogField;
          }
        }
      }
    }
    return catalogField;
  }

  /**
   * Removes a field entry.
   */
  public void remove(CatalogField catalogField)
  {
    // remove the multiple languages sub-fields too if needed.
    String guid = catalogField.getGUID().toString();
    super.remove(guid);
    // Removing a base field also removes its language children by GUID. Other field types remove
    // only themselves.
    if (catalogField.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD)
    {
      for (GUID childGUID : catalogField.getMultipleLanguagesChildren().values())
      {
        super.remove(childGUID.toString());
      }
    }
  }

  protected static boolean hasChildClasses()
  {
    return true;
  }

  /**
   * Every child path resolves to CatalogField.
   */
  protected static Class getChildClass(PathEntry pathEntry)
  {
    checkType(pathEntry);
    return CatalogField.class;
  }
}
