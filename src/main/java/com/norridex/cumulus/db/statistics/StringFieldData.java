package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * The StringFieldData class provides access to the settings of a field of type
 * <code>string</code>.
 *
 * This class has an additional capability in that it can request the top items
 * for a field.
 */
public class StringFieldData extends FieldData implements Externalizable {
  /**
   * Constructs an uninitialized instance.   Used for serialization.
   */
  // Required for Externalizable classes.
  public StringFieldData () {
    super (JPack.newRecordPack ());
  }

  public StringFieldData (JPack coreData) {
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
  public StringFieldData (GUID fieldUID) {
    this(fieldUID, null, null);
  }

  /**
   * Create a field setting.
   */
  public StringFieldData (GUID fieldUID, String minValue, String maxValue) {
    this(fieldUID, null, minValue, maxValue);
  }

  /**
   * Create a field setting.
   */
  public StringFieldData (GUID fieldUID, Locale locale, String minValue, String maxValue) {
    // A null bound leaves its option unset. An empty string is stored as given.
    super (fieldUID, locale, 0, 0);
    if (minValue != null) {
      setOption(FieldData.MIN_VALUE, minValue);
    }
    if (maxValue != null) {
      setOption(FieldData.MAX_VALUE, maxValue);
    }
  }

  /**
   * Returns the minimum value for this field.
   */
  public String getMinValue() {
    // An unset bound reads as the empty string, indistinguishable from a stored empty bound.
    return getOption(MIN_VALUE, "");
  }

  /**
   * Returns the maximum value for this field.
   */
  public String getMaxValue() {
    return getOption(MAX_VALUE, "");
  }

  /**
   * Raw and typed values are the same, because string bounds need no conversion.
   */
  public String getRawMinValue() {
    return getMinValue();
  }

  public String getRawMaxValue() {
    return getMaxValue();
  }

  /**
   * Sets the number of top items to find.
   */
  public void setTopItemsRequest (int numberOfTopItemsToFind) {
    // The count is stored as given, with no check for zero or negative values.
    setOption(TOP_ITEMS, numberOfTopItemsToFind);
  }

  protected FieldDataType getFieldDataType() {
    return FieldDataType.STRING;
  }
}
