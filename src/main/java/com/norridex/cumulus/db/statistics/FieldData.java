package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

/**
 * Abstract base class representing indexing information for a single catalog field.
 */
@SuppressWarnings("javadoc")
public abstract class FieldData extends RecordPackWrapper
{
	/**
	 * Keys under which each value lives in the wrapped pack. The getters read by these keys, so
	 * changing a key string hides values already stored under the old one.
	 */
	static final int
		FLAGS							= JPack.buildKey( "Flag" ),
		ITEM_COUNT						= JPack.buildKey( "nItm" ),
		MIN_VALUE						= JPack.buildKey( "minV" ),
		MAX_VALUE						= JPack.buildKey( "maxV" ),
		FIELD_UID						= JPack.buildKey( "GUID" ),
		FIELD_TYPE						= JPack.buildKey( "Type" ),
		FIELD_VALUE_INTERPRETATION		= JPack.buildKey( "VInt" ),
		FIELD_TIMEZONE_OFFSET			= JPack.buildKey( "TzOf" ),
		FIELD_LEVEL						= JPack.buildKey( "Levl" );
	
	static final int FIELD_DATA_TYPE = JPack.buildKey( "FDTp" );
	static final int DISPLAY_STRING = JPack.buildKey( "dStr" );
	static final int FIELD_LOCALE = JPack.buildKey( "Locl" );
	static final int TOP_ITEMS = JPack.buildKey("TopI" );

	/**
	 * Bit mask within the FLAGS option.
	 */
	private static final int FLAGS_EXPANDABLE = 1;
	
	/**
	 * Maps each subclass to the numeric id that getPack writes into packs. createFromPack picks
	 * the subclass by that id, so ids must stay unique and unchanged for packs already written.
	 */
	protected enum FieldDataType
	{
		BOOLEAN( 0 )
		{
			protected FieldData create( JPack pack )
			{
				return new BooleanFieldData( pack );
			}
		},
		DATA_SIZE( 1 )
		{
			protected FieldData create( JPack pack )
			{
				return new DataSizeFieldData( pack );
			}
		},
		DATE( 2 )
		{
			protected FieldData create( JPack pack )
			{
				return new DateFieldData( pack );
			}
		},
		DATE_ONLY( 3 )
		{
			protected FieldData create( JPack pack )
			{
				return new DateOnlyFieldData( pack );
			}
		},
		DOUBLE( 4 )
		{
			protected FieldData create( JPack pack )
			{
				return new DoubleFieldData( pack );
			}
		},
		FIELD_DEFINITION( 5 )
		{
			protected FieldData create( JPack pack )
			{
				return new FieldDefinitionData( pack );
			}
		},
		INTEGER( 6 )
		{
			protected FieldData create( JPack pack )
			{
				return new IntFieldData( pack );
			}
		},
		LABEL( 7 )
		{
			protected FieldData create( JPack pack )
			{
				return new LabelFieldData( pack );
			}
		},
		LENGTH_IN_INCH( 8 )
		{
			protected FieldData create( JPack pack )
			{
				return new LengthInInchFieldData( pack );
			}
		},
		LONG( 9 )
		{
			protected FieldData create( JPack pack )
			{
				return new LongFieldData( pack );
			}
		},
		RATING( 10 )
		{
			protected FieldData create( JPack pack )
			{
				return new RatingFieldData( pack );
			}
		},
		RESOLUTION( 11 )
		{
			protected FieldData create( JPack pack )
			{
				return new ResolutionFieldData( pack );
			}
		},
		STRING_ENUM( 12 )
		{
			protected FieldData create( JPack pack )
			{
				return new StringEnumFieldData( pack );
			}
		},
		STRING( 13 )
		{
			protected FieldData create( JPack pack )
			{
				return new StringFieldData( pack );
			}
		},
		TIME_ONLY( 14 )
		{
			protected FieldData create( JPack pack )
			{
				return new TimeOnlyFieldData( pack );
			}
		},
		CATEGORIES( 15 )
		{
			protected FieldData create( JPack pack )
			{
				return new CategoriesFieldData( pack );
			}
		};
		
		private int id;

		protected abstract FieldData create( JPack pack );
		
		FieldDataType( int id )
		{
			this.id = id;
		}
		
		/**
		 * Looks up by id rather than by ordinal, so reordering the constants does not change
		 * stored ids. An id with no matching constant throws EnumConstantNotPresentException.
		 */
		public static FieldData create( int type, JPack pack )
		{
			for ( FieldDataType fieldDataType : values() )
			{
				if ( fieldDataType.id == type )
				{
					return fieldDataType.create( pack );
				}
			}
			throw new EnumConstantNotPresentException( FieldDataType.class, "Unknown id=" + type );
		}
	}
	
	/**
	 * Creates an instance wrapping the given {@link JPack}.
	 */
	protected FieldData( JPack coreData )
	{
		super( coreData );
	}
	
	/**
	 * Builds a fresh pack. The locale option is written only when a locale is given; otherwise it
	 * stays absent.
	 */
	FieldData( GUID fieldUID, Locale locale, int fieldType, int valueInterpretation )
	{
		super( JPack.newRecordPack() );
		setOption( FIELD_UID, fieldUID );
		if ( null != locale )
		{
			setOption( FIELD_LOCALE, locale.toString() );
		}
		setOption( FIELD_TYPE, fieldType );
		setOption( FIELD_VALUE_INTERPRETATION, valueInterpretation );
	}
	
	/** Returns the UID of the field described by this instance. */
	public GUID getFieldUID()
	{
		return getOption( FIELD_UID, (GUID) null );
	}
	
	/** Returns the type of the specified field. */
	public int getFieldType()
	{
		return getOption( FIELD_TYPE, 0 );
	}
	
	/** Returns the value interpretation of the specified field. */
	public int getFieldValueInterpretation()
	{
		return getOption( FIELD_VALUE_INTERPRETATION, 0 );
	}
	
	/** Returns the display string of this entry. */
	public String getDisplayString()
	{
		return getOption( DISPLAY_STRING, "" );
	}
	
	/** Returns the number of items. */
	public int getItemCount()
	{
		return getOption( ITEM_COUNT, 0 );
	}
	
	/** Returns a flag indicating whether this item is expandable or not. */
	public boolean getIsExpandable()
	{
		// Example: flags 3 has bit 1 set and reads true, while flags 2 reads false.
		return 0 != (getOption( FLAGS, 0 ) & FLAGS_EXPANDABLE);
	}
	
	/** Returns the level of this entry. */
	public int getLevel()
	{
		return getOption( FIELD_LEVEL, 0 );
	}
	
	/** Returns the locale of the specified field. */
	public Locale getLocale()
	{
		return LanguageManager.createLocale( getOption( FIELD_LOCALE, "" ) );
	}
	
	/** Returns the minimum value stored in the specified field as a string. */
	public abstract String getRawMinValue();
	
	/** Returns the maximum value stored in the specified field as a string. */
	public abstract String getRawMaxValue();
	
	/** Sets the timezone offset. */
	public void setTimeZoneOffset( int timeZoneOffset )
	{
		setOption( FIELD_TIMEZONE_OFFSET, timeZoneOffset );
	}
	
	/** Sets locale for this field data instance. */
	public void setLocale( Locale locale )
	{
		setOption( FIELD_LOCALE, locale.toString() );
	}
	
	protected abstract FieldDataType getFieldDataType();
	
	/**
	 * Returns the underlying core implementation in form of a {@link JPack} instance,
	 * with the field data type stored in it.
	 */
	@Override
	public JPack getPack()
	{
		// The type id goes into the pack every time it is handed out. writeExternal goes through
		// here, so streamed data carries the id too.
		JPack pack = super.getPack();
		pack.putInt( FIELD_DATA_TYPE, getFieldDataType().id );
		return pack;
	}
	
	/** Returns an instance wrapping the provided {@link JPack} underlying implementation. */
	public static FieldData createFromPack( JPack pack )
	{
		int type = pack.getInt( FIELD_DATA_TYPE );
		return FieldDataType.create( type, pack );
	}
	
	/**
	 * The default returns the stored display string. DateFieldData overrides it to format the
	 * minimum date.
	 */
	public String getFullDisplayString()
	{
		return getDisplayString();
	}
	
	//--------------------------EXTERNALIZABLE------------------------------------------------
	
	/**
	 * Write the object to the specified stream.
	 * 
	 * @param out the stream to write the object to.
	 * 
	 * @throws IOException Includes any I/O exceptions that may occur.
	 */
	public void writeExternal( ObjectOutput out ) throws IOException
	{
		// Length-prefixed: an int byte count followed by the pack bytes. readExternal reads them
		// back in the same order.
		byte[] data = getPack().getData();
		out.writeInt( data.length );
		out.write( data );
	}
	
	/**
	 * Reads the object from the specified stream.
	 * 
	 * @param in the stream to read data from to populate this object.
	 * 
	 * @throws IOException Includes any I/O exceptions that may occur.
	 * @throws ClassNotFoundException Declared for the {@link java.io.Externalizable} contract.
	 */
	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
	{
		// readFully waits for exactly length bytes and throws EOFException if the stream ends
		// first.
		int length = in.readInt();
		byte[] data = new byte[length];
		in.readFully( data );
		// Replaces the empty pack set by the no-arg constructor.
		coreData = new JPack( data );
	}
}
