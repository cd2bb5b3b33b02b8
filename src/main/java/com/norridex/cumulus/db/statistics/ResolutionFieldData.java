package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * Settings of a resolution field. Bounds are kept as the ResolutionFieldValue core value and
 * rebuilt into a ResolutionFieldValue on read.
 */
public class ResolutionFieldData extends FieldData implements Externalizable {
  /* Required for Externalizable classes. */
  public ResolutionFieldData () {
    super (JPack.newRecordPack ());
  }

  public ResolutionFieldData (JPack coreData) {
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
  public ResolutionFieldData (GUID fieldUID) {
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
  public ResolutionFieldData (GUID fieldUID, ResolutionFieldValue minValue,
      ResolutionFieldValue maxValue) {
    this(fieldUID, null, minValue, maxValue);
  }

  public ResolutionFieldData (GUID fieldUID, Locale locale, ResolutionFieldValue minValue,
      ResolutionFieldValue maxValue) {
    // A null bound leaves its option unset, and the getter then returns a default-constructed
    // value.
    super (fieldUID, locale, 3, 2);
    if (minValue != null) {
      setOption(FieldData.MIN_VALUE, minValue.getCoreValue());
    }
    if (maxValue != null) {
      setOption(FieldData.MAX_VALUE, maxValue.getCoreValue());
    }
  }

  /**
   * Returns the minimum value for this field.
   */
  public ResolutionFieldValue getMinValue() {
    // Because hasOption is checked first, the -Double.MAX_VALUE default is never used; an unset
    // bound comes from the no-arg ResolutionFieldValue constructor.
    return hasOption(MIN_VALUE)
      ? new ResolutionFieldValue(getOption (MIN_VALUE, -Double.MAX_VALUE))
      : new ResolutionFieldValue();
  }

  /**
   * Returns the maximum value for this field.
   */
  public ResolutionFieldValue getMaxValue() {
    return hasOption(MAX_VALUE)
      ? new ResolutionFieldValue(getOption (MAX_VALUE, Double.MAX_VALUE))
      : new ResolutionFieldValue();
  }

  /**
   * The text comes from ResolutionFieldValue.toString, not from the stored number.
   */
  public String getRawMinValue() {
    return String.valueOf(getMinValue());
  }

  public String getRawMaxValue() {
    return String.valueOf(getMaxValue());
  }

  protected FieldDataType getFieldDataType() {
    return FieldDataType.RESOLUTION;
  }
}
