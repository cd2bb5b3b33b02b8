package com.norridex.cumulus;

/**
 * The field types of a field definition, as the type numbers that the field data carries.
 */
public interface FieldTypes {
}
