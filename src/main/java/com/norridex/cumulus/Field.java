package com.norridex.cumulus;

import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.utils.LanguageManager;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Wraps one field of one item, named by its field UID. Reads and writes go through the item, keyed
 * by that UID. The field definition is looked up only on first use.
 */
public class Field {
    private Fields fields;
    private Item item;
    private GUID fieldUID;
    private FieldDefinition fieldDefinition = null;

    Field(Fields fields, Item item, GUID fieldUID) {
        this.fields = fields;
        this.item = item;
        this.fieldUID = fieldUID;
    }


    /**
     * Get the Fields object that this Field object is part of.
     *
     * @return The parent Fields object of this Field object.
     */
    public Object getParent() {
        return fields;
    }


    /**
     * Returns the CumulusSession object which encapsulates the
     * connection between the Application and Cumulus.
     *
     * @return The CumulusSession object.
     */
    public CumulusSession getCumulusSession() {
        return item.getCumulusSession();
    }


    /**
     * Get the Unique Identifier of this field.
     *
     * @return The GUID of this field.
     * @see GUID
     */
    public GUID getFieldUID() {
        return fieldUID;
    }


    /**
     * Same result as hasValue(), under a bean-style getter name.
     */
    public boolean getHasValue() {
        return hasValue();
    }


    /**
     * Does this record or category have a value for this field?
     *
     * @return <code>true</code> if this field has a value,
     *         <code>false</code> if it is blank.
     */
    public boolean hasValue() {
        return item.hasValue(fieldUID);
    }

    /**
     * Clear the value of this field, making it blank.
     *
     * @see #setValue(Object)
     * @see #getValue()
     * @see #hasValue()
     */
    public void clearValue() {
        item.clearValue(fieldUID);
    }


    /**
     * Retrieve the value of this Field.
     * <p/>
     * This method returns an Object of a class depending on the data type of the field.
     * If the field is blank, this method returns <code>null</code>.
     *
     * @return The value of this Field.
     * @throws CumulusException
     *
     */

    public Object getValue() throws CumulusException {
        Object value = null;

        // A blank field returns null without looking up the field definition.
        if (item.hasValue(fieldUID)) {
            FieldDefinition fieldDefinition = getFieldDefinition();
            // A type number not listed below leaves the value null, even when the item has a
            // value.
            switch (fieldDefinition.getFieldType()) {
                case Cumulus.FieldTypeString:
                    value = item.getStringValue(fieldUID);
                    break;
                case Cumulus.FieldTypeBool:
                    value = item.getBooleanValue(fieldUID);
                    break;
                case Cumulus.FieldTypeInteger:
                    value = item.getIntValue(fieldUID);
                    break;
                case Cumulus.FieldTypeDouble:
                    value = item.getDoubleValue(fieldUID);
                    break;
                case Cumulus.FieldTypeDate:
                    value = item.getDateValue(fieldUID);
                    break;
                case Cumulus.FieldTypeBinary:
                // Types 5, 6 and 8 share the binary accessor. setValue takes a byte[] for all
                // three.
                case Cumulus.FieldTypePicture:
                case Cumulus.FieldTypeAudio:
                    value = item.getBinaryValue(fieldUID);
                    break;
                case Cumulus.FieldTypeEnum:
                    StringEnumFieldValue stringEnumValue = item.getStringEnumValue(fieldUID);

                    // When only one enumeration is chosen, return an Integer
                    Set<Integer> ids = stringEnumValue.getIDs();
                    // One chosen ID gives a boxed Integer. Zero or several give an int[], so an
                    // empty selection is an empty array, not null. Callers must handle both result
                    // types.
                    if (ids.size() == 1) {
                        value = ids.toArray()[0];
                    } else {
                        int arrayValue[] = new int[ids.size()];
                        int i = 0;
                        for (int id : ids) arrayValue[i++] = id;
                        value = arrayValue;
                    }
                    break;
                case Cumulus.FieldTypeLong:
                    value = item.getLongValue(fieldUID);
                    break;
            }
        }

        return value;
    }



    /**
     * Set a new value for this Field.
     * <p/>
     * The type of the value argument depends on the data type of the field.
     * Strings are parsed for boolean, integer, number, date and long fields; other
     * objects are converted through their booleanValue(), intValue(), doubleValue()
     * or longValue() methods. Date fields also take a Date object.
     * Picture, object and paint fields take a byte[] object.
     * <p/>
     * Date strings are expected in the following format:<br/>
     * "YYYY-MM-DD HH:MM:SS"
     * <p/>
     * StringEnum fields take a String, a String array, an int array or an object
     * with an intValue() method. Strings are matched against the enumeration names
     * in all languages; ints are numerical IDs.
     * <p/>
     * A <code>null</code> value clears the field. Category items are saved immediately.
     *
     * @param value The new value.
     * @see #getValue()
     * @see #hasValue()
     */
    public void setValue(Object value) throws CumulusException {
		// Clearing still falls through to the category save at the end of the method.
		if (value == null) {
			item.clearValue(fieldUID);
		} else {
			final FieldDefinition fieldDefinition = getFieldDefinition();

			final int fieldType = fieldDefinition.getFieldType();
			switch (fieldType) {
			case Cumulus.FieldTypeString:
				if (value instanceof String) {
					item.setStringValue(fieldUID, (String) value);
				} else {
					item.setStringValue(fieldUID, value.toString());
				}
				break;
			case Cumulus.FieldTypeBool:
				if (value instanceof String) {
					// Boolean.valueOf never throws: any text other than "true", in any letter
					// case, gives false.
					final Boolean booleanValue = Boolean.valueOf((String) value);
					item.setBooleanValue(fieldUID, booleanValue);
				} else {
					try {
						// The public booleanValue() is found by reflection. A missing method or a
						// non-Boolean result becomes a CumulusException that carries only the
						// message.
						final Method method = value.getClass().getMethod("booleanValue");
						final Boolean booleanValue = (Boolean) method.invoke(value);
						item.setBooleanValue(fieldUID, booleanValue);
					} catch (Exception e) {
						throw e instanceof CumulusException ? (CumulusException) e : new CumulusException(e.getMessage());
					}
				}
				break;
			case Cumulus.FieldTypeInteger:
				if (value instanceof String) {
					// A malformed number throws NumberFormatException unwrapped, not
					// CumulusException. The same holds for the double and long branches.
					final Integer integerValue = Integer.valueOf((String) value);
					item.setIntValue(fieldUID, integerValue);
				} else {
					try {
						final Method method = value.getClass().getMethod("intValue");
						// intValue() narrows wider types. For example, a Long of 5000000000 is
						// stored as 705032704.
						final Integer integerValue = (Integer) method.invoke(value);
						item.setIntValue(fieldUID, integerValue);
					} catch (Exception e) {
						throw e instanceof CumulusException ? (CumulusException) e : new CumulusException(e.getMessage());
					}
				}
				break;
			case Cumulus.FieldTypeDouble:
				if (value instanceof String) {
					final Double doubleValue = Double.valueOf((String) value);
					item.setDoubleValue(fieldUID, doubleValue);
				} else {
					try {
						final Method method = value.getClass().getMethod("doubleValue");
						final Double doubleValue = (Double) method.invoke(value);
						item.setDoubleValue(fieldUID, doubleValue);
					} catch (Exception e) {
						throw e instanceof CumulusException ? (CumulusException) e : new CumulusException(e.getMessage());
					}
				}
				break;
			case Cumulus.FieldTypeDate:
				final int year, month, date;
				final int hour, minute, second;

				if (value instanceof String) {
					final String stringValue = (String) value;

					// Exactly one space must separate date and time. A second space gives three
					// parts and is rejected.
					final String[] dateAndTime = stringValue.split(" ");
					if (dateAndTime.length != 2) {
						throw new CumulusException("wrong format");
					}

					final String[] dateParams = dateAndTime[0].split("-");
					if (dateParams.length != 3) {
						throw new CumulusException("wrong format");
					}

					final String[] timeParams = dateAndTime[1].split(":");
					if (timeParams.length != 3) {
						throw new CumulusException("wrong format");
					}

					// A non-numeric part throws NumberFormatException unwrapped. GregorianCalendar
					// is lenient by default, so out-of-range parts roll over: month 13 becomes
					// January of the following year.
					year = Integer.valueOf(dateParams[0]);
					month = Integer.valueOf(dateParams[1]);
					date = Integer.valueOf(dateParams[2]);
					hour = Integer.valueOf(timeParams[0]);
					minute = Integer.valueOf(timeParams[1]);
					second = Integer.valueOf(timeParams[2]);

					// The calendar uses the default time zone, so the same string can give
					// different instants on differently configured hosts.
					final GregorianCalendar cal = new GregorianCalendar(year, month - 1 /* 0-offset now as in Calendar */, date, hour, minute, second);

					item.setDateValue(fieldUID, cal.getTime());
				} else
					item.setDateValue(fieldUID, (Date) value);
				break;
			case Cumulus.FieldTypeBinary:
			case Cumulus.FieldTypePicture:
			case Cumulus.FieldTypeAudio:
				// Anything other than byte[] fails with ClassCastException.
				item.setBinaryValue(fieldUID, (byte[]) value);
				break;
			case Cumulus.FieldTypeEnum:
				// The existing value object is reused, but its IDs are replaced wholesale, not
				// merged.
				final StringEnumFieldValue stringEnumValue = item.getStringEnumValue(fieldUID);

				// TreeSet drops duplicate IDs and keeps them in ascending order.
				final Set<Integer> idSet = new TreeSet<Integer>();

				if (value instanceof String) {
					addStringEnumString((String) value, fieldDefinition, idSet);
				} else if (value instanceof String[]) {
					for (String aStringArrayValue : (String[]) value) {
						addStringEnumString(aStringArrayValue, fieldDefinition, idSet);
					}
				} else if (value instanceof int[]) {
					for (int anIntArrayValue : (int[]) value) {
						// Numeric IDs are stored as given and are not checked against the
						// definition's enumeration IDs, unlike names.
						idSet.add(anIntArrayValue);
					}
				} else {
					try {
						final Method method = value.getClass().getMethod("intValue");
						final Integer integerValue = (Integer) method.invoke(value);
						idSet.add(integerValue);
					} catch (Exception e) {
						throw e instanceof CumulusException ? (CumulusException) e : new CumulusException(e.getMessage());
					}
				}

				stringEnumValue.setIDs(idSet);
				item.setStringEnumValue(fieldUID, stringEnumValue);

				break;
			case Cumulus.FieldTypeLong:
				if (value instanceof String) {
					final Long longValue = Long.valueOf((String) value);
					item.setLongValue(fieldUID, longValue);
				} else {
					try {
						final Method method = value.getClass().getMethod("longValue");
						final Long longValue = (Long) method.invoke(value);
						item.setLongValue(fieldUID, longValue);
					} catch (Exception e) {
						throw e instanceof CumulusException ? (CumulusException) e : new CumulusException(e.getMessage());
					}
				}
				break;
			default:
				throw new CumulusException("Field Type " + fieldDefinition.getFieldType() + " is not supported");
			}
		}

		// Category items are saved after every change, including a clear. Other item types are
		// left for the caller to save.
		if (item instanceof CategoryItem) {
			item.save();
		}
	}

	/**
	 * Adds the first enumeration ID, in getStringEnumIDs order, whose name in any known language
	 * equals the string exactly (case-sensitive). Throws if no name matches.
	 */
	private void addStringEnumString(String stringValue, FieldDefinition fieldDefinition, Set<Integer> idSet) throws CumulusException {
		boolean found = false;
		final List<Integer> availableIDs = fieldDefinition.getStringEnumIDs();

		final List<LanguageManager.LanguageDescriptor> languages = LanguageManager.getInstance().getLanguages();
		// The !found test ends the outer loop after the first match, so a name shared by several
		// IDs adds only one.
		for (int iID = 0; !found && iID < availableIDs.size(); iID++) {
			final int id = availableIDs.get(iID);

			for (LanguageManager.LanguageDescriptor languageDescriptor : languages) {
				final String stringEnumName = fieldDefinition.getStringEnumName(id, languageDescriptor.getLanguageID());

				if (stringValue.equals(stringEnumName)) {
					found = true;
					idSet.add(id);

					break;
				}
			}
		}

		if (!found) {
			throw new CumulusException("Illegal value");
		}
	}

	/**
	 * Get the FieldDefinition object representing the field.
	 */
	public FieldDefinition getFieldDefinition() {
		// After the first lookup the definition is cached and the layout is not asked again.
		if (fieldDefinition == null) {
			synchronized (this) {
				if (fieldDefinition == null) {
					fieldDefinition = item.getItemCollection().getLayout().getFieldDefinition(fieldUID);
				}
			}
		}
		return fieldDefinition;
	}
}
