package com.norridex.cumulus.utils;

import com.norridex.cumulus.ItemIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection helper methods
 */
public class CollectionUtilities
{
    /**
     * @param <T>   The type you would like to be stored in the set
     * @param array Array to be converted to a set.
     * @return A set of type <T></T> that contains all the data stored in the array parameter.
     */
    public static <T> Set<T> toSet( final T[] array )
    {
        // A null array gives the shared immutable empty set; any other input gives a new mutable
        // HashSet, with duplicates collapsed.
        if (array == null)
        {
            return Collections.emptySet();
        }
        final Set<T> result = new HashSet<T>( array.length );
        result.addAll( Arrays.asList( array ) );
        return result;
    }

    /**
     * @param <T>   <T></T> The type you would like to be stored in the list
     * @param array Array to be converted to a list.
     * @return A list of type <T></T> that contains all the data stored in the array parameter.
     */
    public static <T> List<T> toList( final T[] array )
    {
        if (array == null)
        {
            return Collections.emptyList();
        }

        // Arrays.asList is a fixed-size view backed by the array: set writes through to the array,
        // while add and remove throw UnsupportedOperationException. A null array gives an
        // immutable empty list instead.
        return Arrays.asList( array );
    }

    /**
     * @param array Array to be converted to a set.
     * @return A set of Integers that contains all the data stored in the array parameter.
     */
    public static Set<Integer> toSet( final int[] array )
    {
        if (array == null)
        {
            return Collections.emptySet();
        }

        final Set<Integer> result = new HashSet<Integer>( array.length );
        for (final int id : array)
        {
            result.add( id );
        }
        return result;
    }

    /**
     * @param array Array to be converted to a set.
     * @return A set of Longs that contains all the data stored in the array parameter.
     */
    public static Set<Long> toSet( final long[] array )
    {
        if (array == null)
        {
            return Collections.emptySet();
        }

        final Set<Long> result = new HashSet<Long>( array.length );
        for (final long id : array)
        {
            result.add( id );
        }
        return result;
    }

    /**
     * @param array Array to be converted to a set.
     * @return A set of Doubles that contains all the data stored in the array parameter.
     */
    public static Set<Double> toSet( final double[] array )
    {
        if (array == null)
        {
            return Collections.emptySet();
        }

        // Boxed Double equality applies, so all NaN values collapse into one element while 0.0 and
        // -0.0 stay separate.
        final Set<Double> result = new HashSet<Double>( array.length );
        for (final double id : array)
        {
            result.add( id );
        }

        return result;
    }

    /**
     * @param array Array to be converted to a list.
     * @return A list of Integers that contains all the data stored in the array parameter.
     */
    public static List<Integer> toList( final int[] array )
    {
        if (array == null)
        {
            return Collections.emptyList();
        }
        final List<Integer> result = new ArrayList<Integer>( array.length );
        for (final int id : array)
        {
            result.add( id );
        }
        return result;
    }

    /**
     * @param array Array to be converted to a list.
     * @return A list of Longs that contains all the data stored in the array parameter.
     */
    public static List<Long> toList( final long[] array )
    {
        if (array == null)
        {
            return Collections.emptyList();
        }

        final List<Long> result = new ArrayList<Long>( array.length );
        for (final long value : array)
        {
            result.add( value );
        }
        return result;
    }

    /**
     * @param array Array to be converted to a list.
     * @return A list of Doubles that contains all the data stored in the array parameter.
     */
    public static List<Double> toList( final double[] array )
    {
        if (array == null)
        {
            return Collections.emptyList();
        }

        final List<Double> result = new ArrayList<Double>( array.length );
        for (final double value : array)
        {
            result.add( value );
        }
        return result;
    }

    /**
     * @param collection Collection to be converted to a integer type array.
     * @return an integer array type that contains the contents of collection parameter.
     */
    public static int[] toIntArray( final Collection<Integer> collection )
    {
        if (collection == null)
        {
            return new int[0];
        }
        // A null collection gives an empty array; a null element throws NullPointerException on
        // unboxing. Element order follows the collection's iterator.
        final int[] result = new int[collection.size()];
        int index = 0;
        for (final int integer : collection)
        {
            result[ index++ ] = integer;
        }
        return result;
    }

    /**
     * @param collection Collection to be converted to a long type array.
     * @return a long array type that contains the contents of collection parameter.
     */
    public static long[] toLongArray( final Collection<Long> collection )
    {
        if (collection == null)
        {
            return new long[0];
        }
        final long[] result = new long[collection.size()];
        int index = 0;
        for (final long aLong : collection)
        {
            result[ index++ ] = aLong;
        }
        return result;
    }

    /**
     * @param collection Collection to be converted to a double type array.
     * @return a double array type that contains the contents of collection parameter.
     */
    public static double[] toDoubleArray( final Collection<Double> collection )
    {
        if (collection == null)
        {
            return new double[0];
        }
        final double[] result = new double[collection.size()];
        int index = 0;
        for (final double aDouble : collection)
        {
            result[ index++ ] = aDouble;
        }
        return result;
    }

    /**
     * @param collection Collection to be converted to a String type array.
     * @return a String array type that contains the contents of collection parameter.
     */
    public static String[] toStringArray( final Collection<String> collection )
    {
        if (collection == null)
        {
            return new String[0];
        }
        // Null elements are copied through as null, unlike the primitive variants.
        final String[] result = new String[collection.size()];
        int index = 0;
        for (final String aString : collection)
        {
            result[ index++ ] = aString;
        }
        return result;
    }


    /**
     * Collects the item IDs from the given selection and sorts them catalog-specific. If the selection is spanning more than one catalog, the item IDs are mapped to the 
     * specific catalog and collected. A map with the catalog ID as key and all the associated item IDs are returned.
     *
     * @param selection selection of items from one or more catalogs
     * @return map of catalog-specific item IDs
     */
    public static Map<Integer, Set<Integer>> toCatalogSpecificIDs( final List<ItemIdentifier> selection )
    {
        // Each catalog ID maps to a set, so an item listed twice in the same catalog appears once;
        // an empty selection gives an empty map.
        final Map<Integer, Set<Integer>> idsByCatalog = new HashMap<Integer, Set<Integer>>();
        for (final ItemIdentifier identifier : selection)
        {
            final Integer catalogIDObj = identifier.getCatalogID();

            Set<Integer> set = idsByCatalog.get( catalogIDObj );
            if (set == null)
            {
                set = new HashSet<Integer>();
                idsByCatalog.put( catalogIDObj, set );
            }
            set.add( identifier.getItemID() );
        }

        return idsByCatalog;
    }

    /**
     * Converts the given item IDs into a list of ItemIdentifiers that span a block in a catalog. For example, a list of [catalog, 1], [catalog, 2], [catalog, 3] will be 
     * returned as [catalog, 1-3]. The given item IDs do not have to be adjunct.
     *
     * @param ids item IDs
     * @return list of ItemIdentifiers, one per block (if contiguous)
     */
    public static List<ItemIdentifier> getIDBlocks( final Set<Integer> ids )
    {
        final List<ItemIdentifier> result = new ArrayList<ItemIdentifier>();

        //Obtain the selected Items IDs and group them into blocks of contiguous IDs
        //(e.g. [1, 2, 5, 6, 7, 8, 22, 25, 26, 27] will be grouped to [1-2], [5-8], [22-22], [25-27])
        final int[] core = CollectionUtilities.toIntArray( ids );
        // Sorting is what places consecutive IDs next to each other. A null set gives an empty
        // array and so an empty result.
        Arrays.sort( core );
        // currentBlock holds the block's first ID, read back through getCatalogID(), and
        // lastBlockID holds its last ID so far.
        ItemIdentifier currentBlock = null;
        int lastBlockID = -1;
        // For example, {1, 2, 5, 6, 7, 8} yields ItemIdentifiers built from (1, 2) and (5, 8), and
        // a lone 22 yields (22, 22). Since the input is a Set, duplicates cannot break a run.
        for (final int currentID : core)
        {
            if (currentBlock == null)
            {
                currentBlock = new ItemIdentifier( currentID, currentID );
                lastBlockID = currentID;
            }
            // if the ID is in a block
            else if (lastBlockID + 1 == currentID)
            {
                // Inside a run only the end moves; no ItemIdentifier is built until the run breaks
                // or the loop ends.
                lastBlockID++;
            }
            //if the ID belongs in a different block
            else
            {
                //Add the block to the list of ID blocks
                result.add( new ItemIdentifier( currentBlock.getCatalogID(), lastBlockID ) );
                //Start a new block
                currentBlock = new ItemIdentifier( currentID, currentID );
                lastBlockID = currentID;
            }
        }
        //If there is a block pending
        if (currentBlock != null)
        {
            //Add it to the list
            result.add( new ItemIdentifier( currentBlock.getCatalogID(), lastBlockID ) );
        }
        // Empty input gives an empty list because currentBlock stays null.
        return result;
    }

}
