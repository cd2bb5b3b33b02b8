package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * The class provides access to the settings of a field of type
 * <code>time</code>.
 *
 * Min and max values are returned as <code>TimeOnlyFieldValue</code>s.
 */
public class TimeOnlyFieldData extends FieldData implements Externalizable {

  /* Required for Externalizable classes. */
  public TimeOnlyFieldData () {
    super (JPack.newRecordPack ());
  }

  public TimeOnlyFieldData (JPack coreData) {
    super (coreData);
  }

  public TimeOnlyFieldData (GUID fieldUID) {
    this(fieldUID, null, null);
  }

  public TimeOnlyFieldData (GUID fieldUID, TimeOnlyFieldValue minValue,
      TimeOnlyFieldValue maxValue) {
    this(fieldUID, null, minValue, maxValue);
  }

  public TimeOnlyFieldData (GUID fieldUID, Locale locale,
      TimeOnlyFieldValue minValue, TimeOnlyFieldValue maxValue) {
    // A null bound leaves its option unset, and the getter then returns a default-constructed
    // TimeOnlyFieldValue.
    super (fieldUID, locale, 2, 6);
    if (minValue != null) {
      // The core value is stored as long and narrowed back to int by the getters.
      setOption(FieldData.MIN_VALUE, (long) minValue.getCoreValue());
    }
    if (maxValue != null) {
      setOption(FieldData.MAX_VALUE, (long) maxValue.getCoreValue());
    }
  }

  /**
   * Returns the minimum value for this field.
   */
  public TimeOnlyFieldValue getMinValue() {
    // The 0L default is never used, since hasOption is checked first.
    return hasOption(MIN_VALUE)
      ? new TimeOnlyFieldValue((int) getOption(MIN_VALUE, 0L))
      : new TimeOnlyFieldValue();
  }

  /**
   * Returns the maximum value for this field.
   */
  public TimeOnlyFieldValue getMaxValue() {
    return hasOption(MAX_VALUE)
      ? new TimeOnlyFieldValue((int) getOption(MAX_VALUE, 0L))
      : new TimeOnlyFieldValue();
  }

  /**
   * The text comes from TimeOnlyFieldValue.toString.
   */
  public String getRawMinValue() {
    return String.valueOf(getMinValue());
  }

  public String getRawMaxValue() {
    return String.valueOf(getMaxValue());
  }

  protected FieldDataType getFieldDataType() {
    return FieldDataType.TIME_ONLY;
  }
}
