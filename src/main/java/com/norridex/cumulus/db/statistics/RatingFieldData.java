package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * The RatingFieldData class provides access to the settings of a field of type
 * <code>rating</code>.
 *
 * This class has the same interface as the LongFieldData class but min and max values
 * are returned as <code>int</code>s.
 */
public class RatingFieldData extends FieldData implements Externalizable {
  /* Required for Externalizable classes. */
  public RatingFieldData () {
    super (JPack.newRecordPack ());
  }

  public RatingFieldData (JPack coreData) {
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
  public RatingFieldData (GUID fieldUID) {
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
  public RatingFieldData (GUID fieldUID, RatingFieldValue minValue,
      RatingFieldValue maxValue) {
    this(fieldUID, null, minValue, maxValue);
  }

  public RatingFieldData (GUID fieldUID, Locale locale, RatingFieldValue minValue,
      RatingFieldValue maxValue) {
    // A null bound leaves its option unset, so the getters report Integer.MIN_VALUE or
    // Integer.MAX_VALUE.
    super (fieldUID, locale, 7, 9);
    if (minValue != null) {
      // Stored widened to long; getMinValue and getMaxValue narrow it back to int.
      setOption(FieldData.MIN_VALUE, (long) minValue.getRating());
    }
    if (maxValue != null) {
      setOption(FieldData.MAX_VALUE, (long) maxValue.getRating());
    }
  }

  /**
   * Returns the minimum value for this field.
   */
  public int getMinValue() {
    // An unset bound reads as Integer.MIN_VALUE. The int cast keeps only the low 32 bits, so a
    // stored long outside int range would come back changed.
    return (int) getOption(MIN_VALUE, (long) Integer.MIN_VALUE);
  }

  /**
   * Returns the maximum value for this field.
   */
  public int getMaxValue() {
    return (int) getOption(MAX_VALUE, (long) Integer.MAX_VALUE);
  }

  /**
   * Decimal text of the int bound, e.g. "-2147483648" when the minimum is unset.
   */
  public String getRawMinValue() {
    return String.valueOf(getMinValue());
  }

  public String getRawMaxValue() {
    return String.valueOf(getMaxValue());
  }

  protected FieldDataType getFieldDataType() {
    return FieldDataType.RATING;
  }
}
