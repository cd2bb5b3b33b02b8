package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.utils.JPack;

import java.io.Externalizable;

/**
 * A subclass of {@link FieldData} containing information about the values in a specified categories field.
 */
@SuppressWarnings("deprecation")
public class CategoriesFieldData extends FieldData implements Externalizable
{
	/** Default constructor creating an empty instance for the {@link #readExternal(ObjectInput)} mechanism. */
	public CategoriesFieldData()
	{
		super( JPack.newRecordPack() );
	}
	
	public CategoriesFieldData( JPack coreData )
	{
		super( coreData );
	}
	
	/** Returns the item identifier stored as minimum value; the catalog ID is kept in the upper 32 bits. */
	public ItemIdentifier getItemIdentifier()
	{
		long baseValue = getOption( MIN_VALUE, 0L );
		// Example: 0x0000000500000007 splits into catalog ID 5 and item ID 7. The int cast keeps
		// only the low 32 bits, so an item ID with the top bit set comes back negative.
		int catalogID = (int) ( baseValue >> 32 );
		int itemID = (int) baseValue;
		return new ItemIdentifier( catalogID, itemID );
	}
	
	/** {@inheritDoc} */
	@Override
	public String getRawMinValue()
	{
		// Min and max both render the same identifier, read from the minimum option.
		return getItemIdentifier().toString();
	}
	
	/** {@inheritDoc} */
	@Override
	public String getRawMaxValue()
	{
		return getItemIdentifier().toString();
	}
	
	/** {@inheritDoc} */
	@Override
	protected FieldDataType getFieldDataType()
	{
		return FieldDataType.CATEGORIES;
	}
}
