/*
 * Gives position-based, name-based and ID-based access to the fields of one record or category
 * item, building each Field from this object, the item and a field UID. Every lookup reads the
 * layout of the item's collection again, so results follow the current layout.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Fields {
  private Record record;
  private RecordItem recordItem;
  private Category category;
  private CategoryItem categoryItem;
  /**
   * Common view of whichever item was passed in. All lookups use only this, while the typed fields
   * serve getParent.
   */
  private Item item;
  
  Fields(Record record, RecordItem rItem) {
    this.record = record;
    this.recordItem = rItem;
    this.item = rItem;
  }
  
  Fields(Category category, CategoryItem catItem) {
    this.category = category;
    this.categoryItem = catItem;
    this.item = catItem;
  }
  
  public Object getParent() {
    // The record is returned when it is set. With the category constructor it stays null, so the
    // category is returned.
    return (record != null ? (Object)record : (Object)category);
  }
  
  public CumulusSession getCumulusSession() {
    return item.getCumulusSession();
  }
  
  public int countFields() {
    Layout layout = item.getItemCollection().getLayout();
    Set<GUID> fieldUIDs = layout.getFieldUIDs();
    return fieldUIDs.size();
  }
  
  /**
   * Positions follow the sorted order of a TreeSet built over the layout's field UIDs, so index 0
   * is the smallest UID. An index outside 0 to countFields()-1 makes List.get throw
   * IndexOutOfBoundsException.
   */
  public Field getField(int index) {
    Layout layout = item.getItemCollection().getLayout();
    Set<GUID> fieldUIDSet = new TreeSet<GUID>(layout.getFieldUIDs());
    List<GUID> fieldUIDs = new ArrayList<GUID>(fieldUIDSet);
    return new Field(this, item, fieldUIDs.get(index));
  }

  public Field getField(String name) throws CumulusException {
    FieldDefinitions fieldDefs = new FieldDefinitions(item.getItemCollection().getLayout());
    GUID fieldUID = fieldDefs.getFieldUIDByName(name);
    return getFieldByID(fieldUID);
  }

  /**
   * Scans the definitions in sorted UID order for the first whose short ID equals id. It then
   * calls the GUID overload, so the result is checked the same way. If nothing matches, it throws
   * CumulusException.
   */
  public Field getFieldByID(int id) throws CumulusException {
    Layout layout = item.getItemCollection().getLayout();
    Set<GUID> fieldUIDSet = new TreeSet<GUID>(layout.getFieldUIDs());
    List<GUID> fieldUIDs = new ArrayList<GUID>(fieldUIDSet);
    for (GUID fieldUID : fieldUIDs) {
      FieldDefinition def = layout.getFieldDefinition(fieldUID);
      if (def.getShortID() == id) {
        return getFieldByID(def.getFieldUID());
      }      
    }
    throw new CumulusException("Field couldn't be found.");
  }

  public Field getFieldByID(GUID guid) throws CumulusException {
    Layout layout = item.getItemCollection().getLayout();
    try {
      layout.getFieldDefinition(guid); // just to test for the correct guid
    } catch(InvalidArgumentException e) {
      // Rethrown with the same message, so callers handle only CumulusException.
      throw new CumulusException(e.getMessage());
    }
    return new Field(this, item, guid);
  }
}
