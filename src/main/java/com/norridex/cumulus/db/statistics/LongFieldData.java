package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * The LongFieldData class provides access to the settings of a field of type
 * <code>long</code>.
 */
public class LongFieldData extends FieldData implements Externalizable {
  /**
   * Constructs an uninitialized instance.   Used for serialization.
   */
  // Required for Externalizable classes.
  public LongFieldData () {
    // Starts from an empty record pack, so both getters fall back to Long.MIN_VALUE and
    // Long.MAX_VALUE.
    super (JPack.newRecordPack ());
  }

  public LongFieldData (JPack coreData) {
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
  public LongFieldData (GUID fieldUID) {
    // Unbounded by default: the full long range is stored as explicit bounds, not left unset.
    this(fieldUID, Long.MIN_VALUE, Long.MAX_VALUE);
  }

  /**
   * Create a field setting.
   */
  public LongFieldData (GUID fieldUID, long minValue, long maxValue) {
    this(fieldUID, null, minValue, maxValue);
  }

  public LongFieldData(GUID fieldUID, Locale locale, long minValue, long maxValue) {
    // Unlike the other field data classes, both bounds are always written, even when they are the
    // extremes.
    super (fieldUID, locale, 9, 0);
    setOption(FieldData.MIN_VALUE, minValue);
    setOption(FieldData.MAX_VALUE, maxValue);
  }

  /**
   * Returns the minimum value for this field.
   */
  public long getMinValue() {
    return getOption(MIN_VALUE, Long.MIN_VALUE);
  }

  /**
   * Returns the maximum value for this field.
   */
  public long getMaxValue() {
    return getOption(MAX_VALUE, Long.MAX_VALUE);
  }

  /**
   * Decimal text of the bound, e.g. "-9223372036854775808" for the default minimum.
   */
  public String getRawMinValue() {
    return String.valueOf(getMinValue());
  }

  public String getRawMaxValue() {
    return String.valueOf(getMaxValue());
  }

  protected FieldDataType getFieldDataType() {
    return FieldDataType.LONG;
  }
}
