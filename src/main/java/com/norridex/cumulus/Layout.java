package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The layout is mainly used to tell the scheme of a table (e.g. 
 * like which fields exist in that table, like title, description and so on).
 * <br>You can call {@link #getFieldDefinition(GUID)} or {@link #getFieldUIDs()},
 * or simply iterate over the object as displayed:
 * <pre>
 for (FieldDefinition fieldDef : layout) {
   System.out.println(fieldDef.getName());
 }
 * </pre>
 *
 */
public class Layout implements Iterable<FieldDefinition>
{
  /**
   * Handle of the native layout object; all field lookups go through it.
   */
  private long m_native = 0;
  private String tableName;
  
  /**
   * The table name is fixed here. equals, getAvailableFields and the string enum list methods
   * branch on it.
   */
  private Layout(long nativeObj, String tableName) {
    m_native = nativeObj;
    this.tableName = tableName;
  }
  
  /**
   * Returns the field uid matching the field id.
   * @param fieldID  the field id
   */
  public GUID findFieldUID(int fieldID) {
    return findFieldUID1(fieldID);
  }

  private native GUID findFieldUID1(int fieldID);
  
  /**
   * Same as calling {@link #getFieldUIDs(boolean)} 
   * with <code>false</code>.
   */
  public Set<GUID> getFieldUIDs() {
    // The set has no defined order; Fields sorts it itself when it needs stable indexes.
    return CollectionUtilities.toSet(getFieldUIDs1(false));
  }
  
  /**
   * Returns all field UIDs of the current collection.
   * This contains all UIDs of all {@link Record record} fields.
   * @param bIncludeVirtual <code>true</code> if you need to include virtual fields.
   * @return a set object containing all field UIDs.
   */
  public Set<GUID> getFieldUIDs(boolean bIncludeVirtual) {
    return CollectionUtilities.toSet(getFieldUIDs1(bIncludeVirtual));
  }
  
  private native GUID[] getFieldUIDs1(boolean bIncludeVirtual);

  Set<GUID> getFieldUIDsWithValidators() {
    return CollectionUtilities.toSet(getFieldUIDsWithValidators1());
  }
  
  private native GUID[] getFieldUIDsWithValidators1();
  
  /**
   * Determines if there is a field definition for the given field uid.
   * @param fieldUID  the field uid
   * @return  Returns <code>true</code> if there is field 
   *          definition related to the field uid; <code>false</code> otherwise
   */
  public boolean hasFieldDefinition(GUID fieldUID) {
    return hasFieldDefinition1(fieldUID);
  }

  private native boolean hasFieldDefinition1(GUID fieldUID);
  
  /**
   * This returns a complete set of a field's properties
   * @param fieldUID  the field uid
   * @return the according field definition
   * @throws InvalidArgumentException is thrown if the field has no definition
   */
  public FieldDefinition getFieldDefinition(GUID fieldUID) throws InvalidArgumentException {
    // Fields.getFieldByID relies on this throwing for an unknown UID to validate a GUID.
    return getFieldDefinition1(fieldUID);
  }

  private native FieldDefinition getFieldDefinition1(GUID fieldUID);
  
  /**
   * Same as calling
   * {@link Catalog#getCumulusSession()} on {@link #getCatalog()}.
   */
  public CumulusSession getCumulusSession() {
    return getCatalog().getCumulusSession();
  }
  
  /**
   * 
   * @return the catalog object where this layout object belongs to
   */
  public Catalog getCatalog() {
    // Double-checked locking on the volatile catalog field, so the native lookup normally runs
    // once per layout.
    if (catalog == null) {
      synchronized (this) {
        if (catalog == null) {
          catalog = getCatalog1();
        }
      }
    }
    return catalog;
  }

  private volatile Catalog catalog = null;
  private native Catalog getCatalog1();

  /**
   * 
   * @return the name of the according table (e.g. "AssetRecords", "Categories")
   */
  public String getTableName() {
    return tableName;
  }
  
  /**
   * Alias for {@link #getCatalog()}
   */
  public Object getParent() {
    return getCatalog();
  }
  
  public Iterator<FieldDefinition> iterator() {
    Iterator<FieldDefinition> it = new Iterator<FieldDefinition>() {
      // The UID set is taken when the iterator is created, so later layout changes are not seen.
      // Definitions are fetched one by one in next().
      Set<GUID> fieldUIDs = getFieldUIDs();
      Iterator<GUID> itField = fieldUIDs.iterator();
      
      public boolean hasNext() {
        return itField.hasNext();
      }
  
      public FieldDefinition next() {
        GUID fieldUID = itField.next();
        return getFieldDefinition(fieldUID);
      }
  
      public void remove() {
        // The iterator is read-only.
        throw new UnsupportedOperationException();
      }
    };
    
    return it;
  }
  
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Layout layout = (Layout) o;

    // Both sides may trigger the lazy native catalog lookup.
    return this.tableName.equals(layout.tableName) && getCatalog().equals(layout.getCatalog());
  }

  public int hashCode() {
    // Equal layouts always share a catalog, so the hash contract holds. Layouts of different
    // tables in one catalog get the same hash.
    return 31 * getCatalog().hashCode(); // no need to add the tableName
  }
  
  protected void finalize() {
    // The native object is released before super.finalize runs.
    finalizeNative1();
    
    try {
      super.finalize();
    } catch (Throwable e) {
      // a finalizer should not throw
    }
  }
  
  private native void finalizeNative1();
  
  /**
   * A collection of field info available in current modules
   * @return the available field info, or <code>null</code> for tables
   *         other than "AssetRecords" and "Categories"
   */
  public FieldList getAvailableFields() {
    FieldList fieldList = null;

    // Only these two table names are recognised; any other table yields null.
    if ("AssetRecords".equals(tableName)) {
      fieldList = ModuleRegistry.getInstance().getAvailableRecordFields(getCumulusSession()); 
    } else if ("Categories".equals(tableName)) {
      fieldList = ModuleRegistry.getInstance().getAvailableCategoryFields(getCumulusSession());
    }

    return fieldList;
  }
  
  public StringEnumList createStringEnumList(String name) {
    CatalogSettingsRoot catalogSettingsRoot = 
      getCatalog().getProperties();
    CatalogFieldList fieldList = null;
    if (tableName.equals("AssetRecords")) {
      fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
    } else if (tableName.equals("Categories")) {
      fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
    }
    if (fieldList != null) {
      // The fresh GUID becomes the new field's UID. The settings are saved before the definition
      // is read back under that UID.
      GUID createdFieldUID = new GUID();
      // 7: string enum list field type
      fieldList.createCatalogField(createdFieldUID, 7, 0).setName(LanguageManager.getCumulusLanguageId(Locale.getDefault()), name);
      catalogSettingsRoot.save();
      
      return new FieldDefinition.StringEnumListImpl(getFieldDefinition(createdFieldUID));
    }
    
    // Reached for any table other than "AssetRecords" or "Categories".
    return null;
  }
  
  public void removeStringEnumList(String name) throws CumulusException {
    CatalogSettingsRoot catalogSettingsRoot = 
      getCatalog().getProperties();
    CatalogFieldList fieldList = null;
    if (tableName.equals("AssetRecords")) {
      fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
    } else if (tableName.equals("Categories")) {
      fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
    }
    if (fieldList != null) {
      // Names are compared in the language of the JVM default locale, so a name given in another
      // language does not match.
      int languageID = LanguageManager.getCumulusLanguageId(Locale.getDefault());
      List<CatalogField> fields = fieldList.getCatalogFields();
      for (CatalogField catalogField : fields) {
        if (name.equals(catalogField.getName(languageID))) {
          // Only the first field with that name is removed. The break also stops iteration over
          // the list just modified.
          fieldList.remove(catalogField);
          break;
        }
      }
      // Saves even when no field matched.
      catalogSettingsRoot.save();
    }
  }

  public FieldDefinitions getFieldDefinitions() {
    return new FieldDefinitions(this);
  }
  
  /**
   * @return a new FieldUID. 
   */
  public GUID createNewFieldUID() {
    // The new UID does not depend on this layout.
    return new GUID();
  }
}
