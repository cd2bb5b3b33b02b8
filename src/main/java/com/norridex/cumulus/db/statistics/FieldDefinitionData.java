package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;
import java.util.Locale;

/**
 * A subclass of {@link FieldData} containing information about the values in a specified field.
 */
@SuppressWarnings("deprecation")
public class FieldDefinitionData extends FieldData implements Externalizable
{
	/** Default constructor creating an empty instance for the {@link #readExternal(ObjectInput)} mechanism. */
	public FieldDefinitionData()
	{
		super( JPack.newRecordPack() );
	}
	
	public FieldDefinitionData( JPack coreData )
	{
		super( coreData );
		// Every constructor except the no-arg one forces the level to 0. This includes wrapping an
		// existing pack, so any level stored in that pack is overwritten.
		setOption( FIELD_LEVEL, 0 );
	}
	
	/**
	 * Creates an instance for the given field definition with the locale set to
	 * the default.
	 * 
	 * @param fieldDefinition field definition to create a catalog statistics field for.
	 *
	 * @see #FieldDefinitionData(FieldDefinition, Locale)
	 * @see FieldDefinition
	 */
	public FieldDefinitionData( FieldDefinition fieldDefinition )
	{
		// Uses the JVM default locale, whereas the value subclasses leave the locale unset.
		this( fieldDefinition, Locale.getDefault() );
		setOption( FIELD_LEVEL, 0 );
	}
	
	/**
	 * Creates an instance for the given field definition and locale.
	 * 
	 * @param fieldDefinition field definition to create a catalog statistics field for.
	 * @param locale the locale.
	 *
	 * @see #FieldDefinitionData(FieldDefinition)
	 * @see FieldDefinition
	 */
	public FieldDefinitionData( FieldDefinition fieldDefinition, Locale locale )
	{
		// The UID, type and value interpretation come from the definition, not from fixed codes as
		// in the other subclasses.
		super( fieldDefinition.getFieldUID(), locale, fieldDefinition.getFieldType(), fieldDefinition.getValueInterpretation() );
		setOption( FIELD_LEVEL, 0 );
	}
	
	/**
	 * Returns the field UID for instances of this type.
	 * 
	 * @return field UID as a string.
	 */
	@Override
	public String getRawMinValue()
	{
		// Both raw values are the field UID. This needs a UID in the pack, since getFieldUID falls
		// back to null.
		return getFieldUID().toString();
	}
	
	/**
	 * Returns the field UID for instances of this type.
	 * 
	 * @return field UID as a string.
	 */
	@Override
	public String getRawMaxValue()
	{
		return getFieldUID().toString();
	}
	
	/** {@inheritDoc} */
	@Override
	protected FieldDataType getFieldDataType()
	{
		return FieldDataType.FIELD_DEFINITION;
	}
}
