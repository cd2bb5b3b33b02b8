package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;

import java.util.Collection;

import javax.naming.InvalidNameException;

/**
   Allows accessing item set elements of type 'Item'.
   An item is a named and described item set.
   To add items, copy() is used.
 */
public interface ItemManager {
        /**
           returns the item with the given unique ID.
         */
        Item getItem(String id);

        /**
         * Copying is the only way to add items; alias names the new item, and the flags decide
         * whether it also becomes the current and/or default item.
         */
        Item copy(String alias, Item toCopy, boolean setAsCurrent, boolean setAsDefault) throws InvalidNameException, CumulusException;

        /**
           returns the unique IDs of all existing items
         */
        Collection<String> getItemIDs();

        /**
           makes the given item the default item
           @param item to use
         */
        void setAsDefault(Item item);

        /**
         * Throws CumulusException if the item cannot be deleted.
         */
        void delete(Item item) throws CumulusException;

        /**
           renames the item according to the given alias
           @param alias to use
         */
        void rename(String alias, Item item, boolean setAsCurrent, boolean setAsDefault) throws InvalidNameException, CumulusException;
}
