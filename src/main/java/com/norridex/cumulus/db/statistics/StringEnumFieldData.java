package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * The StringEnumFieldData class provides access to the settings of a field of type
 * <code>listString</code>.
 *
 * In addition to the properties it inherits from the FieldData class, this class can
 * specify the IDs of the first and last items in the appropriate list.
 */
public class StringEnumFieldData extends FieldData implements Externalizable {

  /* Required for Externalizable classes. */
  public StringEnumFieldData () {
    super (JPack.newRecordPack ());
  }

  public StringEnumFieldData (JPack coreData) {
    super (coreData);
  }

  /**
   * Creates an instance that represents a field on the server.   The uid of the field
   * setting will be used to request statistics from the server.
   *
   * Use this constructor to pass the uid of the field to the server.
   *
   * @param fieldUID the uid of the field for which this setting is created.
   */
  public StringEnumFieldData (GUID fieldUID) {
    this(fieldUID, null, null);
  }

  /**
   * Create a field setting.
   *
   * Use this constructor to pass restricted values for this field
   * to the server.
   *
   * @param minValue the minimum value requested.
   * @param maxValue the maximum value requested.
   */
  public StringEnumFieldData (GUID fieldUID, StringEnumFieldValue minValue,
      StringEnumFieldValue maxValue) {
    this(fieldUID, null, minValue, maxValue);
  }

  public StringEnumFieldData (GUID fieldUID, Locale locale, StringEnumFieldValue minValue,
      StringEnumFieldValue maxValue) {
    // Bounds are list item IDs, not item strings. A null value leaves that bound unset.
    super (fieldUID, locale, 7, 0);
    if (minValue != null) {
      // The ID is stored widened to long; the getters narrow it back to int.
      setOption(FieldData.MIN_VALUE, (long) minValue.getID());
    }
    if (maxValue != null) {
      setOption(FieldData.MAX_VALUE, (long) maxValue.getID());
    }
  }

  /**
   * Returns the minimum value for this field.
   */
  public int getMinValue() {
    // An unset bound reads as Integer.MIN_VALUE, so callers cannot tell it apart from an item
    // whose ID has that value.
    return (int) getOption(MIN_VALUE, (long) Integer.MIN_VALUE);
  }

  /**
   * Returns the maximum value for this field.
   */
  public int getMaxValue() {
    // An unset bound reads as Integer.MAX_VALUE, with the same ambiguity as the minimum.
    return (int) getOption(MAX_VALUE, (long) Integer.MAX_VALUE);
  }

  /**
   * Decimal text of the item ID, not the item's string.
   */
  public String getRawMinValue() {
    return String.valueOf(getMinValue());
  }

  public String getRawMaxValue() {
    return String.valueOf(getMaxValue());
  }

  protected FieldDataType getFieldDataType() {
    return FieldDataType.STRING_ENUM;
  }
}
