package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

import java.util.Date;

/**
 * Represents a value of a user field.
 */
public class FieldValue extends BaseManager {

  public static final int KEY_FIELD_UID  = JPack.buildKey("GUID"),
                          KEY_FIELD_VALUE        = JPack.buildKey("Valu");

  private AuthenticationManager authenticationManager;

  FieldValue(JPack coreData, AuthenticationManager authenticationManager) {
    super(coreData, null);
    this.authenticationManager = authenticationManager;
  }

  /**
   * Removes all pack listeners.
   */
  public void removeAllPackListener() {
    packListener.clear();
  }

  /**
   * Returns the field value as an object of the type given by the
   * field definition of {@link #getGUID()}: String, Boolean, Integer,
   * Double, Date or Long. Returns null for other field types.
   * <p>
   * Date values are stored in seconds, so milliseconds are lost.
   *
   * @see #getGUID()
   * @see #setFieldValue(Object)
   */
  public Object getValue() {
    Object fieldValue = null;

    UserFieldDefinition fieldDefinition = null;
    try {
      // A CumulusException from the lookup is printed, and the method then returns null.
      fieldDefinition = authenticationManager.getFieldDefinition(getGUID());
      int type = fieldDefinition.getType();
      switch (type) {
        // Type codes 0, 1, 2, 3, 4, 7 and 9 map to String, Boolean, Integer, Double, Date, Integer
        // and Long. Any other code leaves fieldValue null.
        case 2:
          fieldValue = getOption(KEY_FIELD_VALUE, 0);
          break;
        case 3:
          fieldValue = new Double(getOption(KEY_FIELD_VALUE, 0.0));
          break;
        case 4:
          Date date = new Date();
          // The stored int holds whole seconds since the epoch. It is widened to long before the
          // multiply, so 1700000000 becomes 1700000000000 ms without int overflow.
          long option = (long)getOption(KEY_FIELD_VALUE, 0);
          long msecOption = option*1000L;
          date.setTime(msecOption);
          fieldValue = date;
          break;
        case 1:
          fieldValue = getOption(KEY_FIELD_VALUE, false, true);
          break;
        case 0:
          fieldValue = getOption(KEY_FIELD_VALUE, (String)null);
          break;
        case 7:
          fieldValue = getOption(KEY_FIELD_VALUE, 0);
          break;
        case 9:
          fieldValue = getOption(KEY_FIELD_VALUE, 0L);
          break;
      }
    } catch (CumulusException e) {
      e.printStackTrace();
    }
    return fieldValue;
  }

  /**
   * Returns the unique ID of the field described by this object.
   */
  public GUID getGUID() {
    return getOption(KEY_FIELD_UID, (GUID)null);
  }

  void setGUID(GUID fieldGUID) {
    setOption(KEY_FIELD_UID, fieldGUID);
  }

  /**
   * Sets the value for this field. The object must match the type of
   * the field definition given by <tt>getGUID()</tt>, as listed in
   * {@link #getValue()}. Passing null removes the stored value.
   */
  public void setFieldValue(Object fieldValue) {
    // null clears the stored value
    if (fieldValue == null) {
      // A null value needs no field definition, so it is handled before the lookup.
      if (coreData.hasItem(KEY_FIELD_VALUE)) {
        coreData.deleteItem(KEY_FIELD_VALUE);
      }
    } else {
      try {
        UserFieldDefinition fieldDefinition = authenticationManager.getFieldDefinition(getGUID());
        int type = fieldDefinition.getType();
        // The object's class must match the definition's type. A mismatch throws
        // ClassCastException, which is not caught here and is not turned into a printed stack
        // trace.
        switch (type) {
          case 1:
            setOption(KEY_FIELD_VALUE, ((Boolean)fieldValue).booleanValue(), true);
            break;
          case 4:
            // Milliseconds are truncated toward zero, so 1999 ms stores 1. The int cast keeps only
            // the low 32 bits of the seconds value.
            long msecValue = ((Date)fieldValue).getTime();
            long secValue = msecValue/1000L;
            setOption(KEY_FIELD_VALUE, (int)secValue);
            break;
          case 2:
            setOption(KEY_FIELD_VALUE, ((Integer)fieldValue).intValue());
            break;
          case 3:
            setOption(KEY_FIELD_VALUE, ((Double)fieldValue).doubleValue());
            break;
          case 0:
            setOption(KEY_FIELD_VALUE, (String)fieldValue);
            break;
          case 9:
            setOption(KEY_FIELD_VALUE, ((Long)fieldValue).longValue());
            break;
          case 7:
            setOption(KEY_FIELD_VALUE, ((Integer)fieldValue).intValue());
            break;

        }
      } catch (CumulusException e) {
        throw e;
      }
    }
  }

  /**
   * @see #setFieldValue(Object)
   */
  public boolean fieldHasValue() {
    return coreData.hasItem(KEY_FIELD_VALUE);
  }

  static GUID readGUID(JPack core) {
    try {
      // This reads the GUID straight from a pack without building a FieldValue, and returns null
      // when no GUID is stored.
      if (!core.hasItem(KEY_FIELD_UID)) {
        return null;
      } else {
        return core.getGUID(KEY_FIELD_UID);
      }
    } catch (JPack.NoSuchElementException e) {
      // this will never happen as we are checking for existence above
    }

    return null;
  }

}
